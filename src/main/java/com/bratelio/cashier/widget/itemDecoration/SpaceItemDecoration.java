/*
 * Sets item offsets for a three-column grid. The column is the adapter position mod 3, the left
 * inset grows by spacing per column, and every row after the first gets a 10dp top gap.
 */
package com.bratelio.cashier.widget.itemDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.cashier.utils.DensityUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // Example: position 4 gives 4 % 3 = 1, so the left inset is spacing; position 5 gives 2 *
        // spacing. A position of -1 gives -1 in Java and falls into the last branch.
        if (parent.getChildAdapterPosition(view) % 3 == 0) {
            //左边的
            outRect.left = 0;
        } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
            //中间的
            outRect.left = spacing;
        } else {
            //右边的
            outRect.left = spacing * 2;
        }

        // Positions 0 to 2 form the first row, which gets no top gap.
        if (parent.getChildAdapterPosition(view) >= 3) {
            outRect.top = DensityUtils.dp2px(parent.getContext(), 10.0F);
        } else {
            outRect.top = 0;
        }
    }
}
