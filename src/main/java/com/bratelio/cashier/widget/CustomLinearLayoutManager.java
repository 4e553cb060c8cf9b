/*
 * A LinearLayoutManager whose vertical scrolling can be switched off at runtime; while the flag is
 * false, canScrollVertically reports false and the list does not scroll.
 */
package com.bratelio.cashier.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 可关闭竖向滚动的 LinearLayoutManager
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both checks are needed: enabling the flag does not make a horizontal layout scroll
        // vertically.
        return isScrollEnabled && super.canScrollVertically();
    }
}
