/*
 * Lets a list's rows be reordered by vertical drag. Each intermediate swap goes to the adapter,
 * and once the gesture ends the adapter gets one drop with the overall start and end positions.
 * onMove tracks the first source and the latest target across a drag, and clearView reports and
 * then resets them. Drag start and end also tell the adapter whether a drag is in progress and
 * switch the row's dragged look on or off.
 */
package com.obsatro.mydrive.gui.activities.recyclerview.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.gui.activities.recyclerview.viewHolders.SearchBoxItemViewHolder;

public class MoveItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private boolean mIsLongPressEnabled;

    private final MoveItemTouchHelperAdapter mAdapter;

    /**
     * Adapter position where the current drag began; -1 means no move has happened since the last
     * reset.
     */
    private int mDragFrom = -1;
    private int mDragTo = -1;

    public MoveItemTouchHelperCallback(MoveItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    public void setLongPressEnabled(boolean isLongPressEnabled) {
        mIsLongPressEnabled = isLongPressEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows move only up and down; the swipe flags are 0, so no swipe direction is allowed.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Only the first move of a gesture sets the origin, so a drag 1→2→3 keeps mDragFrom at 1
        // while mDragTo ends at 3.
        if (mDragFrom == -1) {
            mDragFrom = from;
        }
        mDragTo = to;

        mAdapter.onItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mIsLongPressEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Runs when a drag starts. clearView later sets the dragged state back to false
        // when the gesture ends.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            updateDraggedView(viewHolder, true);
        }
    }

    private void updateDraggedView(RecyclerView.ViewHolder viewHolder, boolean dragged) {
        mAdapter.onItemDragging(dragged);
        if (viewHolder instanceof SearchBoxItemViewHolder) {
            ((SearchBoxItemViewHolder) viewHolder).setDragged(dragged);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // A drag that comes back to its start, e.g. 2→3→2, gives from == to and reports no drop; a
        // long press with no move leaves both at -1 and reports nothing.
        if (mDragFrom != -1 && mDragTo != -1 && mDragFrom != mDragTo) {
            mAdapter.onItemDropped(mDragFrom, mDragTo);
        }
        // Reset so the next gesture records its own origin instead of reusing this one.
        mDragFrom = mDragTo = -1;

        updateDraggedView(viewHolder, false);
    }

}
