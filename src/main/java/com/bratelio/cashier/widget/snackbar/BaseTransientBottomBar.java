/*
 * Generic base for a snackbar type, parameterized by its own subclass, that declares only the
 * FrameLayout root view type subclasses build on.
 */
package com.bratelio.cashier.widget.snackbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * TopSnackBar 的基类，持有 SnackBar 的根布局类型
 */
public abstract class BaseTransientBottomBar<B extends BaseTransientBottomBar<B>> {

    protected static class SnackbarBaseLayout extends FrameLayout {

        protected SnackbarBaseLayout(Context context) {
            super(context);
        }

        protected SnackbarBaseLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
