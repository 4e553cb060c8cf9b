/*
 * Gives a RecyclerView an item animator that finishes every add, remove, move and change inside
 * the same call. RecyclerView can then recycle the holders at once and never waits on a pending
 * animation.
 */
package com.bratelio.cashier.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * Animator that never animates: every animate call reports its holder finished and returns false,
 * and isRunning always reports false, so item changes appear at once.
 */
public class BaseItemAnimator extends SimpleItemAnimator {


    @Override
    public void runPendingAnimations() {
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
        // Reporting the finish here lets RecyclerView release the holder. Returning false tells it
        // that no later runPendingAnimations call is needed for this item.
        dispatchRemoveFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        dispatchAddFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
        dispatchMoveFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // The old holder is reported with oldItem true. The new holder is reported separately only
        // when it is non-null and a different object, so a change onto the same holder finishes
        // once.
        dispatchChangeFinished(viewHolder, true);
        if (viewHolder1 != null && viewHolder1 != viewHolder) {
            dispatchChangeFinished(viewHolder1, false);
        }
        return false;
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void endAnimations() {

    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
