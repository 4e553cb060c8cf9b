/*
 * Declares a transient bar built on BaseTransientBottomBar whose layout re-measures full-width
 * children. SnackBarLayout lets its parent measure first, then stretches every MATCH_PARENT child
 * to the inner width while keeping the height that child already measured.
 */
package com.bratelio.cashier.widget.snackbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RestrictTo;

/**
 * 顶部弹出SnackBar
 */
public final class TopSnackBar extends BaseTransientBottomBar<TopSnackBar> {
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static final class SnackBarLayout extends BaseTransientBottomBar.SnackbarBaseLayout {

        public SnackBarLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int childCount = getChildCount();
            // The inner width leaves out horizontal padding: a measured width of 400 with 16 of
            // padding on each side gives 368.
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // Only MATCH_PARENT children are measured again, with both sizes EXACTLY, so each
                // keeps its height from the first pass and gets exactly the inner width.
                if (child.getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                    child.measure(
                            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(),
                                    MeasureSpec.EXACTLY));
                }
            }
        }

        public SnackBarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
