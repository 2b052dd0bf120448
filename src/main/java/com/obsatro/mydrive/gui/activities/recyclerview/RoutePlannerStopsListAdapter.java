package com.obsatro.mydrive.gui.activities.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.activities.recyclerview.viewHolders.SearchBoxItemViewHolder;

import java.util.List;

/**
 * This class is a {@link androidx.recyclerview.widget.RecyclerView.Adapter} used in the Route Planner screen,
 * and is responsible of adding the View Holder to the base class.
 */
public abstract class RoutePlannerStopsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Kept by reference and shared with the caller; subclasses read it, and the expanded adapter
     * reorders it in place.
     */
    protected List<SearchBoxItem> mSearchBoxItemList;

    /**
     * Package-private so the subclasses can pass the same listeners to every holder they bind.
     */
    final View.OnTouchListener mOnSearchBoxTouchListener;
    final View.OnClickListener mCurrentLocationListener;
    final View.OnClickListener mDeleteStopListener;

    /**
     * Constructor
     *
     * @param searchBoxItems The list of searchBoxItems that will be displayed in the recycle view.
     * @param onSearchBoxTouchListener The touch listener for search box.
     */
    public RoutePlannerStopsListAdapter(List<SearchBoxItem> searchBoxItems,
                                        View.OnTouchListener onSearchBoxTouchListener,
                                        View.OnClickListener currentLocationListener,
                                        View.OnClickListener deleteStopListener) {
        mSearchBoxItemList = searchBoxItems;
        mOnSearchBoxTouchListener = onSearchBoxTouchListener;
        mCurrentLocationListener = currentLocationListener;
        mDeleteStopListener = deleteStopListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same layout; the contracted adapter overrides this for its
        // placeholder row.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.route_planner_search_box, viewGroup, false);
        return new SearchBoxItemViewHolder(view);
    }

    /**
     * Updates the list with the given search box item.
     *
     * @param searchBoxItemList The list of search search box items.
     */
    public void updateSearchBoxItemList(final List<SearchBoxItem> searchBoxItemList) {
        mSearchBoxItemList = searchBoxItemList;
        // Full refresh, since the new list can differ in size and order from the old one.
        notifyDataSetChanged();
    }
}
