/*
 * Turns touch gestures on list rows into list edits: a drag moves a row up or down, and a sideways
 * swipe removes it. Each step of a move, and each finished swipe, goes to the ItemMoveListener by
 * adapter position, so the listener must change its data and notify in step. While a row is
 * dragged or swiped its holder is cast to Highlightable, so every holder used with this callback
 * must implement it.
 */
package com.dallavan.audiovideocutter.callback;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;

    private final ItemMoveListener listener;

    public ItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed vertically and swipe in both horizontal directions, so either side
        // dismisses a row.
        final int UP_DOWN = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int START_END = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(UP_DOWN, START_END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {

        // Rows of different view types are never swapped; returning false leaves the list
        // unchanged for that step.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        listener.moveItem(source.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder source, int direction) {
        listener.removeItem(source.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c,
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        // Fade the row out as it is swiped away
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            // Alpha falls linearly with swipe distance: a 1080 pixel row swiped 270 pixels gives 1
            // - 0.25 = 0.75, and a full swipe gives 0.
            float alpha = ALPHA_FULL - Math.abs(dX) / itemView.getWidth();
            itemView.setAlpha(alpha);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // In the idle state the helper passes no holder, so the highlight runs only for drag or
        // swipe.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((Highlightable) viewHolder).highlight();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // A recycled holder would otherwise keep the faded alpha from a swipe.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        ((Highlightable) viewHolder).clearHighlight();
    }

}
