/*
 * Lets the user search addresses and points of interest to pick a location for a favorite of a
 * given type, then passes the chosen address and coordinates on to AddFavoriteFragment. Each edit
 * of the query box cancels any pending request and schedules a new one 500 ms later through
 * SearchHelper. The view model answers through a callback, and each result set is cached with the
 * query that produced it, so onResume can show it again without a new request. A child
 * SearchListFragment shows the rows and reports picks and scrolls back through callbacks. While
 * the fragment is resumed, a location provider feeds positions over an event bus, and the first
 * fix after each resume is reverse-geocoded to give the list the current country code.
 */
package com.obsatro.mydrive.gui.fragments.favorites;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeListener;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocoder;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.UnitFormatHelper;
import com.obsatro.mydrive.commons.components.OnBackEventListener;
import com.obsatro.mydrive.commons.components.list.LocationListItem;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.MADCoordinatesMapper;
import com.obsatro.mydrive.commons.utils.UIUtils;
import com.obsatro.mydrive.location.CombinedLocationProvider;
import com.obsatro.mydrive.trafficviewer.SearchResultsViewModel;
import com.obsatro.mydrive.trafficviewer.gui.AddFavoriteFragment;
import com.obsatro.mydrive.trafficviewer.gui.AddressSearchFragment;
import com.obsatro.mydrive.trafficviewer.gui.ScrollCallback;
import com.obsatro.mydrive.trafficviewer.gui.SearchCallback;
import com.obsatro.mydrive.trafficviewer.gui.SearchListFragment;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Poi;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.PoiCategoryType;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Position;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResponse;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResultItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * The host activity must implement ActionBarController, and the fragment must be built through
 * newInstance so that its arguments carry the favorite type.
 */
public class SearchFavoriteFragment extends AddressSearchFragment implements OnBackEventListener {

    private static final String KEY_FAVORITE_TYPE = "arg_favorite_type";

    private EventBus mLocationProviderEventBus;
    private CombinedLocationProvider mLocationProvider;
    private SearchResultsViewModel mViewModel;

    private ImageView mBigFavoriteIcon;
    private TextView mFavoriteTypeName;
    private EditText mSearchEditText;
    private EditText mFavoriteNameEditText;
    private ImageButton mSearchClearButton;
    private Button mDoneButton;
    private View mFragmentView;
    private SearchListFragment mSearchListAddresses;
    private ActionBarController mActionBarController;

    private FrameLayout mFavoriteNameFrameLayout;

    private AddFavoriteFragment.FavoriteType mFavoriteType;
    /**
     * mCurrentQuery is the text last read from the box. mLastQuery is the query last sent, reset
     * to empty whenever new non-empty text arrives. mCachedQuery is the query whose results sit in
     * mSearchResponseCache. onResume compares all three to decide whether the cached results still
     * fit the box.
     */
    private String mCurrentQuery = "";
    private String mLastQuery = "";
    private String mCachedQuery = "";
    /**
     * Set on every resume and cleared by the first location fix, so the country lookup runs at
     * most once per resume.
     */
    private boolean mNeedsUpdateToCurrentCountry;
    private String mCountryCode;

    /**
     * Holds the pending delayed search; it is cleared on pause and before each new search.
     */
    private final SearchHelper mSearchHelper = new SearchHelper();
    private final SearchResponse mSearchResponseCache = new SearchResponse();

    /**
     * The list is cleared before setText, and setText itself fires the watcher, which runs
     * performSearch on the empty text and shows the done button again.
     */
    private final View.OnClickListener mSearchClearButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            mSearchListAddresses.clear();
            mSearchEditText.setText("");
            UIUtils.showKeyBoard(getActivity(), mSearchEditText);
        }
    };

    private final View.OnClickListener mFavoriteNameClearButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            mFavoriteNameEditText.setText("");
        }
    };

    private final TextWatcher mSearchEditTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            // Every text change goes through performSearch unless isTestBuildType returns true,
            // including changes made by setText in onResume and by the clear button.
            if (!isTestBuildType()) {
                performSearch();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private final SearchResultsViewModel.Callback mSearchResultsViewModelCallback = new SearchResultsViewModel.Callback() {
        @Override
        public void showSearchResults(SearchResponse response) {

            SearchFavoriteFragment.this.showSearchResults(response);
        }

        @Override
        public void showErrorMessage() {

            // Hides the progress bar that executeQuery showed, because no results will arrive to
            // stop it.
            showErrorDialog(R.string.tt_mobile_error2);
            mSearchListAddresses.setProgressBarVisibility(View.INVISIBLE);
        }

        @Override
        public void onBound() {
        }
    };

    private final SearchCallback mSearchCallback = new SearchCallback() {
        @Override
        public void selectedSearchResult(SearchResultItem item) {
            // The typed name is saved before the replace so that onResume can put it back if the
            // user returns here. The chosen item's coordinates and standard address go to
            // AddFavoriteFragment.
            UIUtils.hideKeyboard(getActivity(), mFragmentView);
            saveFavoriteNameToPreferences(mFavoriteNameEditText.getText().toString());

            Position position = item.getPosition();
            MADCoordinates madCoordinates = new MADCoordinates(position.getLatitude(), position.getLongitude());
            String address = item.getAddress().getStandardAddressForSearchResult();

            AddFavoriteFragment resultFragment =
                AddFavoriteFragment.newInstance(AddFavoriteFragment.FlowType.ADD_FAVORITE_FROM_MY_PLACES_MENU,
                                                mFavoriteType, address, madCoordinates);

            mActionBarController.replaceFragment(resultFragment);
        }
    };

    private final ScrollCallback mScrollCallback = new ScrollCallback() {
        @Override
        public void onScroll() {
            UIUtils.hideKeyboard(getActivity(), mFragmentView);
        }
    };

    /**
     * Stores the type as a serializable argument so it survives re-creation of the fragment;
     * onCreate reads it back.
     */
    public static SearchFavoriteFragment newInstance(AddFavoriteFragment.FavoriteType favoriteType) {

        SearchFavoriteFragment fragment = new SearchFavoriteFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_FAVORITE_TYPE, favoriteType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mLocationProvider = new CombinedLocationProvider(getActivity());
        mLocationProviderEventBus = mLocationProvider.getEventBus();
        mViewModel = new SearchResultsViewModel(getActivity());
        mCountryCode = Locale.getDefault().getISO3Country();

        Bundle arguments = getArguments();
        // A missing key is rejected at once, because mFavoriteType is read by fillResourcesData
        // and by the title set in onActivityCreated.
        if (arguments != null) {
            if (!arguments.containsKey(KEY_FAVORITE_TYPE)) {
                throw new IllegalArgumentException("Missing key in arguments: " + KEY_FAVORITE_TYPE);
            }
            mFavoriteType = (AddFavoriteFragment.FavoriteType) getArguments().getSerializable(KEY_FAVORITE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_favorite_fragment, container, false);

        mFragmentView = view.findViewById(R.id.rl_fragment_layout);
        enableFocusForView(mFragmentView);

        // A new child list is added only on first creation. When the view is rebuilt or state is
        // restored, the child already held by the child fragment manager is looked up instead, so
        // no second list is added.
        if (savedInstanceState == null && mSearchListAddresses == null) {
            mSearchListAddresses = new SearchListFragment();
            getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_favorite_search_results, mSearchListAddresses)
                .commit();
        } else {
            mSearchListAddresses = (SearchListFragment) getChildFragmentManager()
                .findFragmentById(R.id.fl_favorite_search_results);
        }

        // Callbacks are set on every view creation, including on a list that was found again, so
        // that picks and scrolls reach this instance.
        mSearchListAddresses.setSearchCallback(mSearchCallback);
        mSearchListAddresses.setScrollCallback(mScrollCallback);

        mBigFavoriteIcon = (ImageView) view.findViewById(R.id.iv_big_favorite_icon);
        mFavoriteTypeName = (TextView) view.findViewById(R.id.tv_favorite_type_name);
        mSearchEditText = (EditText) view.findViewById(R.id.et_search);
        mSearchClearButton = (ImageButton) view.findViewById(R.id.ib_delete_query);
        mFavoriteNameFrameLayout = (FrameLayout) view.findViewById(R.id.fl_favorite_name);
        mFavoriteNameEditText = (EditText) view.findViewById(R.id.et_favorite_name);
        ImageButton favoriteNameClearButton = (ImageButton) view.findViewById(R.id.btn_clear_favorite_name);
        favoriteNameClearButton.setOnClickListener(mFavoriteNameClearButtonListener);
        mDoneButton = (Button) view.findViewById(R.id.btn_done);

        fillResourcesData();

        return view;
    }

    /**
     * REGULAR favorites show the name field and hide the type label. Any other type shows its
     * label and never shows the name field.
     */
    private void fillResourcesData() {

        mBigFavoriteIcon.setImageResource(mFavoriteType.getFavoriteIconRes());
        changeViewsVisibilityForRegularFavorite(View.VISIBLE);

        if (mFavoriteType == AddFavoriteFragment.FavoriteType.REGULAR) {
            mFavoriteTypeName.setVisibility(View.GONE);
        } else {
            mFavoriteTypeName.setText(mFavoriteType.getFavoriteNameRes());
            mFavoriteTypeName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The done button follows the given visibility for every type, while the name field does so
     * only for REGULAR and stays GONE otherwise. For example, performSearch passes GONE while
     * non-empty text is typed and VISIBLE when the box is empty.
     */
    private void changeViewsVisibilityForRegularFavorite(int visible) {

        mDoneButton.setVisibility(visible);

        if (mFavoriteType == AddFavoriteFragment.FavoriteType.REGULAR) {
            mFavoriteNameFrameLayout.setVisibility(visible);
        } else {
            mFavoriteNameFrameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        UIUtils.hideKeyboard(getActivity(), mFragmentView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        try {
            // The host must implement ActionBarController; otherwise a ClassCastException naming
            // the activity is thrown.
            mActionBarController = (ActionBarController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement " + ActionBarController.class.getSimpleName());
        }

        initSearchEditText();

        mActionBarController.setTitle(getString(mFavoriteType.getActionBarTitleRes()));
    }

    private void initSearchEditText() {

        mSearchClearButton.setOnClickListener(mSearchClearButtonListener);
        mSearchEditText.addTextChangedListener(mSearchEditTextWatcher);
        SearchFavoriteFragment fragment = this;
        mSearchEditText.setOnEditorActionListener((view, actionId, event) -> {
            // && binds tighter than ||, so the keyboard hides either on an Enter key event or on
            // the search action. Returning false leaves the action to the default handling.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_SEARCH) {
                UIUtils.hideKeyboard(fragment.getActivity(), fragment.mFragmentView);
            }
            return false;
        });
    }

    @Override
    public void onPause() {

        // Undoes onResume: it drops the pending delayed search and any running request, stops
        // location events and unbinds the view model callback.
        super.onPause();
        mSearchHelper.clear();
        mLocationProviderEventBus.unregister(this);
        mLocationProvider.stop();
        mViewModel.unbind();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Reset on each resume so that the next location fix looks up the country again.
        mNeedsUpdateToCurrentCountry = true;
        mLocationProvider.start();
        mLocationProviderEventBus.register(this);
        mViewModel.bind(mSearchResultsViewModelCallback);

        // Restores the name saved when a result was picked. After a back press the key was
        // removed, so the default empty string is shown.
        mFavoriteNameEditText.setText(getFavoriteNameFromPreferences());

        // Cached results are shown again only if they belong to the non-empty query in the box.
        // Otherwise the keyboard is opened for a fresh search.
        if (!mSearchResponseCache.isEmpty() && !TextUtils.isEmpty(mCurrentQuery)
            && mCurrentQuery.equals(mCachedQuery)) {
            // mLastQuery must be set after setText. setText fires the watcher, which clears the
            // list and posts a search, and that search must find the query unchanged.
            mSearchEditText.setText(mCurrentQuery);
            mLastQuery = mCurrentQuery;
            showSearchResults(mSearchResponseCache);
            mSearchEditText.setSelection(mSearchEditText.getText().length());
        } else {
            if (!TextUtils.isEmpty(mCurrentQuery) && !mCurrentQuery.equals(mCachedQuery)) {
                // The query has no results yet, so setting it again posts a search for it.
                mSearchEditText.setText(mCurrentQuery);
                mSearchEditText.setSelection(mSearchEditText.getText().length());
            }
            UIUtils.showKeyBoard(getActivity(), mSearchEditText);
        }
    }

    @NonNull
    private String getFavoriteNameFromPreferences() {

        SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Reads the key written by saveFavoriteNameToPreferences; if the key is absent, the name
        // is empty.
        return sharedPreferences.getString("pref_favorite_name", "");
    }

    private void saveFavoriteNameToPreferences(String name) {

        // Writing null, as onBackEvent does, removes the key, so the next read returns the empty
        // default.
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
            .putString("pref_favorite_name", name).apply();
    }

    /**
     * Called by the Guava event bus for each LocationEvent while the fragment is registered, that
     * is between onResume and onPause. Empty locations are ignored, and every present one updates
     * the view model's current location.
     */
    @Subscribe
    public void handleNewLocation(CombinedLocationProvider.LocationEvent locationEvent) {

        Optional<Location> locationOptional = locationEvent.getLocation();
        if (locationOptional.isPresent()) {
            Location location = locationOptional.get();
            MADCoordinates madCoordinates = new MADCoordinates(location.getLatitude(), location.getLongitude());
            mViewModel.setCurrentLocation(location);

            if (mNeedsUpdateToCurrentCountry && mSearchListAddresses != null) {
                // The flag is cleared before the request is sent, so an empty geocode answer is
                // not retried until the next resume. Only the first geocode result sets the list's
                // country code.
                mNeedsUpdateToCurrentCountry = false;
                ReverseGeocodeListener listener = new ReverseGeocodeListener() {
                    @Override
                    public void handleReverseGeocode(Vector<ReverseGeocodeData> reverseGeocodeDatas, Object o) {
                        if (!reverseGeocodeDatas.isEmpty()) {
                            ReverseGeocodeData reverseGeocodeData = reverseGeocodeDatas.get(0);
                            mSearchListAddresses.setCurrentCountryCode(reverseGeocodeData.countryCodeISO3);
                        }
                    }
                };
                ReverseGeocoder.reverseGeocode(MADCoordinatesMapper.toLBSCoordinates(madCoordinates), null, listener, null);
            }
        }
    }

    private void showSearchResults(SearchResponse result) {

        stopSpinnerAnimation();
        showResults(result);
    }

    /**
     * Results are cached under mLastQuery, the query that executeQuery sent, so onResume can tell
     * whether the cache matches the box. For example, sending "park" and getting three results
     * stores them with mCachedQuery "park". An empty result list shows the no-results message
     * instead of rows.
     */
    private void showResults(SearchResponse result) {

        mSearchResponseCache.setResults(result.getResults());
        mCachedQuery = mLastQuery;
        List<SearchResultItem> searchResults = result.getResults();
        List<LocationListItem<SearchResultItem>> searchList = new ArrayList<>();
        if (searchResults.isEmpty()) {
            mSearchListAddresses.showNoResultsMessage(getString(R.string.tt_mobile_no_search_results));
        } else {
            for (SearchResultItem searchResult : searchResults) {
                searchList.add(resultToListItem(searchResult));
            }
            mSearchListAddresses.setDataInListView(searchList);
        }
    }

    /**
     * Does nothing while no list fragment is set.
     */
    private void stopSpinnerAnimation() {

        if (mSearchListAddresses != null) {
            mSearchListAddresses.setProgressBarVisibility(View.GONE);
        }
    }

    private LocationListItem<SearchResultItem> resultToListItem(SearchResultItem searchResultItem) {

        // The distance is cast to int meters before locale formatting. A POI's first line includes
        // the POI name, while other results show the standard address with the default flag.
        String distanceForHumanUnderstanding = UnitFormatHelper
            .getDistanceForLocale((int) searchResultItem.getDistanceInMeters(),
                                  getActivity().getApplicationContext());

        Address address = searchResultItem.getAddress();

        String firstLine;
        String secondLine;
        int flagResId;

        if (searchResultItem.isPOI()) {

            Poi poi = searchResultItem.getPoi();
            firstLine = address.getStandardAddressForSearchResultWithName(poi.getName());
            secondLine = distanceForHumanUnderstanding;

            // Only the first classification picks the POI icon; without one it is the default flag.
            flagResId = poi.getIcon();

        } else {

            firstLine = address.getStandardAddressForSearchResult();
            secondLine = distanceForHumanUnderstanding;
            flagResId = PoiCategoryType.Constants.DEFAULT_FLAG;
        }

        return new LocationListItem<>(null, firstLine, secondLine, searchResultItem, flagResId);
    }

    @Override
    public boolean onBackPressed() {
        return onBackEvent();
    }

    @Override
    public boolean onActionBarBackPressed() {
        return onBackEvent();
    }

    /**
     * Returns true to mark the back event as handled after popping the back stack itself. The
     * stored favorite name is removed, so a later visit starts with an empty name field.
     */
    private boolean onBackEvent() {

        UIUtils.hideKeyboard(getActivity(), mFragmentView);
        saveFavoriteNameToPreferences(null);
        mActionBarController.popBackStack();
        return true;
    }

    @Override
    protected void performSearch() {

        mSearchHelper.clear();
        mCurrentQuery = mSearchEditText.getText().toString();
        mSearchListAddresses.clear();

        if (mCurrentQuery.isEmpty()) {
            mLastQuery = mCurrentQuery;
            stopSpinnerAnimation();
            changeViewsVisibilityForRegularFavorite(View.VISIBLE);
        } else {
            mLastQuery = "";
            mSearchHelper.startSearch();
            changeViewsVisibilityForRegularFavorite(View.GONE);
        }
    }

    /**
     * Debounces searches on a Handler bound to the looper of the thread that builds the fragment.
     * startSearch schedules mStartSearch, and clear removes it and cancels the view model's
     * current request.
     */
    private class SearchHelper {

        // Delay in milliseconds between the last text change and the search request
        private static final int SEARCH_START_OFFSET = 500;

        private final Handler mHandler = new Handler();
        /**
         * The runnable reads mCurrentQuery when it runs, not when it is posted, so it searches the
         * text current at that moment.
         */
        private final Runnable mStartSearch = () -> executeQuery(mCurrentQuery);

        public void startSearch() {
            mHandler.postDelayed(mStartSearch, SEARCH_START_OFFSET);
        }

        public void clear() {
            mViewModel.cancelCurrentRequest();
            mHandler.removeCallbacks(mStartSearch);
        }

        /**
         * Text that is empty after stripping leading whitespace, for example three spaces, is
         * never sent and shows no spinner. A sent query becomes mLastQuery, which showResults
         * later stores as mCachedQuery.
         */
        public void executeQuery(String currentQuery) {
            if (isNewQueryNecessary(currentQuery)) {
                if (!StringUtils.stripStart(currentQuery, null).isEmpty()) {
                    mLastQuery = mCurrentQuery;
                    mViewModel.performSearch(currentQuery);
                    mSearchListAddresses.clear();
                    mSearchListAddresses.setProgressBarVisibility(View.VISIBLE);
                }
            }
        }

        private boolean isNewQueryNecessary(String currentQuery) {

            // A query equal to mLastQuery is skipped. performSearch clears it, so this only stops
            // the restored text in onResume from sending a second request for cached results.
            return mSearchListAddresses != null && !currentQuery.equals(mLastQuery);
        }
    }
}
