/*
 * Draws a vertical picker wheel itself instead of hosting child views. onDraw asks the adapter for
 * the items around currentItem and shifts each into its row by offset. Touch moves feed drag,
 * which turns accumulated pixels into item changes through setCurrentItem. Lifting the finger
 * starts settle, which animates offset back to 0. offset, currentItem and scrolling are shared
 * between the touch handlers, the animator callbacks and onDraw.
 */
package com.dalvomex.hap.plugin.android.datewindow.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvomex.hap.plugin.android.datewindow.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：当前项居中，上下各显示若干项（visibleItems 为总行数）。手指拖动逐项改变当前项，松手后停在最近的一项。
 * 当前项每次改变（包括 setCurrentItem）都通知 changing 监听；拖动开始和停稳时通知 scrolling 监听。
 */
public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    /**
     * Total number of rows in the view's height; itemHeight divides by it, so it must not be 0.
     */
    private int visibleItems = 5;
    private int currentItem;
    /** 各项相对原位向下拖动的像素 */
    private float offset;
    private float lastY;
    /**
     * True from the first move of a gesture until the settle animation ends; a tap with no move
     * leaves it false, so settle does nothing.
     */
    private boolean scrolling;
    private ValueAnimator settler;
    /**
     * Views kept between draws, one slot per drawn row; each slot is handed back to the adapter to
     * be rebound.
     */
    private View[] itemViews = new View[0];
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Drops the kept views so that views built by the old adapter are never handed to the new
        // one; currentItem is kept as it is.
        itemViews = new View[0];
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or no items the call is ignored: currentItem stays as it is and no
        // listener runs.
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped: -3 becomes 0, and 12 with 10 items becomes 9.
        // Listeners run only when the clamped index differs from the current one.
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private int itemHeight() {
        // Row height is the view height divided by visibleItems, e.g. 250 px over 5 rows gives 50.
        // It is at least 1 px, so drag never divides by 0 before layout.
        return Math.max(1, getHeight() / visibleItems);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling a running animator also runs its end listener, which zeroes offset,
                // clears scrolling and reports the scroll finished, so the next move starts a new
                // scroll.
                if (settler != null) {
                    settler.cancel();
                }
                lastY = event.getY();
                // Keeps parent views from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Scrolling listeners hear the start only on the first move of each gesture.
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Passes only the movement since the previous event; lastY is then advanced so
                // each pixel counts once.
                drag(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture settles the same way as a lift, so the wheel never stays
                // between rows.
                settle();
                break;
        }
        // Returning true for every action, DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    /** 向下拖动 dy 像素：越过半项就换到相邻项，到两端最多再拖半项 */
    private void drag(float dy) {
        int h = itemHeight();
        offset += dy;
        // Each half row of accumulated offset moves the wheel one item the other way. With h = 50,
        // current item 5 and offset 30, round(0.6) = 1 gives target 4. The target is then clamped
        // to the item range.
        int target = Math.max(0, Math.min(currentItem - Math.round(offset / h), viewAdapter.getItemsCount() - 1));
        // Takes out the rows actually moved, leaving 30 - 50 = -20 in the example, so the drawing
        // does not jump when the item changes.
        offset -= (currentItem - target) * h;
        // At either end the clamped target stops the item changes, so offset would keep growing;
        // it is capped at half a row each way.
        offset = Math.max(-h / 2f, Math.min(h / 2f, offset));
        // Changing listeners hear every item passed during a drag, not just the one where the
        // wheel stops.
        setCurrentItem(target);
    }

    private void settle() {
        // Nothing to animate when no move happened since the last settle or cancel.
        if (!scrolling) {
            return;
        }
        // Animates offset from where drag left it, within half a row, back to 0 over 200 ms;
        // currentItem is already the nearest item.
        settler = ValueAnimator.ofFloat(offset, 0).setDuration(200);
        settler.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settler.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Forces an exact 0 at the end; this also runs when a new touch cancels the
                // animator.
                offset = 0;
                scrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
        settler.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        int h = itemHeight();
        // Draws one extra row beyond each visible half so rows shifted partly into view are
        // filled: visibleItems 5 gives half 3 and 7 rows, from currentItem - 3 to currentItem + 3.
        int half = visibleItems / 2 + 1;
        // Reallocates the slots only when the row count changes, for example after
        // setVisibleItems.
        if (itemViews.length != half * 2 + 1) {
            itemViews = new View[half * 2 + 1];
        }
        for (int i = 0; i < itemViews.length; i++) {
            int index = currentItem - half + i;
            // Rows before the first item or after the last item are left blank.
            if (index < 0 || index >= count) {
                continue;
            }
            // Slot i is reused for whatever index falls in that row now, so the adapter must
            // rebind the view it gets back.
            View item = itemViews[i] = viewAdapter.getItem(index, itemViews[i], null);
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), h);
            canvas.save();
            // Centres the current row, then shifts each row by its distance from currentItem plus
            // offset. With height 250, h 50, the row below the current one and offset -20, it
            // lands at 100 - 20 + 50 = 130.
            canvas.translate(0, (getHeight() - h) / 2f + offset + (index - currentItem) * h);
            item.draw(canvas);
            canvas.restore();
        }
    }
}
