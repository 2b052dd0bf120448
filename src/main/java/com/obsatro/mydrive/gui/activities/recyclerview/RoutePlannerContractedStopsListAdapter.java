package com.obsatro.mydrive.gui.activities.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.activities.recyclerview.viewHolders.SearchBoxItemViewHolder;

import java.util.List;

/**
 * This class is responsible of displaying the "contracted list" of items of the route planner.
 *
 *  This adapter is used to display the search box items when the list is contracted, which
 *  displays 3 items in the following manner:
 *   - The start stop displays at position 0.
 *   - All the other stops are hidden and displayed as 1 Hidden Search Box item in position 1,
 *     and the last stop is displayed in position 2.
 */
public class RoutePlannerContractedStopsListAdapter extends RoutePlannerStopsListAdapter {

    /**
     * Attached to the placeholder only while the first item is enabled; otherwise null is set
     * instead.
     */
    private final View.OnClickListener mOnSearchBoxClickListener;

    /**
     * View holder for the hidden route planner stops search box item.
     */
    private static class ContractedSearchBoxItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView mSearchBoxStopFlag;
        private final TextView mSearchBox;

        ContractedSearchBoxItemViewHolder(View itemView) {
            super(itemView);
            mSearchBoxStopFlag = itemView.findViewById(R.id.tv_stop_flag);
            mSearchBox = itemView.findViewById(R.id.et_search_box);
        }

        void bind(int hiddenStopsCount, View.OnClickListener onSearchBoxClickListener) {
            mSearchBoxStopFlag.setText(String.valueOf(hiddenStopsCount));
            mSearchBox.setOnClickListener(onSearchBoxClickListener);
        }
    }

    /**
     * Constructor
     *
     * @param searchBoxItems        The list of search box items.
     * @param onSearchBoxTouchListener The search box touch listener.
     * @param currentLocationListener {@link View.OnClickListener}
     * @param deleteStopListener {@link View.OnClickListener}
     * @param onSearchBoxClickListener The search box click listener.
     */
    public RoutePlannerContractedStopsListAdapter(List<SearchBoxItem> searchBoxItems,
                                                  View.OnTouchListener onSearchBoxTouchListener,
                                                  View.OnClickListener currentLocationListener,
                                                  View.OnClickListener deleteStopListener,
                                                  View.OnClickListener onSearchBoxClickListener) {
        super(searchBoxItems, onSearchBoxTouchListener, currentLocationListener, deleteStopListener);
        mOnSearchBoxClickListener = onSearchBoxClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View types are layout resource ids, so the type itself names the layout to inflate.
        boolean createSearchBoxViewHolder = viewType == R.layout.route_planner_search_box;
        return createSearchBoxViewHolder ? super.onCreateViewHolder(viewGroup, viewType) :
                new ContractedSearchBoxItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.contracted_route_planner_search_box, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SearchBoxItemViewHolder) {
            SearchBoxItem item;
            // Position 0 is the start item and position 2 the last item; with 5 items, the 3 in
            // between are shown as one placeholder.
            if (i == 0) {
                item = mSearchBoxItemList.get(i);
            } else if (i >= 2) {
                // Bind the end stop item in the last position.
                item = mSearchBoxItemList.get(mSearchBoxItemList.size() - 1);
            } else {
                // Position 1 always has the placeholder type, so a search box holder here means
                // the view types went out of step.
                throw new IllegalArgumentException("This recycler view position (" + i
                        + ") can not contain an item of type " + SearchBoxItemViewHolder.class.getName());
            }
            SearchBoxItemViewHolder searchBoxViewHolder = (SearchBoxItemViewHolder) viewHolder;
            searchBoxViewHolder.bind(item, i, mOnSearchBoxTouchListener, mCurrentLocationListener, mDeleteStopListener);
        } else {
            ContractedSearchBoxItemViewHolder contractedViewHolder = (ContractedSearchBoxItemViewHolder) viewHolder;
            // Passing null clears a listener left on a recycled holder.
            View.OnClickListener onSearchBoxClickListener = (true == mSearchBoxItemList.get(0).isEnabled()) ? mOnSearchBoxClickListener : null;
            // Hidden count is size - 2, e.g. 4 items show 2; with 2 items it shows 0.
            contractedViewHolder.bind(mSearchBoxItemList.size() - 2, onSearchBoxClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // Always 3 rows whatever the list size; get(0) in binding means the list must hold at
        // least one item.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Only 0, 1 and 2 occur, given the fixed count.
        boolean isSearchBoxViewHolder = position == 0 || position >= 2;
        return isSearchBoxViewHolder ? R.layout.route_planner_search_box :
                R.layout.contracted_route_planner_search_box;
    }
}
