package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the SpringView pull-to-refresh library (not served): a container wrapping one child
 * (list, recycler or scroll view). Pulling the child down past the header's height while it is at
 * its top calls onRefresh; pulling it up past the footer's height at its bottom calls onLoadmore.
 * The child then stays open on the "正在…" text until onFinishFreshAndLoad().
 */
public class SpringView extends FrameLayout {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private final TextView header, footer;
    private final int threshold, touchSlop;
    private OnFreshListener listener;
    private float downY, offset;
    private boolean busy;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = edge(Gravity.TOP);
        footer = edge(Gravity.BOTTOM);
        finish();
    }

    private TextView edge(int gravity) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, gravity));
        return tv;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /** Closes the header and footer after a refresh or load. */
    public void onFinishFreshAndLoad() {
        busy = false;
        finish();
    }

    private void finish() {
        header.setText("下拉刷新");
        footer.setText("上拉加载");
        move(0);
    }

    /** The wrapped child: the last one, after the header and footer. */
    private View content() {
        return getChildCount() > 2 ? getChildAt(getChildCount() - 1) : null;
    }

    private void move(float y) {
        offset = y;
        View c = content();
        if (c != null) c.setTranslationY(y);
        header.setVisibility(y > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(y < 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (busy || ev.getAction() != MotionEvent.ACTION_MOVE) return false;
        float dy = ev.getY() - downY;
        View c = content();
        return dy > touchSlop && (c == null || !c.canScrollVertically(-1))
                || dy < -touchSlop && (c == null || !c.canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!busy) move((ev.getY() - downY) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (busy) return true;
                boolean up = ev.getAction() == MotionEvent.ACTION_UP;
                busy = up && Math.abs(offset) >= threshold;
                if (!busy) {
                    move(0);
                } else if (offset > 0) {
                    header.setText("正在刷新…");
                    move(threshold);
                    if (listener != null) listener.onRefresh();
                } else {
                    footer.setText("正在加载…");
                    move(-threshold);
                    if (listener != null) listener.onLoadmore();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
