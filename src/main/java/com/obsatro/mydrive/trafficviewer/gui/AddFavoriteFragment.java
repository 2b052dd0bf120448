/*
 * Screen where the user names and confirms a favorite place (home, work, a regular favorite, or an
 * edit of an existing one), built from the address and coordinates that newInstance packs into its
 * arguments. onCreate reads and checks those arguments, and onCreateView inflates a base layout
 * plus the details layout chosen by FavoriteType and fills it. The done button or any editor
 * action runs sendFavorite, which hands the data to AddFavoriteViewModel or MapViewModel and then
 * navigates. Between onResume and onPause the fragment listens for location fixes to show the
 * distance to the place, and it is bound to the view model, whose callbacks show a sync result
 * toast. The typed name is kept in the default SharedPreferences across pauses.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.UnitFormatHelper;
import com.obsatro.mydrive.commons.components.OnBackEventListener;
import com.obsatro.mydrive.commons.components.TTFragment;
import com.obsatro.mydrive.commons.contact.ContactBundle;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.utils.UIUtils;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.services.location.CombinedLocationListener;
import com.obsatro.mydrive.services.location.CombinedLocationProvider;
import com.obsatro.mydrive.trafficviewer.AddFavoriteViewModel;
import com.obsatro.mydrive.trafficviewer.MapViewModel;
import com.obsatro.mydrive.trafficviewer.map.MapUtils;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address;

import java.util.ArrayList;
import java.util.Set;

import javax.inject.Inject;

/**
 * Needs a host activity implementing ActionBarController, checked in onActivityCreated, and an
 * injected Navigator. The FavoriteType argument selects the layout, title, icon and the save path
 * that sendFavorite takes.
 */
public class AddFavoriteFragment extends TTFragment
        implements AddFavoriteViewModel.Callback, TextView.OnEditorActionListener, OnBackEventListener, CombinedLocationListener {

    /**
     * Key in the default SharedPreferences for the text typed in the name field; onPause writes it
     * and onCreateView reads it.
     */
    public static final String SHARED_PREFERENCES_FAVORITE_NAME = "pref_favorite_name";

    /**
     * Argument keys written by newInstance. onCreate requires the address, coordinates, flow type
     * and favorite type keys and throws IllegalArgumentException if any is absent; name and plain
     * address are optional.
     */
    private static final String KEY_SELECTED_COORDINATES = "selected_coordinates";
    private static final String KEY_SELECTED_ADDRESS = "selected_address";
    private static final String KEY_SELECTED_PLAIN_ADDRESS = "plain_address";
    private static final String KEY_FAVORITE_TYPE = "arg_favorite_type";
    private static final String KEY_FLOW_TYPE = "arg_flow_type";
    private static final String KEY_NAME = "selected_name";
    private EditText mFavoriteNameEditText;
    private MADCoordinates mFavoriteCoordinates;
    private FlowType mFlowType;
    private AddFavoriteViewModel mViewModel;
    private MapViewModel mMapViewModel;
    private CombinedLocationProvider mLocationProvider;
    private ActionBarController mActionBarController;
    /**
     * True from start() in onResume until the first stopLocationProvider call. Both
     * onLocationChanged and onPause call stopLocationProvider, so this flag makes stop and
     * removeListener run once per start.
     */
    private boolean mIsLocationProvider;
    private View mFragmentView;
    private FavoriteType mFavoriteType;

    private ImageView mBigFavoriteIcon;
    private TextView mFavoritePrimaryTextView;
    private TextView mFavoriteSecondaryTextView;
    private TextView mFavoriteTypeName;
    private Button mDoneButton;
    /**
     * Selected address after HTML unescaping in onCreate; it stays null when the argument value
     * was null.
     */
    private String mFavoriteAddress;
    /**
     * Name passed in the arguments; editRegularFavorite compares the typed text against it to tell
     * whether the user renamed the favorite.
     */
    private String mFavoriteName;
    /**
     * Plain address that is split on commas to give the fallback name and the hint for EDIT
     * favorites.
     */
    private String mFavoritePlainAddress;

    /**
     * Assigned directly by AddFavoriteFragment_MembersInjector, so it must not be private.
     */
    @Inject
    Navigator navigator;

    /**
     * Empties the name and reopens the keyboard on that field, so the user can type a replacement
     * straight away.
     */
    private View.OnClickListener mClearFavoriteNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clearFavoriteNameEditText();
            UIUtils.showKeyBoard(getActivity(), mFavoriteNameEditText);
        }
    };

    /**
     * Hides the keyboard and always returns false. In the map flow it copies the address and
     * contact from the arguments into a new Bundle, or the map markers when there is no contact.
     */
    @Override
    public boolean onBackPressed() {
        UIUtils.hideKeyboard(getActivity(), mFragmentView);
        if (mFlowType == FlowType.ADD_FAVORITE_FROM_MAP) {
            Bundle bundle = new Bundle();
            ContactBundle contact = getArguments().getParcelable("BUNDLE-CONTACT-KEY");
            ArrayList gpMarkers = getArguments().getParcelableArrayList("GP-MARKER-KEY");
            Address selectedAddress = (Address)getArguments().getSerializable("NKW-ADDRESS-BUNDLE-KEY");
            if (contact != null) {
                bundle.putSerializable("NKW-ADDRESS-BUNDLE-KEY", selectedAddress);
                bundle.putParcelable("BUNDLE-CONTACT-KEY", contact);
            } else if (gpMarkers != null) {
                bundle.putParcelableArrayList("GP-MARKER-KEY", gpMarkers);
            }
        }
        return false;
    }

    /**
     * The done button submits the favorite the same way an editor action does.
     */
    private View.OnClickListener mDoneButtonListener = view -> sendFavorite();

    /**
     * Short form for callers with no plain address and no original name. Both are passed as null,
     * so fillNameData leaves the name field empty.
     */
    public static AddFavoriteFragment newInstance(FlowType flowType, FavoriteType favoriteType, String address, MADCoordinates coordinates) {
        return newInstance(flowType, favoriteType, address, null, null, coordinates, null);
    }

    public static AddFavoriteFragment newInstance(FlowType flowType, FavoriteType favoriteType, String address, String addressPlain, String name, MADCoordinates coordinates) {
        return newInstance(flowType, favoriteType, address, addressPlain, name, coordinates, null);
    }

    /**
     * Builds the arguments bundle that onCreate reads back. The address key is always written,
     * even with a null value, so onCreate's presence check passes and only its later null test
     * skips unescaping; a null address is merely logged. additionalBundle is merged last with
     * putAll, so any of its keys that match the ones above overwrite them.
     */
    public static AddFavoriteFragment newInstance(FlowType flowType, FavoriteType favoriteType, String address, String addressPlain, String name, MADCoordinates coordinates, Bundle additionalBundle) {
        AddFavoriteFragment fragment = new AddFavoriteFragment();
        Bundle args = new Bundle();
        if (address == null) {
            Logger.e("Address is empty when creating Favorite. flowType:" + flowType + "-favoriteType:" + favoriteType);
        }
        args.putSerializable(KEY_FLOW_TYPE, flowType);
        args.putSerializable(KEY_FAVORITE_TYPE, favoriteType);
        args.putString(KEY_SELECTED_ADDRESS, address);
        args.putString(KEY_SELECTED_PLAIN_ADDRESS, addressPlain);
        args.putString(KEY_NAME, name);
        args.putParcelable(KEY_SELECTED_COORDINATES, coordinates);
        if (additionalBundle != null) {
            args.putAll(additionalBundle);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the location provider and both view models, then copies the arguments into fields.
     * The arguments are expected to come from newInstance, which writes every required key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocationProvider = new CombinedLocationProvider(getActivity());
        mViewModel = new AddFavoriteViewModel(getActivity());
        mMapViewModel = new MapViewModel(getActivity());
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (!arguments.containsKey(KEY_SELECTED_ADDRESS)) {
                throw new IllegalArgumentException("Missing key in arguments: " + KEY_SELECTED_ADDRESS);
            }

            // Get selected address String from the Bundle arguments map
            String selectedAddress = arguments.getString(KEY_SELECTED_ADDRESS);

            // A null value leaves mFavoriteAddress null. Otherwise HTML entities are decoded, e.g.
            // "A &amp; B" becomes "A & B".
            if (selectedAddress != null) {
                // Unescape (if necessary) and initialize the global address variable
                mFavoriteAddress = Html.fromHtml(selectedAddress).toString();
            }

            if (!arguments.containsKey(KEY_SELECTED_COORDINATES)) {
                throw new IllegalArgumentException("Missing key in arguments: " + KEY_SELECTED_COORDINATES);
            }
            mFavoriteCoordinates = arguments.getParcelable(KEY_SELECTED_COORDINATES);

            if (!arguments.containsKey(KEY_FLOW_TYPE)) {
                throw new IllegalArgumentException("Missing key in arguments: " + KEY_FLOW_TYPE);
            }
            mFlowType = (FlowType) getArguments().getSerializable(KEY_FLOW_TYPE);

            if (!arguments.containsKey(KEY_FAVORITE_TYPE)) {
                throw new IllegalArgumentException("Missing key in arguments: " + KEY_FAVORITE_TYPE);
            }
            mFavoriteType = (FavoriteType) getArguments().getSerializable(KEY_FAVORITE_TYPE);

            if (arguments.containsKey(KEY_NAME)) {
                mFavoriteName = (String) getArguments().getSerializable(KEY_NAME);
            }

            if (arguments.containsKey(KEY_SELECTED_PLAIN_ADDRESS)) {
                mFavoritePlainAddress = (String) getArguments().getSerializable(KEY_SELECTED_PLAIN_ADDRESS);
            }
        }
    }

    /**
     * The type-specific details layout is inflated into the base layout's details frame. The
     * primary and secondary text views looked up below therefore come from whichever layout
     * FavoriteType chose.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the 'add_favorite_fill_name_fragment' layout and store the view in a local variable
        View v = inflater.inflate(R.layout.add_favorite_fill_name_fragment, container, false);
        // Inflate the different favorite layouts(HOME, WORK and REGULAR) in the parent layout
        RelativeLayout rlFavoriteDetailsFrame = v.findViewById(R.id.rl_favorite_details_frame);
        // Get the layout resource associated to the Favorite Type enum
        int layoutRes = mFavoriteType.getDetailsLayoutRes();
        // wrap all views in layoutRes with rlFavoriteDetailsFrame:
        inflater.inflate(layoutRes, rlFavoriteDetailsFrame, true);

        mFragmentView = v.findViewById(R.id.rl_fragment_layout);

        enableFocusForView(mFragmentView);

        // Show the name EditText and assign functionality to the 'cross' button
        mFavoriteNameEditText = v.findViewById(R.id.et_favorite_name);
        if (mFavoriteNameEditText != null) {
            mFavoriteNameEditText.setText(getFavoriteNameFromPreferences());
            mFavoriteNameEditText.setOnEditorActionListener(this);
            ImageButton clearFavoriteNameImageButton = v.findViewById(R.id.btn_clear_favorite_name);
            clearFavoriteNameImageButton.setOnClickListener(mClearFavoriteNameListener);
        }
        mFavoritePrimaryTextView = v.findViewById(R.id.tv_favorite_details_primary);
        mFavoriteSecondaryTextView = v.findViewById(R.id.tv_favorite_details_secondary);
        mDoneButton = v.findViewById(R.id.btn_done);
        mDoneButton.setOnClickListener(mDoneButtonListener);

        mBigFavoriteIcon = v.findViewById(R.id.iv_big_favorite_icon);
        mFavoriteTypeName = v.findViewById(R.id.tv_favorite_type_name);

        // Runs after every view is looked up, because the fill methods write to them. fillNameData
        // then replaces the text loaded from preferences above with the passed name or an empty
        // string.
        fillData();

        return v;
    }

    private void fillData() {
        fillResourcesData();
        fillAddressData();
        fillNameData();
    }

    private void fillResourcesData() {
        // Set the proper text on mDoneButton
        int buttonTextRes = mFavoriteType.getButtonTextRes();
        mDoneButton.setText(buttonTextRes);
        // Set the dynamic big icon resource
        int iconResource = mFavoriteType.getFavoriteIconRes();
        mBigFavoriteIcon.setImageResource(iconResource);
        // Set the dynamic favorite type name - the REGULAR and EDIT types have no type name so they will not show it
        int favoriteNameRes = mFavoriteType.getFavoriteNameRes();
        if (favoriteNameRes != 0) {
            mFavoriteTypeName.setText(favoriteNameRes);
        }
    }

    private void fillAddressData() {
        // Get the standard address to avoid displaying the same primary and secondary contents
        String primaryAddress = Address.getStandardAddress(mFavoriteAddress);

        // Unescape HTML syntax (if used) and set the primary address
        mFavoritePrimaryTextView.setText(Html.fromHtml(primaryAddress));
    }


    /**
     * For EDIT the hint becomes the first comma-separated part of the plain address: "Main St 5,
     * Springfield" gives the hint "Main St 5". editRegularFavorite falls back to the same name if
     * the field is emptied.
     */
    private void fillNameData() {
        if (mFavoriteName != null) {
            mFavoriteNameEditText.setText(mFavoriteName);
            if (mFavoriteType == FavoriteType.EDIT) {
                String hint = getFavoriteName("", mFavoritePlainAddress, ",");
                mFavoriteNameEditText.setHint(hint);
            }
        } else if (mFavoriteNameEditText != null) {
            mFavoriteNameEditText.setText("");
        }
    }

    // Get the saved location name stored in SharedPreferences
    private String getFavoriteNameFromPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sharedPref.getString(SHARED_PREFERENCES_FAVORITE_NAME, "");
    }

    /**
     * apply() writes asynchronously, so saving does not block onPause.
     */
    private void saveFavoriteNameToPreferences(String name) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(SHARED_PREFERENCES_FAVORITE_NAME, name).apply();
    }

    /**
     * Starts location updates and binds the view model. onPause undoes both, so distance updates
     * and sync toasts only happen while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Start getting Location Updates by initiating the location provider and adding the instance as a Location listener
        mLocationProvider.addListener(this);
        mLocationProvider.start();
        // Remember that the location provider was started so that it is stopped only once
        mIsLocationProvider = true;

        mViewModel.bind(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves whatever is typed, including the empty string left after sendFavorite cleared the
        // field.
        if (mFavoriteNameEditText != null) {
            // Extract location name String from the Display name EditText and save it in SharedPreferences
            String locationName = mFavoriteNameEditText.getText().toString();
            saveFavoriteNameToPreferences(locationName);
        }

        // Stop getting Location Updates
        stopLocationProvider();

        mViewModel.unbind();
    }

    private void clearFavoriteNameEditText() {
        if (mFavoriteNameEditText != null) {
            mFavoriteNameEditText.setText("");
        }
    }

    // Stop getting Location updates after retrieving the location or when leaving the fragment
    private void stopLocationProvider() {
        if (mIsLocationProvider) {
            // Stop the location provider and remove the instance on the Location listeners list
            mLocationProvider.removeListener(this);
            mLocationProvider.stop();

            mIsLocationProvider = false;
        }
    }

    /**
     * Uses mActionBarController, which is set in onActivityCreated. It saves through the path
     * chosen by the favorite type and clears the name field. In the map flow it then opens the map
     * with the favorite under "FAVORITE_KEY"; otherwise it navigates back.
     */
    private void sendFavorite() {
        mActionBarController.showSyncCloudToast();
        UIUtils.hideKeyboard(getActivity(), mFragmentView);
        FavoriteWrapper favorite = null;
        switch (mFavoriteType) {
            case REGULAR:
                favorite = addRegularFavorite();
                break;
            case EDIT:
                favorite = editRegularFavorite();
                break;
            case HOME:
                favorite = addHomeFavorite();
                break;
            case WORK:
                favorite = addWorkFavorite();
                break;
        }
        // Because the field is cleared here, a later onPause stores an empty name in preferences
        // rather than the name just submitted.
        clearFavoriteNameEditText();
        if (FlowType.ADD_FAVORITE_FROM_MAP == mFlowType) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("FAVORITE_KEY", favorite);
            navigator.openMap(bundle);
        } else {
            navigator.back();
        }
    }

    /**
     * An empty field falls back to the first line of the full address, split on newlines: "Main St
     * 5\nSpringfield" gives "Main St 5".
     */
    private FavoriteWrapper addRegularFavorite() {
        String newName = getFavoriteName(mFavoriteNameEditText.getText().toString(), mFavoriteAddress, "\n");
        return mViewModel.addNewFavorite(mFavoriteCoordinates, mFavoriteAddress, newName);
    }

    /**
     * Home and work ignore the typed name; only the coordinates and address go to MapViewModel.
     */
    private FavoriteWrapper addHomeFavorite() {
        mActionBarController.showSyncCloudToast();
        return mMapViewModel.sendNewHomeLocationToCloud(mFavoriteCoordinates, mFavoriteAddress);
    }

    private FavoriteWrapper addWorkFavorite() {
        mActionBarController.showSyncCloudToast();
        return mMapViewModel.sendNewWorkLocationToCloud(mFavoriteCoordinates, mFavoriteAddress);
    }

    /**
     * The typed text is compared with the name from the arguments. equals(null) is false, so a
     * null original name always goes through updateFavorite.
     */
    private FavoriteWrapper editRegularFavorite() {
        String newName = mFavoriteNameEditText.getText().toString();
        final FavoriteWrapper favorite;
        if (newName.equals(mFavoriteName)) {
            /* Name unchanged: look the favorite up by its coordinates */
            favorite = mViewModel.findFavorite(mFavoriteCoordinates);
        } else {
            /* Name changed: update it, falling back to the first address part when it is empty */
            newName = getFavoriteName(newName, mFavoritePlainAddress, ",");
            favorite = mViewModel.updateFavorite(mFavoriteCoordinates, newName);
        }

        return favorite;
    }

    /**
     * Returns name unchanged unless it is empty. For an empty name it splits addressPlain on the
     * delimiter, trims each piece and returns the first one: "", "Main St 5, Springfield" and ","
     * give "Main St 5". It returns "" when mFavoriteAddress is null, and an empty addressPlain
     * also yields one empty piece, so the result is "".
     */
    private String getFavoriteName(final String name, String addressPlain, String delimiter) {
        String newName = name;
        if (newName.isEmpty()) {
            if (mFavoriteAddress != null) {
                //get address part
                Iterable<String> split = Splitter.on(delimiter).trimResults().split(addressPlain);
                newName = split.iterator().next();
            } else {
                newName = "";
            }

        }

        return newName;
    }

    /**
     * Each constant supplies the details layout, action bar title, type label (0 means no label)
     * and big icon. The button text is the same confirm string for every constant, because the
     * constructor sets it instead of taking it as a parameter.
     */
    public enum FavoriteType {
        HOME(R.layout.include_home_work_favorite_details, R.string.tt_mobile_add_home_screen_title,
                R.string.tt_favorite_home, R.drawable.ic_list_home_big),
        WORK(R.layout.include_home_work_favorite_details, R.string.tt_mobile_add_work_screen_title,
                R.string.tt_favorite_work, R.drawable.ic_list_work_big),
        REGULAR(R.layout.include_regular_favorite_details, R.string.tt_mobile_add_favorite_screen_title, 0, R.drawable.ic_list_fav_big),
        EDIT(R.layout.include_regular_favorite_details, R.string.tt_mobile_edit_favorite_screen_title, 0, R.drawable.ic_list_fav_big);

        private final int mDetailsLayoutRes;
        private final int mActionBarTitleRes;
        private final int mFavoriteNameRes;
        private final int mButtonTextRes;
        private final int mFavoriteIconRes;

        FavoriteType(int detailsLayoutRes, int actionBarTitleRes, int favoriteNameRes, int favoriteIconRes) {
            this.mDetailsLayoutRes = detailsLayoutRes;
            this.mActionBarTitleRes = actionBarTitleRes;
            this.mFavoriteNameRes = favoriteNameRes;
            this.mButtonTextRes = R.string.tt_mobile_add_favorite_confirm_button;
            this.mFavoriteIconRes = favoriteIconRes;
        }

        public int getDetailsLayoutRes() {
            return mDetailsLayoutRes;
        }

        public int getActionBarTitleRes() {
            return mActionBarTitleRes;
        }

        public int getFavoriteNameRes() {
            return mFavoriteNameRes;
        }

        public int getButtonTextRes() {
            return mButtonTextRes;
        }

        public int getFavoriteIconRes() {
            return mFavoriteIconRes;
        }
    }

    /**
     * Any sync error, whatever its source, shows the failure toast.
     */
    @Override
    public void onErrorOccurred(Exception e, CloudSynchronizationManager.SynchronizationListener.ErrorSource errorSource) {
        showToast(SyncCloudToast.Type.FAIL);
    }

    /**
     * Any favorites update shows the success toast; the set itself is not read.
     */
    @Override
    public void onFavoritesUpdated(Set<FavoriteWrapper> favorites) {
        showToast(SyncCloudToast.Type.SUCCESS);
    }

    /**
     * Returns without a toast when the user is not logged in. Otherwise the toast's top margin is
     * the top of the fragment view's grandparent, which needs getView() to be non-null, as it is
     * while the fragment is resumed and bound.
     */
    private void showToast(SyncCloudToast.Type type) {
        boolean isLoggedIn = NavCloudHelper.getInstance(getActivity()).isLoggedIn();
        if (!isLoggedIn) {
            /*
             * no sync toast when the user isn't logged in
             */
            return;
        }

        SyncCloudToast toast = SyncCloudToast.create(getActivity(), type);
        toast.setTopMargin(((ViewGroup) getView().getParent().getParent()).getTop());

        toast.show();
    }

    /**
     * The host activity must implement ActionBarController; a failed cast is rethrown with a
     * message naming the activity. The title reads mFavoriteType, which onCreate has already set
     * by this point in the lifecycle.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        try {
            mActionBarController = (ActionBarController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ActionBarController");
        }
        setActionBarTitle();
    }

    private void setActionBarTitle() {
        mActionBarController.setTitle(getResources().getString(mFavoriteType.getActionBarTitleRes()));
    }

    /**
     * Acts only in the map flow and only when a fix is present. It shows the distance from the
     * current position to the favorite, then stops updates, so the distance is computed once. In
     * any other case it hides the distance text; in the my-places flow updates keep arriving until
     * onPause, and each one hides the text again.
     */
    @Override
    public void onLocationChanged(CombinedLocationProvider.LocationEvent event) {
        Optional<Location> lastLocation = event.getLocation();
        if (lastLocation.isPresent() && FlowType.ADD_FAVORITE_FROM_MAP == mFlowType) {
            // 1.- Save the location's latitude and longitude after getting the updated location of the user
            MADCoordinates currentLocation = new MADCoordinates(lastLocation.get().getLatitude(), lastLocation.get().getLongitude());

            // 2.- Calculate distance between their location and the selected Favorite's coordinates
            // and format the result to show it in a user-friendly way
            double distanceMeters = MapUtils.getDistance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    mFavoriteCoordinates.getLatitude(), mFavoriteCoordinates.getLongitude());
            // The meters are truncated to int before locale formatting, so 1523.8 becomes 1523.
            String formattedDistance = UnitFormatHelper.getDistanceForLocale((int) distanceMeters, getActivity().getApplicationContext());

            // 3.- Add the distance to the secondary address TextView
            mFavoriteSecondaryTextView.setText(formattedDistance);
            mFavoriteSecondaryTextView.setVisibility(View.VISIBLE);

            // 4.- Stop location updates once the location is known
            stopLocationProvider();
        } else {
            mFavoriteSecondaryTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Any editor action submits, whatever its actionId or key event; returning true marks it as
     * handled.
     */
    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        sendFavorite();
        return true;
    }

    /**
     * Decides whether the distance is shown, what onBackPressed copies, and where sendFavorite
     * navigates after saving.
     */
    public enum FlowType {
        /**
         * Add favorite workflow started from the map
         */
        ADD_FAVORITE_FROM_MAP,
        /**
         * Add favorite workflow started from the my places menu
         */
        ADD_FAVORITE_FROM_MY_PLACES_MENU,
    }

    /**
     * Nothing needs to happen when the view model binds; only the result callbacks are used.
     */
    @Override
    public void onBound() {
        // Do nothing.
    }

}
