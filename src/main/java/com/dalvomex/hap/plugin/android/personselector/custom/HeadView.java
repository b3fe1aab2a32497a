package com.dalvomex.hap.plugin.android.personselector.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.utils.NameUtil;

/**
 * Text avatar: a coloured circle with a short name (its last two characters) in the middle. An
 * empty text draws nothing, so a background picture (e.g. a team's) shows instead.
 */
public class HeadView extends View {

    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG), letters = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setColor(getResources().getColor(R.color.head_view_bg));
        letters.setColor(getResources().getColor(R.color.head_view_text));
        letters.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the text's last two characters; null shows the placeholder name. */
    public void setText(CharSequence text) {
        this.text = text == null ? NameUtil.getName(null) : text.length() == 0 ? "" : NameUtil.getName(text.toString());
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text)) return;
        float r = Math.min(getWidth(), getHeight()) / 2f, cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, r, circle);
        letters.setTextSize(r * 0.7f);
        canvas.drawText(text, cx, cy - (letters.ascent() + letters.descent()) / 2, letters);
    }
}
