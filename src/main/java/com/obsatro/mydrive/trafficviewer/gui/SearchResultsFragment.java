/*
 * Shows live address and POI search results for the text typed into the host activity's search
 * bar, and the host activity must implement ActionBarController. Each text change restarts a 500
 * ms delay on mHandler, after which executeQuery hands the query to SearchResultsViewModel.
 * Results come back through mSearchResultsViewModelCallback, are cached in mSearchResponseCache
 * and are turned into list items for the child SearchListFragment. Three query strings track the
 * typed, requested and answered text, so an answered query is not sent again and cached results
 * can be shown again on resume. Location fixes update the view model and, once per resume, trigger
 * a reverse geocode that sets the list's country code.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Optional;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocoder;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.UnitFormatHelper;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.components.list.LocationListItem;
import com.obsatro.mydrive.commons.contact.ContactBundle;
import com.obsatro.mydrive.commons.imported.ImportedLocationBundle;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.MADCoordinatesMapper;
import com.obsatro.mydrive.commons.utils.UIUtils;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.services.location.CombinedLocationListener;
import com.obsatro.mydrive.services.location.CombinedLocationProvider;
import com.obsatro.mydrive.trafficviewer.SearchResultsViewModel;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Poi;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.PoiCategoryType;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Position;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResponse;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class SearchResultsFragment extends AddressSearchFragment
        implements SearchResultsViewModel.Callback, TextWatcher, CombinedLocationListener {
    /**
     * How long to wait before starting the next search, in milliseconds.
     */
    private static final int SEARCH_START_OFFSET = 500;

    /**
     * Object that handles search puroses.
     */
    private final Handler mHandler = new Handler();

    /**
     * Runnable that executes the new search query.
     */
    private final Runnable mStartSearch = new Runnable() {
        @Override
        public void run() {
            // Reads mCurrentQuery when it runs, not when it was posted; e.g. typing "ab" then
            // "abc" within 500 ms removes the first post in performSearch, so only "abc" is
            // queried.
            executeQuery(mCurrentQuery);
        }
    };

    /**
     * Whether the current country still needs to be updated from the current geo-position.
     */
    private boolean mNeedsUpdateToCurrentCountry;

    @Inject
    AnalyticsManager mAnalyticsManager;

    @Inject
    Navigator navigator;

    /**
     * Null until onCreateView runs, which is why several methods check it before use.
     */
    private SearchListFragment mSearchListResults;

    private SearchResultsViewModel mViewModel;
    private CombinedLocationProvider mLocationProvider;
    /**
     * The host activity itself, set by the cast in onActivityCreated.
     */
    private ActionBarController mActionBarController;

    /**
     * Root of the results layout; it is also the view passed when hiding the keyboard on scroll.
     */
    private View mFragmentView;

    /**
     * Current search query.
     */
    private String mCurrentQuery = "";

    /**
     * Most recent search query for which a request is being executed.
     */
    private String mLastRequestQuery = "";

    /**
     * Most recent search query for which search results were received.
     */
    private String mLastResponseQuery = "";

    /**
     * Cached search response for the most recently completed query.
     */
    private final SearchResponse mSearchResponseCache = new SearchResponse();

    /**
     * Listener for searching.
     */
    private final SearchResultsViewModel.Callback mSearchResultsViewModelCallback = new SearchResultsViewModel.Callback() {

        @Override
        public void showSearchResults(final SearchResponse searchResponse) {
            // Forwards to the fragment's own method, so results go through the spinner, cache and
            // answered-query bookkeeping.
            SearchResultsFragment.this.showSearchResults(searchResponse);
        }

        @Override
        public void showErrorMessage() {
            SearchResultsFragment.this.showErrorDialog(R.string.tt_mobile_error2);
            // The error path also hides the spinner that executeQuery made visible.
            mSearchListResults.setProgressBarVisibility(View.INVISIBLE);
        }

        @Override
        public void onBound() {
            // Empty
        }
    };

    /**
     * Callback for a SearchListFragment, to pass on when an item has been selected.
     */
    private final SearchCallback mSearchCallback = resultPosition -> {
        final Bundle bundle = new Bundle();
        // Non-POI results get the default map flag icon.
        if (!resultPosition.isPOI()) {
            // Changes the item's address icon before it is serialized, so the bundle carries the
            // default flag icon for non-POI results.
            resultPosition.getAddress().setIcon(R.drawable.ic_search_mapflag_default);
        }
        bundle.putSerializable("SEARCH_RESULT_KEY", resultPosition);
        showSearchResultOnMap(bundle, resultPosition);
    };

    private final ScrollCallback mScrollCallback = new ScrollCallback() {
        @Override
        public void onScroll() {
            // Scrolling the result list hides the soft keyboard.
            UIUtils.hideKeyboard(getActivity(), mFragmentView);
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        try {
            // A host that is not an ActionBarController fails here with a message naming the
            // activity instead of a bare cast error.
            mActionBarController = (ActionBarController) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity + " must implement ActionBarController");
        }
        mActionBarController.searchEditTextRequestFocus();

        if (getArguments() != null) {
            final String receivedText = getArguments().getString("search_bar_phrase");
            if (receivedText != null) {
                // Prefills the search bar from the "search_bar_phrase" argument and then requests
                // focus again.
                mActionBarController.setSearchPhrase(receivedText);
                mActionBarController.searchEditTextRequestFocus();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentActivity activity = getActivity();
        mLocationProvider = new CombinedLocationProvider(activity);
        mViewModel = new SearchResultsViewModel(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.search_results_fragment, container, false);
        mFragmentView = view.findViewById(R.id.rl_search_results_layout);
        enableFocusForView(mFragmentView);
        // A new list fragment is added only on first creation; otherwise the one held by the child
        // FragmentManager in fl_search_results is reused, so no second copy is added.
        if (savedInstanceState == null && mSearchListResults == null) {
            mSearchListResults = new SearchListFragment();
            getChildFragmentManager().beginTransaction().add(R.id.fl_search_results, mSearchListResults).commit();
        } else {
            mSearchListResults = (SearchListFragment) getChildFragmentManager().findFragmentById(R.id.fl_search_results);
        }

        // Both callbacks are set on every view creation, whether the child fragment is new or was
        // found.
        mSearchListResults.setSearchCallback(mSearchCallback);
        mSearchListResults.setScrollCallback(mScrollCallback);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActionBarController.addOnSearchQueryChangeListener(this);
        // Re-armed on every resume, so the country code is refreshed once per visit from the next
        // location fix.
        mNeedsUpdateToCurrentCountry = true;

        mLocationProvider.addListener(this);
        mLocationProvider.start();

        mViewModel.bind(mSearchResultsViewModelCallback);

        // Shows results kept across a pause. mLastRequestQuery is set first because
        // showSearchResults copies it into mLastResponseQuery, so the answered query stays the one
        // the cache belongs to.
        if (!mSearchResponseCache.isEmpty()) {
            mLastRequestQuery = mLastResponseQuery;
            showSearchResults(mSearchResponseCache);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mActionBarController.removeOnSearchQueryChangeListener(this);
        // Drops a pending search so it cannot start while the fragment is paused.
        mHandler.removeCallbacks(mStartSearch);
        mLocationProvider.removeListener(this);
        mLocationProvider.stop();

        mViewModel.unbind();

        // Keeps the cache only if it answers the text now in the search bar; e.g. if "paris" was
        // typed but only "pari" was answered, the cache is cleared and onResume shows nothing
        // stale.
        if (!mCurrentQuery.equals(mLastResponseQuery)) {
            clearResultCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null if the fragment is detached before onActivityCreated ran.
        if (mActionBarController != null) {
            mActionBarController.hideKeyboard();
            mActionBarController.searchEditTextReleaseFocus();
            mActionBarController.clearSearchBoxText();
        }
    }

    @Override
    public void onLocationChanged(final CombinedLocationProvider.LocationEvent locationEvent) {
        final Optional<Location> locationOptional = locationEvent.getLocation();
        if (locationOptional.isPresent()) {
            final Location location = locationOptional.get();
            final MADCoordinates coordinates = new MADCoordinates(location.getLatitude(), location.getLongitude());
            // Every fix updates the view model's location.
            mViewModel.setCurrentLocation(location);
            // Get the current country
            if (mNeedsUpdateToCurrentCountry && mSearchListResults != null) {
                // The flag is cleared before the asynchronous call so later fixes don't start
                // another lookup; if the list does not exist yet, the flag stays set and the next
                // fix tries again.
                mNeedsUpdateToCurrentCountry = false;
                ReverseGeocoder.reverseGeocode(MADCoordinatesMapper.toLBSCoordinates(coordinates), null, (results, error) -> {
                    if (!results.isEmpty()) {
                        // Uses the ISO3 country code of the first reverse-geocode result.
                        mSearchListResults.setCurrentCountryCode(((ReverseGeocodeData) results.get(0)).countryCodeISO3);
                    }
                }, null);
            }
        }
    }

    @Override
    public void showSearchResults(final SearchResponse searchResponse) {
        stopResultsSpinnerAnimation();
        showResults(searchResponse);
        // Records the requested query as answered, so isNewQueryNecessary skips the same text
        // later.
        mLastResponseQuery = mLastRequestQuery;
    }

    private void showResults(final SearchResponse searchResponse) {
        // Called from onResume with the cache itself as the argument, in which case setResults
        // receives the cache's own list.
        mSearchResponseCache.setResults(searchResponse.getResults());
        final List<SearchResultItem> searchResults = searchResponse.getResults();

        List<LocationListItem<SearchResultItem>> dataList = new ArrayList<>();
        // The list is emptied first; an empty response shows the no-results message instead of
        // rows.
        mSearchListResults.clear();

        if (searchResults.isEmpty()) {
            mSearchListResults.showNoResultsMessage(getString(R.string.tt_mobile_no_search_results));
        } else {
            for (SearchResultItem item : searchResults) {
                dataList.add(itemToList(item));
            }
            mSearchListResults.setDataInListView(dataList);
        }
    }

    private void stopResultsSpinnerAnimation() {
        if (mSearchListResults != null) {
            mSearchListResults.setProgressBarVisibility(View.GONE);
        }
    }

    private LocationListItem<SearchResultItem> itemToList(SearchResultItem item) {
        // The cast drops the fraction before locale formatting, e.g. 1234.9 m becomes 1234.
        String distanceForLocale = UnitFormatHelper.getDistanceForLocale(((int) item.getDistanceInMeters()), getActivity().getApplicationContext());

        final Address address = item.getAddress();
        // A POI row shows its name along with the address and uses the POI's icon; other rows show
        // the plain address with DEFAULT_FLAG.
        if (item.isPOI()) {
            Poi poi = item.getPoi();
            // A POI's icon comes from its first classification, or is the default flag without one.
            return new LocationListItem<>(null, address.getStandardAddressForSearchResultWithName(poi.getName()), distanceForLocale, item, poi.getIcon());
        }
        return new LocationListItem<>(null, address.getStandardAddressForSearchResult(), distanceForLocale, item, PoiCategoryType.Constants.DEFAULT_FLAG);
    }

    @Override
    public void showErrorMessage() {
        showErrorDialog(R.string.tt_mobile_error2);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // Nothing to do here, no default implementation exists.
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // The clear button is shown only while the text is non-empty.
        mActionBarController.showSearchBoxClearButton(s.length() > 0);
        mCurrentQuery = s.toString();
        // In test build types, typing updates mCurrentQuery but schedules no search.
        if (!isTestBuildType()) {
            performSearch();
        }
    }

    private boolean isNewQueryNecessary(final String query) {
        // Needs a list to fill, non-empty text, and text that differs from the last answered
        // query; e.g. quickly typing "cafe", "caf", "cafe" after "cafe" was answered runs only the
        // last one, which is skipped and keeps the shown results.
        return mSearchListResults != null && !query.isEmpty()
                && !query.equals(mLastResponseQuery);
    }

    private void executeQuery(final String query) {
        if (!isNewQueryNecessary(query)) {
            return;
        }

        // Clear the current cache.
        clearResultCache();
        mLastRequestQuery = query;

        // Make sure the query is not only whitespace.
        if (mSearchListResults != null && !StringUtils.stripStart(query, null).isEmpty()) {
            mViewModel.performSearch(query);
            mSearchListResults.clear();
            mSearchListResults.setProgressBarVisibility(View.VISIBLE);
        }
    }

    /**
     * The user has selected a search result and wants it shown on the map.
     *
     * @param seachSerializableSuggestion bundle holding the selected result, passed on to the action bar controller
     */
    private void showSearchResultOnMap(final Bundle seachSerializableSuggestion, final SearchResultItem searchResultItem) {
        mActionBarController.hideKeyboard();
        // The keyboard is hidden and the map opened before the bundle goes to the controller.
        navigator.openMap();

        final Bundle arguments = getArguments();
        // A contact bundle in the arguments takes precedence, and the imported-location bundle is
        // checked only without one.
        final ContactBundle contactBundle = arguments != null ? arguments.getParcelable("BUNDLE-CONTACT-KEY") : null;
        if (contactBundle != null) {
            seachSerializableSuggestion.putParcelable(
                    "BUNDLE-CONTACT-KEY", getContactBundleForSearch(contactBundle, searchResultItem));
            seachSerializableSuggestion.putSerializable("NKW-ADDRESS-BUNDLE-KEY", searchResultItem);
            mActionBarController.showContactSearchResult(seachSerializableSuggestion);
        } else {
            final ImportedLocationBundle importedLocationBundle = arguments != null ? arguments.getParcelable("BUNDLE-IMPORTED-LOCATION-KEY") : null;
            if (importedLocationBundle != null) {
                seachSerializableSuggestion.putParcelable("BUNDLE-IMPORTED-LOCATION-KEY", importedLocationBundle);

            }
            mActionBarController.showSearchResult(seachSerializableSuggestion);
        }
    }

    private static ContactBundle getContactBundleForSearch(final ContactBundle original, final SearchResultItem obj) {
        final Address address = obj.getAddress();
        final Position position = obj.getPosition();
        // Keeps the contact's id, address id, display name and thumbnail, and takes the address
        // text and coordinates from the selected result; the name line prefixes the result's
        // address with the contact's display name.
        return new ContactBundle(original.contactId, original.addressId, original.displayName, original.thumbnailUri,
                address.getStandardAddressForSearchResultWithName(original.displayName), address.getFormattedAddress(), position.getLatitude(), position.getLongitude());
    }

    @Override
    protected void performSearch() {
        // Cancel any previous request
        mViewModel.cancelCurrentRequest();
        // Drop any pending request; a new one is scheduled below unless the query is empty
        mHandler.removeCallbacks(mStartSearch);
        // Don't do a search if there's nothing to search for. Stop the spinner animation and clear our own cache.
        if (mCurrentQuery.isEmpty()) {
            // Clearing the cache empties mLastResponseQuery, so entering the same text again later
            // triggers a fresh search.
            clearResultCache();
            stopResultsSpinnerAnimation();
            if (mSearchListResults != null) {
                mSearchListResults.clear();
            }
        } else {
            // Posts the search to run 500 ms later, after the pending post was removed above.
            mHandler.postDelayed(mStartSearch, SEARCH_START_OFFSET);
        }
    }

    private void clearResultCache() {
        mLastResponseQuery = "";
        mSearchResponseCache.clear();
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Nothing to do here, no default implementation exists.
    }

    @Override
    public void onBound() {
        // Empty
    }
}
