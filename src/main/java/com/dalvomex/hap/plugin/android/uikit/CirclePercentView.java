/*
 * Draws a progress ring whose size follows the view width: a background circle, a foreground arc
 * that sweeps clockwise from the top, and the whole percent as white centred text. setCurPercent
 * clamps the value and invalidates, so onDraw picks up the new value.
 */
package com.dalvomex.hap.plugin.android.uikit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Percentage ring: a faint full circle, an arc of percent*3.6 degrees from the top, and "n%" in the middle.
 */
public class CirclePercentView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float curPercent;

    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurPercent(float percent) {
        // Keeps the value in 0..100: 130 becomes 100 and -5 becomes 0.
        curPercent = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, and the oval is inset by one stroke on each side.
        // A 120 px view gets a 10 px stroke and an oval from 10 to 110.
        float stroke = getWidth() / 12f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.circle_back));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.circle_fore));
        // -90 degrees is twelve o'clock; 25% sweeps 90 degrees.
        canvas.drawArc(oval, -90, curPercent * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The percent is truncated, so 99.9 shows "99%". The ascent is negative, so this baseline
        // puts the middle of the glyphs at the vertical centre.
        canvas.drawText((int) curPercent + "%", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
