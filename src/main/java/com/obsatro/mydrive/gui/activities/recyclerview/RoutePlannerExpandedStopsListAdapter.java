package com.obsatro.mydrive.gui.activities.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.gui.activities.recyclerview.helper.MoveItemTouchHelperAdapter;
import com.obsatro.mydrive.gui.activities.recyclerview.viewHolders.SearchBoxItemViewHolder;
import com.obsatro.mydrive.gui.presenters.RoutePlannerContract;

import java.util.List;

/**
 * This class is a {@link RoutePlannerStopsListAdapter} responsible of displaying the "expanded list"
 * items of the route planner.
 * It is also a {@link MoveItemTouchHelperAdapter} used to manage the drag and drop motion events.
 */
public class RoutePlannerExpandedStopsListAdapter extends RoutePlannerStopsListAdapter implements MoveItemTouchHelperAdapter {

    /**
     * May be null; every use checks it, and setOnItemMovedCallback can replace it later.
     */
    private RoutePlannerContract.RoutePlanStopsRearrangedCallback mOnItemMovedCallback;

    /**
     * Constructor
     *
     * @param searchBoxItems       The list of search box items.
     * @param onSearchBoxTouchListener The touch listener for the search box.
     * @param currentLocationListener {@link View.OnClickListener}
     * @param deleteStopListener {@link View.OnClickListener}
     * @param onItemMovedCallback  The callback to notify when an item is moved or dropped.
     */
    public RoutePlannerExpandedStopsListAdapter(List<SearchBoxItem> searchBoxItems,
                                                View.OnTouchListener onSearchBoxTouchListener,
                                                View.OnClickListener currentLocationListener,
                                                View.OnClickListener deleteStopListener,
                                                RoutePlannerContract.RoutePlanStopsRearrangedCallback
                                                        onItemMovedCallback) {
        super(searchBoxItems, onSearchBoxTouchListener, currentLocationListener, deleteStopListener);
        mOnItemMovedCallback = onItemMovedCallback;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Only SearchBoxItemViewHolder is created by the base class; other holder types are left
        // unbound.
        if (viewHolder instanceof SearchBoxItemViewHolder) {
            bindSearchBoxItem(i, (SearchBoxItemViewHolder) viewHolder);
        }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Remove, then insert at the target index. Moving 0 to 2 in [A, B, C] gives [B, C], then
        // [B, C, A], which matches notifyItemMoved. The caller's list is changed in place.
        mSearchBoxItemList.add(toPosition, mSearchBoxItemList.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDropped(int fromPosition, int toPosition) {
        // The list was already reordered step by step in onItemMoved; this only reports the
        // overall move when the item is dropped.
        if (null != mOnItemMovedCallback) {
            mOnItemMovedCallback.onItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDragging(boolean startDragging) {
        // Passes drag start and end through; nothing here changes the list.
        if (null != mOnItemMovedCallback) {
            mOnItemMovedCallback.onItemDragging(startDragging);
        }
    }

    /**
     * Bind the search box item to the corresponding viewHolder.
     *
     * @param i          The current searchBoxItemList item index.
     * @param viewHolder The corresponding searchBoxItemList viewHolder to bind to.
     */
    private void bindSearchBoxItem(int i, SearchBoxItemViewHolder viewHolder) {
        final SearchBoxItem searchBoxItem = mSearchBoxItemList.get(i);
        viewHolder.bind(searchBoxItem, i, mOnSearchBoxTouchListener, mCurrentLocationListener, mDeleteStopListener);
    }

    @Override
    public int getItemCount() {
        return mSearchBoxItemList.size();
    }

    /**
     * Set a callback to be notified when an item is just moved or dropped, or if an item is being dragged.
     *
     * @param onItemMovedCallback The callback to notify when an item is just moved or dropped, or if an item is being dragged.
     */
    public void setOnItemMovedCallback(RoutePlannerContract.RoutePlanStopsRearrangedCallback onItemMovedCallback) {
        mOnItemMovedCallback = onItemMovedCallback;
    }

    /**
     * This method is called when an search box item is updated in the list.
     * Note: If an item equal to the updated one is present inside the current items list,
     * the corresponding viewHolder is updated.
     *
     * @param searchBoxItemToUpdate The search box item updated.
     */
    public void onRouteSearchBoxItemUpdated(SearchBoxItem searchBoxItemToUpdate) {
        // indexOf uses SearchBoxItem.equals, so an item with the same address within the
        // coordinate tolerance also matches; only the first match is refreshed, and no match does
        // nothing.
        int searchBoxItemIndex = mSearchBoxItemList.indexOf(searchBoxItemToUpdate);
        if (-1 != searchBoxItemIndex) {
            notifyItemChanged(searchBoxItemIndex);
        }
    }
}
