package com.dalvomex.hap.common.weex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import java.io.File;
import java.lang.reflect.Field;

public class ImageAdapter implements IWXImgLoaderAdapter {
    @Override

    public void setImage(String url, ImageView view,
                         WXImageQuality quality, WXImageStrategy strategy) {
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("drawable://") || url.startsWith("mipmap://")) {
            // getImageIdByReflect returns 0 when the name can't be resolved, and that 0 is passed
            // on here.
            int drawableResId = getImageIdByReflect(url);//根据url解析出图片Id
            view.setImageResource(drawableResId);
        } else if (url.startsWith("data:image/png;base64,")) {//支持base64
            // Only the PNG data prefix matches here; other data URIs go to Glide. A failed decode
            // passes null.
            Bitmap bit = stringToBitmap(url);
            view.setImageBitmap(bit);

        } else {
            String imageUrl = parseGlideImageUrl(url);
            // 设置图片
            Glide.with(view.getContext()).load(imageUrl).into(view);
        }

    }

    /**
     * 处理url, 对android_sdcard和android_asset特殊处理
     */
    private String parseGlideImageUrl(String url) {
        if (url.startsWith("file://android_sdcard")) {
            url = url.replace("file://android_sdcard",
                    "file://" + Environment.getExternalStorageDirectory().getPath());
        } else if (url.startsWith("file://android_asset")) {
            url = url.replace("file://android_asset", "file:///android_asset");
        } else if (url.startsWith(File.separator)) {
            url = "file://" + url;
        }

        return url;
    }

    /**
     * 转换bitmap
     */
    public Bitmap stringToBitmap(String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            // Decodes the text after the first comma. Input with no comma, or with bad base64,
            // throws; the exception is caught and null is returned.
            byte[] bitmapArray = Base64.decode(string.split(",")[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 根据url解析得到图片Id
     */
    private int getImageIdByReflect(String url) {
        String[] imageRule = url.split("//");
        Field field = null;
        try {
            field = (url.startsWith("mipmap://") ? R.mipmap.class : R.drawable.class).getField(imageRule[1]);
            return field.getInt(field);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Reached when the field is missing or inaccessible.
        return 0;
    }

}
