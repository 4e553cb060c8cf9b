/*
 * Sets up a vertically scrolling list that uses a CustomLinearLayoutManager, installed from the
 * constructor every instance goes through. The scroll and touch overrides only pass through to
 * RecyclerView, and scrollToPos smooth-scrolls so that a given child's bottom edge lines up with
 * the list's measured height.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PRecylerView extends RecyclerView {
    public PRecylerView(Context context) {
        this(context, null);
    }

    public PRecylerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PRecylerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // This runs after super, so it replaces any layout manager the superclass constructor set
        // up from XML attributes.
        defaltSet();
    }


    /**
     * default set
     */
    private void defaltSet() {
        final LinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onScrolled(int dx, int dy) {

        super.onScrolled(dx, dy);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }

    boolean isLoadingData;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);

    }


    private void scrollToPos(View v) {
        if (null == v) return;
        int bottom = v.getBottom();
        int height = getMeasuredHeight();
        Log.e("Zcl", "bottom==" + bottom + "  height==" + height);
        // The scroll is the gap between the child's bottom and the list's height. With a bottom of
        // 1200 and a height of 1000 it scrolls 200 down, and a negative gap scrolls up.
        if (bottom != height) {
            smoothScrollBy(0, bottom - height);
        }
    }
}
