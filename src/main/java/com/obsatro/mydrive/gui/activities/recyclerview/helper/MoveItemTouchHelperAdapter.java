/*
 * Callbacks a list adapter implements to hear each drag step, the final drop and drag state.
 */
package com.obsatro.mydrive.gui.activities.recyclerview.helper;

public interface MoveItemTouchHelperAdapter {
    void onItemMoved(int fromPosition, int toPosition);

    void onItemDropped(int fromPosition, int toPosition);

    void onItemDragging(boolean itemDragged);
}
