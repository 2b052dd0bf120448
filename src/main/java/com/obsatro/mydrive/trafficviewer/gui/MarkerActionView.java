/*
 * Shows the panel for a selected map marker: its address on up to four lines, an optional error
 * line, one primary route button and a row of further actions, and slides the panel in and out.
 * Each update goes through updateMarkerActions, which first stores the marker and route planner
 * state and hands both to MADMarkerActions, which answers which actions apply. It then fills the
 * address, the error text, the primary button and the action row, in that order. When the marker
 * has no address, a reverse geocode fills it in later, and a result that arrives after the marker
 * was replaced is dropped. Clicks on the button or on any action row entry go to the registered
 * MarkerActionViewListener. The same panel can instead host a traffic view, swapping which of its
 * two child layouts is visible.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.animation.Animator;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeListener;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocoder;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.MADCoordinatesMapper;
import com.obsatro.mydrive.commons.models.gor.LocationInfo;
import com.obsatro.mydrive.trafficviewer.map.balloon.BalloonAction;
import com.obsatro.mydrive.trafficviewer.map.markers.MADMarkerActions;
import com.obsatro.mydrive.trafficviewer.map.markers.MarkerType;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.mydrive.trafficviewer.model.RoutePlannerState;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class MarkerActionView extends RelativeLayout
                              implements ReverseGeocodeListener {

    /**
     * Separator between address lines in the marker's address string; setDisplayAddress splits on
     * it to fill the title and up to three more lines.
     */
    private static final Pattern COMPILE = Pattern.compile("<br>");

    /**
     * Length in milliseconds of the slide in and slide out animations.
     */
    public static final int VIEW_ANIMATION_DURATION = 200;

    /**
     * Becomes true once setDisplayAddress has run, and from then on setCoordinates leaves the
     * title alone. It is set back to false whenever a new marker is stored.
     */
    private boolean mAddressIsSet;

    /**
     * Receives clicks from both the primary route button and the action row. The marker passed is
     * whatever mMarkerModel holds at the moment of the click.
     */
    public interface MarkerActionViewListener {
        public void onMarkerActionClicked(BalloonAction balloonAction, MADMarker markerModel);
    }

    /**
     * Marker currently shown. It is replaced in initActionsView and compared by identity in the
     * reverse geocode callback, so that late results for an older marker are dropped.
     */
    private MADMarker mMarkerModel;

    private TextView mAddressTitle;

    private TextView mAddressLine1;

    private TextView mAddressLine2;

    private TextView mAddressLine3;

    private TextView mErrorMessage;

    private Button mRouteActionButton;

    private LinearLayout mActionsLayout;

    private MarkerActionViewListener mListener;

    /**
     * Decides which actions apply to the current marker. initActionsView must give it the route
     * planner state and the marker before any of its canDisplay or isPartOfTheRoute queries are
     * made.
     */
    private MADMarkerActions mMarkerActions;

    /**
     * Holds the marker content. showTrafficView and initActionsView each make one of this and
     * mTrafficView visible and set the other to GONE.
     */
    private LinearLayout mMarkerView;

    private LinearLayout mTrafficView;

    /**
     * Every constructor ends in initView, so the child views and mMarkerActions exist whichever
     * constructor the inflater or caller uses.
     */
    public MarkerActionView(
            final Context context) {
        super(context);
        initView();
    }

    public MarkerActionView(
            final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MarkerActionView(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public MarkerActionView(
            final Context context,
            final AttributeSet attrs,
            final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflated without attaching and then added with addView, so the layout becomes this
        // view's child. The views below are looked up on that inflated root.
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_marker_actions,
                this, false);
        mMarkerView = (LinearLayout) root.findViewById(R.id.ll_marker_view);
        mTrafficView = (LinearLayout) root.findViewById(R.id.ll_traffic_view);

        mAddressTitle = (TextView) root.findViewById(R.id.tv_map_selected_point_address_title);
        mAddressLine1 = (TextView) root.findViewById(R.id.tv_map_selected_point_address_line1);
        mAddressLine2 = (TextView) root.findViewById(R.id.tv_map_selected_point_address_line2);
        mAddressLine3 = (TextView) root.findViewById(R.id.tv_map_selected_point_address_line3);
        mErrorMessage = (TextView) root.findViewById(R.id.tv_map_selected_point_error_message);
        mRouteActionButton = (Button) root.findViewById(R.id.b_action_route);
        mActionsLayout =
                (LinearLayout) root.findViewById(R.id.ll_map_selected_point_actions);
        addView(root);
        mMarkerActions = new MADMarkerActions();
    }

    public MADMarker getCurrentMarker() {
        return mMarkerModel;
    }

    /**
     * Forwarded to MADMarkerActions; this view keeps no reference of its own.
     */
    public void setSynchronizationManager(final CloudSynchronizationManager synchronizationManager) {
        mMarkerActions.setSynchronizationManager(synchronizationManager);
    }

    public void setListener(final MarkerActionViewListener listener) {
        mListener = listener;
    }

    /**
     * A null message means routing is allowed: no error line is shown and routing-dependent
     * buttons stay enabled.
     */
    public void updateMarkerActionsView(
            final MADMarker markerModel,
            final RoutePlannerState routePlannerState) {
        updateMarkerActions(markerModel, routePlannerState, false, null);
    }

    /**
     * A non-null message still marks routing as not allowed for the walk button and the pedestrian
     * action. It is shown as the error line only when isRoutePlannerToValidDestination is false.
     */
    public void updateMarkerActionsViewWhenRoutingNotPossible(
            MADMarker markerModel,
            RoutePlannerState routePlannerState,
            boolean isRoutePlannerToValidDestination, String message) {
        updateMarkerActions(markerModel, routePlannerState,
                isRoutePlannerToValidDestination, message);
    }

    private void updateMarkerActions(MADMarker markerModel,
            RoutePlannerState routePlannerState, boolean isRoutePlannerToValidDestination,
            String message) {
        // Order matters. initActionsView stores the marker and resets the state that the later
        // steps read, and updateActions only appends to the action row that initActionsView has
        // just emptied.
        initActionsView(markerModel, routePlannerState);
        updateAddress(markerModel);
        updateErrorMessage(isRoutePlannerToValidDestination ? null : message);
        // message == null is the only signal passed on that routing is allowed. For example, any
        // non-null message gives isRouteAllowed false, which disables the walk button for a last
        // known car position.
        updatePrimaryActionButton(markerModel, routePlannerState, message == null);
        updateActions(markerModel, routePlannerState, isRoutePlannerToValidDestination, message == null);
    }

    private void updateActions(
            final MADMarker markerModel,
            final RoutePlannerState routePlannerState,
            final boolean isRoutePlannerToValidDestination,
            final boolean canRoutePlan) {
        // Chevron markers outside route planner mode get no action row. Every other case rebuilds
        // it, and entries appear in the order they are added below.
        if (markerModel.getInitialType().equals(MarkerType.CHEVRON)
                && !routePlannerState.isRoutePlannerModeActive()) {
            mActionsLayout.setVisibility(GONE);
        } else {
            mActionsLayout.setVisibility(VISIBLE);

            // Display only one action: "Add Favorite" or "Remove Favorite"
            if (mMarkerActions.canDisplayAddFavoriteAction()) {
                addAction(BalloonAction.ADD_FAVORITE);
            } else if (mMarkerActions.canDisplayRemoveFavoriteAction()) {
                addAction(BalloonAction.REMOVE_FAVORITE);
            }

            if (mMarkerActions.canDisplayRenameFavoriteAction()) {
                addAction(BalloonAction.EDIT_FAVORITE);
            }

            // Nav cloud destinations offer clearing the destination and, when not already routing
            // to a valid destination, a pedestrian route. Other markers offer sending to a device,
            // except for the last known car position.
            if (mMarkerActions.isNavCloudDestination()) {
                addAction(BalloonAction.CLEAR_DESTINATION);

                if (mMarkerActions.canPlanPedestrianRoute() && !isRoutePlannerToValidDestination) {
                    if (canRoutePlan) {
                        addAction(BalloonAction.PLAN_PEDESTRIAN_ROUTE);
                    } else {
                        // Shown but disabled: addAction with false sets no click listener, so this
                        // entry never reaches mListener.
                        addAction(BalloonAction.PLAN_PEDESTRIAN_ROUTE_DISABLED, canRoutePlan);
                    }
                }

            } else {
                if (!markerModel.getInitialType().equals(MarkerType.LAST_KNOWN_CAR_POSITION)) {
                    addAction(BalloonAction.SEND_TO_DEVICE);
                }
            }

            // Route Planner Actions
            if (routePlannerState.isRoutePlannerModeActive()) {
                // Setting the route start is offered only below 30 hard stops, the same limit
                // setButtonVisibility uses for the primary button. At 30 stops neither is offered.
                if (mMarkerActions.canDisplayAddSetRouteStartAction()
                        && routePlannerState.getNumberOfRouteHardStops() < 30) {
                    addAction(BalloonAction.SET_AS_ROUTE_START);
                }
            }

            // Planned Route Actions
            if (!routePlannerState.isRoutePlannerModeActive()) {
                // A stop already on the route can only be removed. Otherwise, whether add-to-route
                // appears depends on MADMarkerActions.
                if (mMarkerActions.isPartOfTheRoute()) {
                    addAction(BalloonAction.REMOVE_STOP_FROM_ROUTE);
                } else if (mMarkerActions.canDisplayAddTheAddToRouteAction()) {
                    addAction(BalloonAction.ADD_TO_ROUTE);
                }
            }
        }

        // Last Known Car Position
        if (mMarkerActions.canDisplaySaveParkingLocation()) {
            // This runs after the branch above, so the save-parking entry appears and makes the
            // row visible even when the chevron case hid it.
            mActionsLayout.setVisibility(VISIBLE);
            addAction(BalloonAction.ADD_LAST_KNOWN_CAR_POSITION);
        }
    }

    private void initActionsView(final MADMarker markerModel,
            final RoutePlannerState routePlannerState) {

        mTrafficView.setVisibility(GONE);
        mMarkerView.setVisibility(VISIBLE);

        // updateActions only appends, so the previous marker's entries must be removed here or
        // they would remain in the row.
        mActionsLayout.removeAllViewsInLayout();
        mActionsLayout.invalidate();

        mMarkerModel = markerModel;
        // Reset so that setCoordinates may write the title again until setDisplayAddress runs for
        // this marker.
        mAddressIsSet = false;
        mMarkerActions.setRoutePlannerState(routePlannerState);
        mMarkerActions.updateMarker(markerModel);
    }

    private void updateAddress(final MADMarker markerModel) {

        // An empty address starts an asynchronous reverse geocode and returns at once. The title
        // and address lines keep their current text until the callback renders a result.
        if (TextUtils.isEmpty(mMarkerModel.getAddress())) {
            showAddressByCoordinates(markerModel);
        } else {
            updateAddressAndLocationIfNeeded();

            if (mMarkerModel.getPlainAddress() == null) {
                updateAddress(
                        mMarkerModel.getAddress()
                );
            } else if (mMarkerModel.getLocationInfo() == null) {
                // A marker that has a plain address but no location info gets one built from its
                // plain address. The favorite flag is set when the marker has a favorite name.
                mMarkerModel.setLocationInfo(
                        new LocationInfo(mMarkerModel.getFavoriteName(),
                                mMarkerModel.getPlainAddress(),
                                (mMarkerModel.getFavoriteName() != null),
                                mMarkerModel.getCoordinates())
                        );
            }

            // Renders the address stored on the marker, which updateAddress(String) may have
            // rewritten into its standard or favorite form.
            setDisplayAddress(mMarkerModel.getAddress());
        }
    }

    private void updateErrorMessage(final String message) {
        if (message != null) {
            addErrorMessage(message);
        } else {
            removeErrorMessage();
        }
    }

    private void addErrorMessage(final String message) {
        mErrorMessage.setText(message);
        mErrorMessage.setVisibility(VISIBLE);
    }

    private void removeErrorMessage() {
        mErrorMessage.setVisibility(GONE);
    }

    private void showAddressByCoordinates(
            final MADMarker markerModel) {
        // The callback may arrive after another marker is shown, and the identity check against
        // mMarkerModel drops such results. A non-empty result without a freeform address changes
        // nothing, while an empty or null result falls back to printing the coordinates.
        ReverseGeocoder.reverseGeocode(MADCoordinatesMapper.toLBSCoordinates(markerModel.getCoordinates()),
                null,

                (final Vector<ReverseGeocodeData> reverseGeocodeData,
                        final Object userData) -> {
                    if (markerModel != mMarkerModel) {
                        return;
                    }
                    if (reverseGeocodeData != null &&
                            !reverseGeocodeData.isEmpty()) {
                        final ReverseGeocodeData addressData = reverseGeocodeData.get(0);
                        if (addressData.freeformAddress != null) {
                            updateAddress(addressData);
                            setDisplayAddress(mMarkerModel.getAddress());
                        }
                    } else {
                        setCoordinates(mMarkerModel.getCoordinates());
                    }
                },
                null);
    }

    private void updatePrimaryActionButton(final MADMarker markerModel,
            final RoutePlannerState routePlannerState,
            final boolean isRouteAllowed) {

        // Visibility is set first, from the hard stop count. updateRouteActionButton leaves
        // visibility alone, so only the last-known-car case during an active route changes it
        // below.
        setButtonVisibility(routePlannerState);

        if (routePlannerState.isRoutePlannerModeActive()) {

            if (markerModel.getInitialType().equals(MarkerType.LAST_KNOWN_CAR_POSITION)) {
                if (routePlannerState.hasActiveRoute()) {
                    mRouteActionButton.setVisibility(INVISIBLE);
                } else {
                    updateButtonWhenLastKnownCarMarker(markerModel, isRouteAllowed);
                }
            } else if (mMarkerActions.isPartOfTheRoute()) {
                updateButtonWhenMarkerOnRoute();
            } else {
                // More than one hard stop picks the add-to-route caption; for example, 2 stops do,
                // while 0 or 1 show the plain route caption. The action sent is ADD_TO_ROUTE
                // either way.
                final boolean routeHasStops =
                        routePlannerState.getNumberOfRouteHardStops() > 1;
                updateButtonWhenMarkerOffRoute(routeHasStops);
            }

        } else {

            if (markerModel.getInitialType().equals(MarkerType.CHEVRON)) {
                updateButtonWhenChevronMarker();
            } else if (markerModel.getInitialType().equals(MarkerType.LAST_KNOWN_CAR_POSITION)) {
                // Do not allow routing from last known car position (only allow walking)
                updateButtonWhenLastKnownCarMarker(markerModel, isRouteAllowed);
            } else {
                updateButtonWhenNewMarker();
            }
        }
    }

    private void setButtonVisibility(final RoutePlannerState routePlannerState) {
        // For example, 29 hard stops keep the button visible and 30 hide it. INVISIBLE keeps the
        // button's space in the layout.
        final boolean showButton = routePlannerState.getNumberOfRouteHardStops() < 30;
        mRouteActionButton.setVisibility(showButton ? VISIBLE : INVISIBLE);
    }

    private void updateButtonWhenNewMarker() {
        // Enabled only when MADMarkerActions allows planning a route to this marker.
        final boolean buttonEnabled = mMarkerActions.canDisplayAddPlanRouteAction();
        final int buttonBackground = R.drawable.tt_primary_button;
        final int caption = R.string.tt_trafficviever_popup_action_route;
        updateRouteActionButton(buttonEnabled,
                buttonBackground, caption, BalloonAction.PLAN_ROUTE);
    }

    private void updateButtonWhenChevronMarker() {
        final boolean buttonEnabled = true;
        final int buttonBackground = R.drawable.tt_primary_button;
        final int caption = R.string.tt_trafficviewer_popup_action_add;
        updateRouteActionButton(buttonEnabled,
                buttonBackground, caption, BalloonAction.ADD_FAVORITE);
    }

    private void updateButtonWhenLastKnownCarMarker(final MADMarker markerModel, final boolean isRouteAllowed) {
        // Walking is the only route offered for this marker type. The button is disabled when the
        // caller passed an error message.
        final boolean buttonEnabled = isRouteAllowed;
        final int buttonBackground = R.drawable.tt_primary_button;
        final int caption = R.string.tt_trafficviewer_popup_action_walk;
        updateRouteActionButton(buttonEnabled,
                buttonBackground, caption, BalloonAction.PLAN_PEDESTRIAN_ROUTE);
    }

    private void updateButtonWhenMarkerOffRoute(final boolean hasPlannedRoute) {
        final boolean buttonEnabled = true;
        final int buttonBackground = R.drawable.tt_primary_button;
        final int caption = hasPlannedRoute
                ? R.string.tt_trafficviewer_popup_action_add_to_route
                : R.string.tt_trafficviever_popup_action_route;
        updateRouteActionButton(buttonEnabled,
                buttonBackground, caption, BalloonAction.ADD_TO_ROUTE);
    }

    private void updateButtonWhenMarkerOnRoute() {
        final boolean buttonEnabled = true;
        final int buttonBackground = R.drawable.tt_secondary_button;
        final int caption = R.string.tt_trafficviewer_popup_action_remove_from_route;
        updateRouteActionButton(buttonEnabled,
                buttonBackground, caption, BalloonAction.REMOVE_STOP_FROM_ROUTE);
    }

    /**
     * Sets the enabled state, background and caption, and replaces any earlier click listener, so
     * a click sends only this action. The listener is checked for null at click time.
     */
    private void updateRouteActionButton(
            final boolean isEnabled,
            final int buttonBackground,
            final int buttonCaption,
            final BalloonAction balloonAction) {
        mRouteActionButton.setEnabled(isEnabled);
        mRouteActionButton.setBackgroundResource(buttonBackground);
        mRouteActionButton.setText(
                this.getResources().getString(buttonCaption));

        mRouteActionButton.setOnClickListener(
                (final View view) -> {
                    if (mListener != null) {
                        mListener.onMarkerActionClicked(balloonAction, mMarkerModel);
                    }
                });
    }

    /**
     * Fills in the marker's plain address and location info when they are missing. With no plain
     * address, the full address goes through updateAddress(String); otherwise location info is
     * built from the possible route address.
     */
    private void updateAddressAndLocationIfNeeded() {
        if (mMarkerModel.getPlainAddress() == null) {
            updateAddress(
                    mMarkerModel.getAddress()
            );
        } else if (mMarkerModel.getLocationInfo() == null) {
            mMarkerModel.setLocationInfo(
                    new LocationInfo(mMarkerModel.getFavoriteName(),
                            mMarkerModel.getPossibleRouteAddress(),
                            (mMarkerModel.getFavoriteName() != null), mMarkerModel.getCoordinates())
                    );
        }
    }

    /**
     * Creates the entry for the action and appends it to the row; disabled entries get no click
     * listener. Enabled entries call mListener directly when clicked, so a listener is expected to
     * be set by then.
     */
    private void addAction(final BalloonAction action, final boolean isEnabled) {
        final View view= action.getView(getContext(), isEnabled);
        view.setEnabled(isEnabled);
        if (isEnabled)
        {
            view.setOnClickListener((v)->mListener.onMarkerActionClicked(action, mMarkerModel));
        }
        mActionsLayout.addView(view);
    }

    private void addAction(final BalloonAction action) {
        addAction(action, true);
    }

    private void updateAddress(final String address) {
        // The raw string is stored as the plain address before the display address is rewritten.
        // Later passes then see a plain address and skip this parsing.
        mMarkerModel.setPlainAddress(address);

        final String favoriteName = mMarkerModel.getFavoriteName();
        final String standardAddress = Address.getStandardAddress(address);
        // The favorite name is shown only for favorite-like marker types that actually carry a
        // name. Otherwise the standard address is shown and the location info is marked as not a
        // favorite.
        if (shouldShowMarkerName() && favoriteName != null) {
            mMarkerModel.setAddress(
                    Address.getStandardAddressForFavorite(address, favoriteName)
                    );
            mMarkerModel.setLocationInfo(
                    new LocationInfo(favoriteName, mMarkerModel.getPossibleRouteAddress(),
                        true, mMarkerModel.getCoordinates())
                    );
        } else {

            mMarkerModel.setAddress(standardAddress);
            mMarkerModel.setLocationInfo(
                    new LocationInfo(null, mMarkerModel.getPossibleRouteAddress(),
                        false, mMarkerModel.getCoordinates())
                    );
        }
    }

    private void setDisplayAddress(final String address) {

        mAddressTitle.setVisibility(GONE);
        mAddressLine1.setVisibility(GONE);
        mAddressLine2.setVisibility(GONE);
        mAddressLine3.setVisibility(GONE);

        final List<String> parts = new ArrayList<String>(
                Arrays.asList(
                        COMPILE.split(address)));
        // Each remove call drops only the first matching entry, such as the empty string left by a
        // leading <br>.
        parts.remove("");
        parts.remove(null);

        final Iterator<String> partsIterator = parts.iterator();
        if (partsIterator.hasNext()) {
            fillAddressTextLine(mAddressTitle, partsIterator.next());
        }
        if (partsIterator.hasNext()) {
            fillAddressTextLine(mAddressLine1, partsIterator.next());
        }
        if (partsIterator.hasNext()) {
            fillAddressTextLine(mAddressLine2, partsIterator.next());
        }
        if (partsIterator.hasNext()) {
            fillAddressTextLine(mAddressLine3, partsIterator.next());
        }
        // From here on, setCoordinates no longer overwrites the title for this marker.
        mAddressIsSet = true;

    }

    private void fillAddressTextLine(final TextView textView, final String text) {
        // Each part is parsed as HTML, so markup inside it is rendered rather than shown as text.
        textView.setText(Html.fromHtml(text));
        textView.setVisibility(VISIBLE);
    }

    public void setCoordinates(final MADCoordinates coordinates) {
        // Writes the title only while no address has been rendered. For example, latitude 52.5 and
        // longitude 4.9 format as 52.50000 and 4.90000, each followed by its degree suffix string.
        if (!mAddressIsSet) {
            final double latitude = coordinates.getLatitude();
            final double longitude = coordinates.getLongitude();
            final DecimalFormat decimalFormat =
                    new DecimalFormat("#.00000");
            mAddressTitle.setText(
                    decimalFormat.format(
                            latitude) + getContext().getString(
                                    R.string.tt_trafficviever_popup_degree_north)
                            + ", "
                            + decimalFormat.format(
                                    longitude) + getContext().getString(
                                            R.string.tt_trafficviever_popup_degree_east));
            mAddressTitle.setVisibility(VISIBLE);
        }
    }

    private void updateAddress(
            final ReverseGeocodeData reverseGeocodeData) {
        if (reverseGeocodeData != null &&
                reverseGeocodeData.freeformAddress != null) {
            updateAddress(reverseGeocodeData.freeformAddress);
        }
    }

    /// Shows name only when
    /// * marker has one of the following types
    ///   - FAVORITE,
    ///   - HOME,
    ///   - WORK,
    ///   - CONTACT
    ///   - IMPORTED
    /// @return true if marker name should be displayed, false otherwise
    protected boolean shouldShowMarkerName() {
        return mMarkerModel.hasType(MarkerType.FAVORITE) || mMarkerModel
                .hasType(MarkerType.HOME)
                || mMarkerModel.hasType(MarkerType.WORK) || mMarkerModel
                        .hasType(MarkerType.CONTACT) || mMarkerModel
                                .hasType(MarkerType.IMPORTED);
    }

    public void showTrafficView(final View trafficView) {
        // Swaps to the traffic pane and replaces its content with the given view. The panel slides
        // in only if it is not already shown.
        mMarkerView.setVisibility(GONE);
        mTrafficView.setVisibility(VISIBLE);

        mTrafficView.removeAllViewsInLayout();
        mTrafficView.addView(trafficView);

        if (!isShown()) {
            changeVisibilityWithAnimation(true);
        }
    }

    public void showView() {
        changeVisibilityWithAnimation(true);
    }

    public void closeView() {
        changeVisibilityWithAnimation(false);
    }

    private void changeVisibilityWithAnimation(final boolean isShowing) {
        // Showing waits 300 ms, then slides from the current offset to 0 with deceleration. Hiding
        // starts at once and slides down by the view's height with acceleration. Each call sets a
        // new listener, replacing the previous one.
        animate()
            .setDuration(VIEW_ANIMATION_DURATION)
            .setStartDelay(isShowing ? 300L : 0L)
            .translationY(isShowing ? 0 : getHeight())
            .setInterpolator(isShowing ? new DecelerateInterpolator() : new AccelerateInterpolator())
            .setListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animation) {
                            // Made visible before the slide in starts. Made unclickable as soon as
                            // the slide out starts, so the panel takes no taps while leaving.
                            if (isShowing) {
                                setVisibility(VISIBLE);
                            } else {
                                setClickable(false);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(final Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            clearAnimation();
                            // The panel becomes clickable only once fully shown. A hidden panel
                            // ends GONE, so it takes no layout space.
                            if (isShowing) {
                                setClickable(true);
                            } else {
                                setVisibility(GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(final Animator animator) {
                        }
                    }).start();
    }

    @Override
    public void handleReverseGeocode(
            final Vector<ReverseGeocodeData> reverseGeocodeData,
            final Object userData) {
        if (!reverseGeocodeData.isEmpty()) {

            final ReverseGeocodeData addressData = reverseGeocodeData.get(0);
            if (addressData != null) {
                // Only the first result is used. The possible route address is set before
                // updateAddress, because updateAddress(String) builds the location info from it;
                // the rewritten address then goes to MADMarkerActions.
                updatePossibleRouteAddress(addressData);
                updateAddress(addressData);
                mMarkerActions.updateFavoriteAddress(mMarkerModel.getAddress());
            }
        } else {
            // With no results the coordinates are shown instead, subject to the mAddressIsSet
            // check in setCoordinates.
            setCoordinates(mMarkerModel.getCoordinates());
        }
    }

    private void updatePossibleRouteAddress(final ReverseGeocodeData addressData) {
        // An existing value is kept. Otherwise the freeform address is used, or one is assembled
        // from parts: street Main St, building 1, postal code 1000, municipality Town and country
        // code XYZ give "Main St 1,1000 Town,XYZ". Null parts become empty strings before
        // trimming, and a null country code is skipped by the joiner.
        if (mMarkerModel.getPossibleRouteAddress() == null) {
            if (!TextUtils.isEmpty(addressData.freeformAddress)) {
                mMarkerModel.setPossibleRouteAddress(addressData.freeformAddress);
            } else {
                final String streetNumber = ((addressData.street == null) ? ""
                        : addressData.street) + ' '
                        + ((addressData.buildingNumber == null) ? ""
                                : addressData.buildingNumber);
                final String zip = ((addressData.postalCode == null) ? "" : addressData.postalCode)
                        + ' '
                        + ((addressData.municipality == null) ? "" : addressData.municipality);

                final Joiner join = Joiner.on(",").skipNulls();
                mMarkerModel.setPossibleRouteAddress(
                        join.join(
                                streetNumber.trim(),
                                zip.trim(),
                                addressData.countryCodeISO3));
            }
        }
    }
}
