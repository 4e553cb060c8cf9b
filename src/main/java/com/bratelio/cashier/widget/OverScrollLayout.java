/*
 * Watches every touch that passes through the layout without consuming it: once an upward drag
 * exceeds the touch slop while no descendant can scroll further down, the whole layout scrolls up
 * by half the drag. On release or cancel an animator scrolls it back to 0 and the listener is
 * notified once. Events always continue to the normal dispatch, so children keep handling their
 * own scrolling.
 */
package com.bratelio.cashier.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 列表滑到底后继续上拉：内容跟手上移，松手回弹并通知 ScrollListener（加载更多）
 */
public class OverScrollLayout extends LinearLayout {

    public interface ScrollListener {
        void onScroll();
    }

    private final int touchSlop;
    private ScrollListener scrollListener;
    private boolean disablePullUp;
    private boolean pullingUp;
    private float downY;

    public OverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDisablePullUp(boolean disablePullUp) {
        this.disablePullUp = disablePullUp;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from a clean state; pullingUp from an earlier gesture never
                // carries over.
                downY = ev.getY();
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - ev.getY();
                // dy is positive for an upward drag; e.g. with a 16 px slop, a 100 px drag upward
                // at the bottom scrolls the layout to y = 50.
                if (!disablePullUp && dy > touchSlop && !canScrollDown(this)) {
                    pullingUp = true;
                    // 上移手指移动距离的一半
                    scrollTo(0, (int) (dy / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only gestures that actually pulled up trigger the bounce and the callback, so an
                // ordinary tap or list scroll does not load more.
                if (pullingUp) {
                    pullingUp = false;
                    // Animates from the current offset back to 0 using the animator's default
                    // duration.
                    ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), 0);
                    animator.addUpdateListener(a -> scrollTo(0, (int) a.getAnimatedValue()));
                    animator.start();
                    if (scrollListener != null) {
                        scrollListener.onScroll();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 里面还有能继续向下滚的 View 时不算到底
     */
    private static boolean canScrollDown(ViewGroup group) {
        // Recurses depth-first, so a scrollable list nested inside plain containers still blocks
        // the pull.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.canScrollVertically(1)
                    || (child instanceof ViewGroup && canScrollDown((ViewGroup) child))) {
                return true;
            }
        }
        return false;
    }
}
