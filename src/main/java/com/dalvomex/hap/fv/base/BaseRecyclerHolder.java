package com.dalvomex.hap.fv.base;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Row of a BaseRecyclerAdapter with setters for its child views. An image's flag 1 shows it as it
 * is, flag 0 shows it greyed out (a disabled entry).
 */
public class BaseRecyclerHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }

    public void setText(int viewId, String text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    public void setImageResource(int viewId, int resId, int flag) {
        ImageView iv = image(viewId, flag);
        iv.setImageResource(resId);
    }

    public void setImageByUrl(int viewId, String url, int flag) {
        Glide.with(itemView.getContext()).load(url).into(image(viewId, flag));
    }

    private ImageView image(int viewId, int flag) {
        ImageView iv = (ImageView) itemView.findViewById(viewId);
        if (flag == 0) {
            ColorMatrix grey = new ColorMatrix();
            grey.setSaturation(0);
            iv.setColorFilter(new ColorMatrixColorFilter(grey));
        } else {
            iv.clearColorFilter();
        }
        return iv;
    }
}
