/*
 * Lets the user find the address for a new favorite: they type a query, matching addresses and
 * POIs are listed in a child SearchListFragment, and tapping one opens AddFavoriteFragment with
 * that result's coordinates and address. Every text change goes through performSearch, which
 * cancels pending work and has SearchHelper post the real request 500 ms later, so only a pause in
 * typing reaches SearchResultsViewModel. Results come back through the view model callback, are
 * cached in mSearchResponseCache and drawn as list items, while mCurrentQuery and mLastQuery
 * decide whether a search is sent again. Location fixes go to the view model and, once per resume,
 * into a reverse geocode that sets the list's country code. The favorite name typed here is kept
 * in default shared preferences between visits.
 */
package com.obsatro.mydrive.gui.fragments.favorites;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Optional;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocoder;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.UnitFormatHelper;
import com.obsatro.mydrive.commons.components.OnBackEventListener;
import com.obsatro.mydrive.commons.components.list.LocationListItem;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.MADCoordinatesMapper;
import com.obsatro.mydrive.commons.utils.UIUtils;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.services.location.CombinedLocationListener;
import com.obsatro.mydrive.services.location.CombinedLocationProvider;
import com.obsatro.mydrive.trafficviewer.SearchResultsViewModel;
import com.obsatro.mydrive.trafficviewer.gui.AddFavoriteFragment;
import com.obsatro.mydrive.trafficviewer.gui.AddFavoriteFragment.FavoriteType;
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

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * Needs a host activity that implements ActionBarController and a FavoriteType argument; it
 * listens to the location provider only between onResume and onPause.
 */
public class AddFavoriteSearchFragment extends AddressSearchFragment implements OnBackEventListener,
        CombinedLocationListener {

    private static final String KEY_FAVORITE_TYPE = "arg_favorite_type";

    private View mFragmentView;
    private EditText mSearchEditText;
    private ImageButton mSearchClearButton;

    private ActionBarController mActionBarController;

    private SearchListFragment mSearchListAddresses;
    private ImageView mBigFavoriteIcon;
    private EditText mFavoriteNameEditText;
    private TextView mFavoriteTypeName;
    private Button mDoneButton;
    private FrameLayout mFavoriteNameFrameLayout;
    /**
     * Chooses the icon and titles, and controls whether the name field is shown; REGULAR is the
     * only type that shows the name field and hides the type label.
     */
    private AddFavoriteFragment.FavoriteType mFavoriteType;

    private CombinedLocationProvider mLocationProvider;
    /**
     * Set on each resume and cleared by the first location fix after it, so the country lookup
     * runs at most once per resume.
     */
    private boolean mNeedsUpdateToCurrentCountry;

    /**
     * Three-letter ISO country code of the default locale, set in onCreate.
     */
    private String mCountryCode;
    private SearchResultsViewModel mViewModel;
    /**
     * Search box text at the last performSearch call; the delayed search reads it when it fires,
     * not when it is posted.
     */
    private String mCurrentQuery = "";
    /**
     * Last query sent to the view model, cleared when the text changes; a query equal to it is not
     * sent again.
     */
    private String mLastQuery = "";
    private final SearchHelper mSearchHelper = new SearchHelper();
    /**
     * Results last shown in the list, kept across pause and resume so they can be redrawn without
     * a new request; emptied when the query changes.
     */
    private final SearchResponse mSearchResponseCache = new SearchResponse();

    @Inject
    Navigator navigator;

    /**
     * Call this factory method to create a new instance of {@link AddFavoriteSearchFragment}.
     */
    public static AddFavoriteSearchFragment newInstance(FavoriteType favoriteType) {
        // The type goes into the fragment arguments as a Serializable, so it is still there when
        // the fragment is recreated; onCreate reads it back.
        AddFavoriteSearchFragment fragment = new AddFavoriteSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_FAVORITE_TYPE, favoriteType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public AddFavoriteSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These objects live as long as the fragment; onResume and onPause only start and stop, or
        // bind and unbind, them.
        mLocationProvider = new CombinedLocationProvider(getActivity());
        mViewModel = new SearchResultsViewModel(getActivity());
        mCountryCode = Locale.getDefault().getISO3Country();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments without the favorite type are rejected at once, before any view depends on
            // it.
            if (!bundle.containsKey(KEY_FAVORITE_TYPE)) {
                throw new IllegalArgumentException("Missing key in arguments: " + KEY_FAVORITE_TYPE);
            }
            mFavoriteType = (FavoriteType) getArguments().getSerializable(KEY_FAVORITE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_favorite_search, container, false);

        mFragmentView = rootView.findViewById(R.id.rl_fragment_layout);
        enableFocusForView(mFragmentView);

        // Handle search results
        if (savedInstanceState == null && mSearchListAddresses == null) {
            mSearchListAddresses = new SearchListFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_favorite_search_results, mSearchListAddresses)
                    .commit();
        } else {
            mSearchListAddresses = (SearchListFragment) getChildFragmentManager().findFragmentById(R.id.fl_favorite_search_results);
        }
        // Callbacks are fields of this fragment instance, so they are set again on every view
        // creation, including on a restored child.
        mSearchListAddresses.setSearchCallback(mSearchCallback);
        mSearchListAddresses.setScrollCallback(mScrollCallback);

        mBigFavoriteIcon = rootView.findViewById(R.id.iv_big_favorite_icon);
        mFavoriteTypeName = rootView.findViewById(R.id.tv_favorite_type_name);
        mSearchEditText = rootView.findViewById(R.id.et_search);
        mSearchClearButton = rootView.findViewById(R.id.ib_delete_query);
        mFavoriteNameFrameLayout = rootView.findViewById(R.id.fl_favorite_name);
        mFavoriteNameEditText = rootView.findViewById(R.id.et_favorite_name);

        ImageButton favoriteNameClearButton = rootView.findViewById(R.id.btn_clear_favorite_name);
        favoriteNameClearButton.setOnClickListener(mFavoriteNameClearButtonListener);

        mDoneButton = rootView.findViewById(R.id.btn_done);

        // Needs mFavoriteType from onCreate and the views found above.
        fillResourcesData();

        return rootView;
    }

    private void fillResourcesData() {
        mBigFavoriteIcon.setImageResource(mFavoriteType.getFavoriteIconRes());
        changeViewsVisibilityForRegularFavorite(View.VISIBLE);

        if (mFavoriteType == FavoriteType.REGULAR) {
            mFavoriteTypeName.setVisibility(View.GONE);
        } else {
            mFavoriteTypeName.setText(mFavoriteType.getFavoriteNameRes());
            mFavoriteTypeName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The done button follows the argument for every type, but the name field follows it only for
     * REGULAR and stays GONE for the others.
     */
    private void changeViewsVisibilityForRegularFavorite(int viewVisibility) {
        mDoneButton.setVisibility(viewVisibility);

        if (mFavoriteType == FavoriteType.REGULAR) {
            mFavoriteNameFrameLayout.setVisibility(viewVisibility);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        try {
            // A host that does not implement ActionBarController fails here with a message naming
            // the activity.
            mActionBarController = (ActionBarController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ActionBarController");
        }

        initSearchEditText();

        mActionBarController.setTitle(getString(mFavoriteType.getActionBarTitleRes()));
    }

    private void initSearchEditText() {
        mSearchClearButton.setOnClickListener(mSearchClearButtonListener);
        mSearchEditText.addTextChangedListener(mSearchEditTextWatcher);

        mSearchEditText.setOnEditorActionListener(
                (v, actionId, event) -> {
                    // Enter from a hardware key or the IME search action only hides the keyboard;
                    // the search itself is driven by the text watcher.
                    if ((event != null &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                            actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Hide the keyboard
                        UIUtils.hideKeyboard(getActivity(), mFragmentView);
                    }
                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs.
                    return false;
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels both the delayed search and any running request; onResume starts a new search if
        // the box still holds a query.
        mSearchHelper.clear();
        mLocationProvider.removeListener(this);
        mLocationProvider.stop();
        mViewModel.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        mNeedsUpdateToCurrentCountry = true;
        mLocationProvider.addListener(this);
        mLocationProvider.start();
        mViewModel.bind(this.mSearchResultsViewModelCallback);

        // Restores the name saved when a result was picked; after a back press the key has been
        // removed, so the field gets the default empty name.
        mFavoriteNameEditText.setText(getFavoriteNameFromPreferences());

        // Cached results for a non-empty query are redrawn instead of searched again. setText
        // fires the watcher, so performSearch runs, but because the text equals mLastQuery the
        // cache is kept, and the delayed executeQuery sends nothing.
        if (!mSearchResponseCache.isEmpty() && !TextUtils.isEmpty(mCurrentQuery)) {
            mLastQuery = mCurrentQuery;
            mSearchEditText.setText(mLastQuery);
            showSearchResults(mSearchResponseCache);
            mSearchEditText.setSelection(mSearchEditText.getText().length());
        } else {
            // A search dropped in onPause is started again for the query still in the box.
            if (!TextUtils.isEmpty(mCurrentQuery) && !isTestBuildType()) {
                // Clearing mLastQuery makes the query count as new, so performSearch empties the
                // cache and the delayed executeQuery sends it.
                mLastQuery = "";
                performSearch();
            }
            UIUtils.showKeyBoard(getActivity(), mSearchEditText);
        }
    }

    private String getFavoriteNameFromPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Same key that saveFavoriteNameToPreferences writes.
        return preferences.getString("pref_favorite_name", "");
    }

    private void saveFavoriteNameToPreferences(String favoriteName) {
        // apply writes in the background; a null value removes the key.
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                .edit()
                .putString("pref_favorite_name", favoriteName)
                .apply();
    }

    @Override
    public void onLocationChanged(CombinedLocationProvider.LocationEvent event) {
        Optional<Location> locationOptional = event.getLocation();
        if (locationOptional.isPresent()) {
            final Location location = locationOptional.get();
            MADCoordinates coordinates = new MADCoordinates(location.getLatitude(), location.getLongitude());
            // Every fix that carries a location updates the view model; events without one are
            // ignored.
            mViewModel.setCurrentLocation(location);

            if (mNeedsUpdateToCurrentCountry && mSearchListAddresses != null) {
                mNeedsUpdateToCurrentCountry = false;
                // Only the first reverse-geocode result is used, and its three-letter country code
                // is handed to the list.
                ReverseGeocoder.reverseGeocode(MADCoordinatesMapper.toLBSCoordinates(coordinates), null,
                        (result, userData) -> {
                            // An empty result leaves the current country code unchanged.
                            if (!result.isEmpty()) {
                                mSearchListAddresses.setCurrentCountryCode(result.get(0).countryCodeISO3);
                            }
                        }, null);
            }
        }
    }

    private void showSearchResults(SearchResponse searchResponse) {
        stopSpinnerAnimation();

        showResults(searchResponse);
    }

    private void showResults(SearchResponse searchResponse) {
        // The cache takes the new results before drawing, so onResume can show them again.
        mSearchResponseCache.setResults(searchResponse.getResults());
        List<SearchResultItem> searchResultItems = searchResponse.getResults();

        List<LocationListItem<SearchResultItem>> searchResultsListItems = new ArrayList<>();

        if (searchResultItems.isEmpty()) {
            // An empty response shows the no-results message instead of list rows.
            mSearchListAddresses.showNoResultsMessage(getString(R.string.tt_mobile_no_search_results));
        } else {
            for (SearchResultItem searchResultItem : searchResultItems) {
                searchResultsListItems.add(resultToListItem(searchResultItem));
            }

            mSearchListAddresses.setDataInListView(searchResultsListItems);
        }
    }

    private void stopSpinnerAnimation() {
        if (mSearchListAddresses != null) {
            mSearchListAddresses.setProgressBarVisibility(View.GONE);
        }
    }

    private LocationListItem<SearchResultItem> resultToListItem(SearchResultItem result) {
        Context appContext = getActivity().getApplicationContext();
        // The distance is cut to whole meters before formatting, e.g. 1234.9 m becomes 1234.
        String distance = UnitFormatHelper.getDistanceForLocale((int) result.getDistanceInMeters(), appContext);

        Address address = result.getAddress();
        // POI results show the POI name with the address and use the POI's icon; plain addresses
        // use the default category flag.
        if (result.isPOI()) {
            Poi poi = result.getPoi();
            return new LocationListItem<>(null,
                    address.getStandardAddressForSearchResultWithName(poi.getName()),
                    distance,
                    result,
                    poi.getIcon());
        } else {
            return new LocationListItem<>(null,
                    address.getStandardAddressForSearchResult(),
                    distance,
                    result,
                    PoiCategoryType.Constants.DEFAULT_FLAG);
        }
    }

    private final View.OnClickListener mSearchClearButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text fires the watcher, and the resulting empty-query performSearch
            // stops the spinner and shows the name field and done button again.
            mSearchListAddresses.clear();
            mSearchEditText.setText("");

            UIUtils.showKeyBoard(getActivity(), mSearchEditText);
        }
    };

    private final View.OnClickListener mFavoriteNameClearButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mFavoriteNameEditText.setText("");
        }
    };

    private final TextWatcher mSearchEditTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            // Intentionally blank
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Intentionally blank
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Each keystroke restarts the search timer unless isTestBuildType returns true.
            if (!isTestBuildType()) {
                performSearch();
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        UIUtils.hideKeyboard(getActivity(), mFragmentView);
        // Saving null removes the stored name, so the next visit starts with an empty name field.
        saveFavoriteNameToPreferences(null);
        return false;
    }

    private final SearchResultsViewModel.Callback mSearchResultsViewModelCallback = new SearchResultsViewModel.Callback() {
        @Override
        public void onBound() {
        }

        @Override
        public void showSearchResults(SearchResponse searchResponse) {
            AddFavoriteSearchFragment.this.showSearchResults(searchResponse);
        }

        @Override
        public void showErrorMessage() {
            // A failed request shows an error dialog and hides the spinner but keeps its layout
            // space.
            showErrorDialog(R.string.tt_mobile_error2);
            mSearchListAddresses.setProgressBarVisibility(View.INVISIBLE);
        }
    };

    private final SearchCallback mSearchCallback = new SearchCallback() {

        @Override
        public void selectedSearchResult(SearchResultItem searchResultItem) {
            UIUtils.hideKeyboard(getActivity(), mFragmentView);

            // Keep the entered favorite name in the preferences
            saveFavoriteNameToPreferences(mFavoriteNameEditText.getText().toString());

            // The chosen result's position and standard address are handed to the next screen
            // together with this screen's favorite type.
            Position searchResultPosition = searchResultItem.getPosition();

            MADCoordinates coordinates = new MADCoordinates(
                    searchResultPosition.getLatitude(),
                    searchResultPosition.getLongitude());

            String addressLocalized = searchResultItem.getAddress().getStandardAddressForSearchResult();
            AddFavoriteFragment nextFragment = AddFavoriteFragment.newInstance(AddFavoriteFragment.FlowType.ADD_FAVORITE_FROM_MY_PLACES_MENU, mFavoriteType, addressLocalized, coordinates);

            // back is called before replaceFragment, and the next fragment is built before either
            // call.
            navigator.back();

            navigator.replaceFragment(nextFragment);
        }

    };

    private final ScrollCallback mScrollCallback = new ScrollCallback() {
        @Override
        public void onScroll() {
            // Scrolling the result list hides the keyboard so more rows are visible.
            UIUtils.hideKeyboard(getActivity(), mFragmentView);
        }
    };

    @Override
    protected void performSearch() {
        // Cancels the previous pending search first. Typing "par" quickly runs this three times,
        // and only the runnable posted after "r" survives, so one request for "par" goes out 500
        // ms after the last key.
        mSearchHelper.clear();
        mCurrentQuery = mSearchEditText.getText().toString();
        mSearchListAddresses.clear();
        // Changed text discards the shown results, so any later query is searched again.
        if (!mCurrentQuery.equals(mLastQuery)) {
            mLastQuery = "";
            // The cached results belong to the old text, so they are dropped.
            mSearchResponseCache.setResults(new ArrayList<>());
        }

        if (mCurrentQuery.isEmpty()) {
            // An empty box counts as already handled, and the regular-favorite controls come back
            // because there are no results to show.
            mLastQuery = mCurrentQuery;
            stopSpinnerAnimation();
            changeViewsVisibilityForRegularFavorite(View.VISIBLE);
        } else {
            // While a non-empty query is pending or shown, the name field and done button are
            // hidden.
            mSearchHelper.startSearch();
            changeViewsVisibilityForRegularFavorite(View.GONE);
        }
    }

    private class SearchHelper {
        /**
         * Delay in milliseconds between the last text change and the request.
         */
        private static final int SEARCH_START_OFFSET = 500;
        /**
         * Created without a looper argument, so it posts to the looper of the thread that
         * constructs the fragment.
         */
        private final Handler mHandler = new Handler();
        /**
         * A single Runnable instance, so removeCallbacks in clear can find and cancel what
         * startSearch posted.
         */
        private final Runnable mStartSearch = this::executeQuery;

        private void executeQuery() {
            // Reads mCurrentQuery when the timer fires, so the latest text is searched.
            executeQuery(mCurrentQuery);
        }

        public void startSearch() {
            mHandler.postDelayed(mStartSearch, SEARCH_START_OFFSET);
        }

        public void clear() {
            mViewModel.cancelCurrentRequest();
            mHandler.removeCallbacks(mStartSearch);
        }

        public void executeQuery(final String query) {
            if (isNewQueryNecessary(query)) {
                // stripStart with a null set removes leading whitespace, so a query of only spaces
                // is never sent, while "  a" is sent unchanged.
                if (!StringUtils.stripStart(query, null).isEmpty()) {
                    // Recording the query stops the same text from being sent again until
                    // performSearch sees a different one.
                    mLastQuery = mCurrentQuery;
                    mViewModel.performSearch(query);
                    mSearchListAddresses.clear();
                    mSearchListAddresses.setProgressBarVisibility(View.VISIBLE);
                }
            }
        }

        private boolean isNewQueryNecessary(final String query) {
            // No search is possible until the list fragment exists, and a query equal to
            // mLastQuery is skipped.
            return mSearchListAddresses != null && !query.equals(mLastQuery);
        }
    }

}
