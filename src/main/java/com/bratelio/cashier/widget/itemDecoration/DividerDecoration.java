/*
 * Draws a coloured bar under each visible row of a RecyclerView. getItemOffsets reserves
 * dividerHeight pixels below every item, and onDraw paints a rectangle into that gap, spanning the
 * parent's width minus its left and right padding.
 */
package com.bratelio.cashier.widget.itemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.generic_oem.cashier.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint;
    private int dividerHeight;
    /**
     * When false, onDraw skips the last attached child, but getItemOffsets still reserves the
     * empty gap below it.
     */
    private boolean showLastDivider = true;

    public DividerDecoration(Context context, @ColorRes int color) {
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(color));
        // getDimensionPixelSize rounds to whole pixels and gives at least 1 for a non-zero size.
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom is set, so the other sides keep the values left by the superclass call.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int count = parent.getChildCount();
        //计算分割线左右边界
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The count is of attached children, so "last" means the last visible row. With 5 children
        // attached, bars are drawn under children 0 to 3.
        if (!showLastDivider) {
            count -= 1;
        }
        for (int i = 0; i < count; i++) {
            View childView = parent.getChildAt(i);
            // Starting at the child's bottom places the bar exactly in the gap that getItemOffsets
            // reserved below it.
            int top = childView.getBottom();
            int bottom = top + dividerHeight;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }
}
