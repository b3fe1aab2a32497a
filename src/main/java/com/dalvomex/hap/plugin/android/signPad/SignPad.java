/*
 * A white view that keeps the whole signature in one Path. Touch events extend the path and
 * invalidate the view, and onDraw strokes the path with the one paint. redo resets both the path
 * and hasDraw. getBitmap renders the view, background included, at its laid-out size, and the
 * scaled variant resizes that image.
 */
package com.dalvomex.hap.plugin.android.signPad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签字板：白底，手指划过的地方画黑线；redo 清空，hasDraw 表示是否画过，getBitmap 取出所画的图。
 */
public class SignPad extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Set only by a move event, so a tap without movement leaves it false.
     */
    private boolean hasDraw;

    public SignPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Three dp in pixels: at density 3 the line is 9 px wide.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture in the middle of a stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the batched points between events first, so fast strokes keep their curve
                // instead of becoming straight segments.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(event.getX(), event.getY());
                hasDraw = true;
                invalidate();
                break;
        }
        // Claiming every event makes the view receive the move events that follow the down event.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /** 清空签字 */
    public void redo() {
        path.reset();
        hasDraw = false;
        invalidate();
    }

    public boolean hasDraw() {
        return hasDraw;
    }

    /** 签字板原大小的图 */
    public Bitmap getBitmap() {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw paints the white background as well, so the result is opaque and not just the
        // strokes.
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 缩放到 width × height 的图 */
    public Bitmap getBitmap(int width, int height) {
        return Bitmap.createScaledBitmap(getBitmap(), width, height, true);
    }
}
