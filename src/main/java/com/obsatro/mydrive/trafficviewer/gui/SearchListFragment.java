/*
 * Shows search results in a ListView backed by a country-code-aware adapter, alongside a progress
 * bar and a no-results message. Host code appends results, clears them, toggles the progress bar
 * and sets the country code. Item taps go to the SearchCallback, and the start of a touch drag
 * goes to the ScrollCallback. The public methods use the views and adapter created in
 * onCreateView, so they need it to have run first.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.components.list.LocationListItem;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResultItem;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The Fragment that is used to show a list of search results.
 */
public class SearchListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mList;
    private CountryCodeAwareAddressListAdapter mSearchResultsAdapter;
    private LinearLayout mNoResultsLayout;
    private View mProgressBar;
    private Animation mListSlideAnimation;
    private TextView mTextViewNoSearchResults;

    /**
     * The setter accepts null, and the scroll listener checks for null before calling it.
     */
    private ScrollCallback mScrollCallback;

    @Nullable
    private SearchCallback mSearchCallback;

    /**
     * Inflates the results list and wires up its adapter and listeners.
     */
    @Nullable
    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.search_resuts_list_fragment, container, false);
        mList = ((ListView) rootView.findViewById(R.id.lv_search_results));
        mNoResultsLayout = ((LinearLayout) rootView.findViewById(R.id.ll_no_search_results));
        mProgressBar = rootView.findViewById(R.id.pb_search_in_progress);
        // Loaded once and replayed each time the progress bar is hidden.
        mListSlideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        mTextViewNoSearchResults = (TextView) rootView.findViewById(R.id.tv_no_search_results);

        // Holds LocationListItem wrappers, which onItemClick unwraps to the SearchResultItem.
        mSearchResultsAdapter =
                new CountryCodeAwareAddressListAdapter(getActivity(), R.layout.list_control_search_result);

        mList.setAdapter(mSearchResultsAdapter);
        mList.setOnItemClickListener(this);
        // The listener is a field initialised at construction, so it already exists when
        // onCreateView runs.
        mList.setOnScrollListener(mOnScrollListener);

        return rootView;
    }

    /**
     * Appends to whatever is already listed; call clear first to replace the results.
     */
    public void setDataInListView(@Nonnull List<LocationListItem<SearchResultItem>> searchResults) {
        for (LocationListItem<SearchResultItem> searchItem : searchResults) {
            mSearchResultsAdapter.add(searchItem);
        }
    }

    public void setSearchCallback(@Nullable SearchCallback searchCallback) {
        mSearchCallback = searchCallback;
    }

    public void setScrollCallback(@Nullable ScrollCallback scrollCallback) {
        mScrollCallback = scrollCallback;
    }

    /**
     * Empties the list and hides the no-results message, leaving the progress bar as it is.
     */
    public void clear() {
        mSearchResultsAdapter.clear();
        mSearchResultsAdapter.notifyDataSetChanged();
        mNoResultsLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the message without touching the list contents, so any earlier results remain until
     * clear is called.
     */
    public void showNoResultsMessage(String error) {
        mTextViewNoSearchResults.setText(error);
        mNoResultsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any value other than VISIBLE, whether INVISIBLE or GONE, replays the slide-in on the list,
     * even when it is empty.
     */
    public void setProgressBarVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);

        if (visibility != View.VISIBLE) {
            mList.startAnimation(mListSlideAnimation);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        if (mSearchCallback != null) {
            // The position indexes the adapter directly, and getRepresentedObject unwraps the
            // search result passed to the callback.
            mSearchCallback.selectedSearchResult(mSearchResultsAdapter.getItem(position).getRepresentedObject());
        } else {
            Logger.e("Item was clicked, but the callback was null");
        }
    }

    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the start of a finger drag counts, not flings or the return to idle; after
            // notifying, focus moves to the list.
            if (mScrollCallback != null && AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                mScrollCallback.onScroll();
                mList.requestFocus();
            }
        }

        @Override
        public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Unused
        }
    };

    public void setCurrentCountryCode(final String country) {
        // Forwarded to the adapter, which exists only after onCreateView.
        mSearchResultsAdapter.setCurrentCountryCode(country);
    }
}
