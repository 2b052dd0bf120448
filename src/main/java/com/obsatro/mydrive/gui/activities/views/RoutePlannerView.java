/*
 * Binds the route planner screen's widgets to a presenter. Every click, touch and checkbox change
 * is forwarded to the UserActions set through setUserActions, and navigation goes through the
 * ParentViewActions passed in. The stop list is shared with two adapters: an expanded one that
 * supports drag-and-drop and a contracted summary, and the RecyclerView swaps between them. The
 * index of the stop field the user tapped is remembered, so that a search result can later be
 * broadcast as a waypoint for that slot. setUserActions must be called before any forwarded click,
 * because most listeners use mUserActions without a null check.
 */
package com.obsatro.mydrive.gui.activities.views;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.models.gor.LocationInfo;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.gui.activities.recyclerview.RoutePlannerContractedStopsListAdapter;
import com.obsatro.mydrive.gui.activities.recyclerview.RoutePlannerExpandedStopsListAdapter;
import com.obsatro.mydrive.gui.activities.recyclerview.SearchBoxItem;
import com.obsatro.mydrive.gui.activities.recyclerview.helper.MoveItemTouchHelperCallback;
import com.obsatro.mydrive.gui.presenters.RoutePlannerContract;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This class handles the presentation logic.
 */

@ParametersAreNonnullByDefault
public class RoutePlannerView implements RoutePlannerContract.ViewActions {

    /**
     * 255 is full opacity and 100 is about 39% (100/255); the pair marks the selected intensity
     * option and the enabled state of the send-to-device icon.
     */
    private static final int ACTIVE_ICON_OPACITY = 255;
    private static final int INACTIVE_ICON_OPACITY = 100;
    private static final String TAG = "RoutePlannerView";
    // Context Variables
    private final Context mContext;
    /**
     * The same list instance is given to both adapters in the constructor, so the row index used
     * here matches the adapter position; index 0 is the origin and the last index is the
     * destination.
     */
    private final List<SearchBoxItem> mSearchBoxItemList;
    // Route planner containers
    private final ConstraintLayout mRoutePlannerMainContentLayout;
    /**
     * Shows either the expanded or the contracted adapter; the update methods that call
     * getAdapter() therefore notify whichever one is attached at the time.
     */
    private final RecyclerView mRouteStopsListView;
    // Adapters
    private final RoutePlannerExpandedStopsListAdapter mRoutePlannerExpandedStopsListAdapter;
    private final RoutePlannerContractedStopsListAdapter mRoutePlannerContractedStopsListAdapter;
    /**
     * Drag-and-drop is turned on and off through this callback's long-press flag rather than by
     * detaching the ItemTouchHelper.
     */
    private final MoveItemTouchHelperCallback mMoveExpandedStopsListItemCallback;
    private final ImageView mSwapButton;
    private final ImageView mAddRouteStopButton;
    private final Button mSendToDeviceButton;
    /**
     * One Drawable instance is shown by both send buttons, so changing its alpha for one button
     * changes the icon on both.
     */
    private final Drawable mSendToDeviceIcon;
    private final Button mSendDestinationStopsToDeviceButton;
    private final TextView mRoundTripTextView;
    private final CheckBox mRoundTripCheckBox;
    private final ImageView mWindingnessRouteOptions;
    private final ImageView mHillinessRouteOptions;
    private final ImageView mRouteOptions;
    private final LinearLayout mWindingnessRouteOptionsBubble;
    private final ImageView mLowWindingnessOption;
    private final ImageView mNormalWindingnessOption;
    private final ImageView mHighWindingnessOption;
    private final LinearLayout mHillinessRouteOptionsBubble;
    private final ImageView mLowHillinessOption;
    private final ImageView mNormalHillinessOption;
    private final ImageView mHighHillinessOption;
    private final RelativeLayout mSendDestinationStopsToDeviceLine;
    // Analytics
    public AnalyticsManager mAnalyticsManager;
    // Callbacks
    RoutePlannerContract.UserActions mUserActions;
    /**
     * Still null while the constructor runs, so the expanded adapter receives null there;
     * setRoutePlanStopsRearrangedCallback supplies the real callback to the adapter later.
     */
    RoutePlannerContract.RoutePlanStopsRearrangedCallback mRoutePlanStopsRearrangedCallback;
    // Parent View
    private RoutePlannerContract.ParentViewActions mParentViewActions;
    // State related fields
    // Contains the info of which stop field was selected as the user navigated to the search.
    private int mRoutePlannerStopFieldSelected = 0;
    /**
     * Text of the search box the user last tapped; showSearchResult compares it with the returned
     * phrase to decide whether to send a stop-changed analytics event.
     */
    private String mAddress;

    /**
     * Handles taps on a stop's search box: on finger-up it records the box text and its index,
     * then opens the search screen, sometimes pre-filled with that text as the search phrase.
     */
    private final View.OnTouchListener mOnSearchBoxTouchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_UP && v instanceof TextView) {
            mAddress = ((TextView) v).getText().toString();
            Bundle bundle = new Bundle();
            // The adapters must tag each search box with its Integer row index; any other tag type
            // makes this cast fail.
            mRoutePlannerStopFieldSelected = (Integer) v.getTag();

            // Origin row: the current text is used as the phrase only when the origin is not the
            // current location.
            if(mRoutePlannerStopFieldSelected == 0) {
                if(!mUserActions.isOriginCurrentLocation()) {
                    bundle.putString("search_bar_phrase", mAddress);
                }
                mParentViewActions.goToSearchScreen(bundle);
            } else if (mRoutePlannerStopFieldSelected != getRouteStopsSize() - 1) {
                // Middle row, for example index 1 of 3 stops: the phrase is passed only when both
                // the destination current-location check and the destination loading-address check
                // return false.
                if(!mUserActions.isDestinationCurrentLocation() && !mUserActions.isDestinationLoadingAddress()) {
                    bundle.putString("search_bar_phrase", mAddress);
                }
                mParentViewActions.goToSearchScreen(bundle);
            } else { //Destination. Always pass the current address as search phrase.
                bundle.putString("search_bar_phrase", mAddress);
                mParentViewActions.goToSearchScreen(bundle);
            }
        }
        // Returning false leaves the touch unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    };

    public RoutePlannerView(final RoutePlannerContract.ParentViewActions parentViewActions,
            final List<SearchBoxItem> searchBoxItemList, final LinearLayout rootView,
            View.OnClickListener onClickListener, AnalyticsManager analyticsManager) {
        //Contract
        mParentViewActions = parentViewActions;
        mSearchBoxItemList = searchBoxItemList;
        mAnalyticsManager = analyticsManager;

        //Context
        mContext = rootView.getContext();

        mRoutePlannerMainContentLayout = rootView.findViewById(R.id.cl_route_planner);
        // Tapping the empty content area closes any open windingness or hilliness bubble.
        mRoutePlannerMainContentLayout.setOnClickListener(v-> mUserActions.hideThrillingRouteOptionBubbles());

        //Buttons
        ImageView backButton = rootView.findViewById(R.id.iv_back_icon);
        backButton.setOnClickListener(onClickListener);
        //Adapters and item callbacks
        mRouteStopsListView = rootView.findViewById(R.id.rv_route_stops);
        mRouteStopsListView.setLayoutManager(new LinearLayoutManager(mContext));
        // Both adapters share the delete and current-location handlers; the delete handler reads
        // the row index from the clicked view's tag.
        mRoutePlannerExpandedStopsListAdapter = new RoutePlannerExpandedStopsListAdapter(searchBoxItemList,
                mOnSearchBoxTouchListener, (View v) -> mUserActions.clickOnCurrentLocation(),
                (View v) -> mUserActions.onDeleteStopClicked((int) v.getTag()),
                mRoutePlanStopsRearrangedCallback);
        // Unlike the expanded adapter, the contracted one also gets a handler for taps on the
        // stops summary.
        mRoutePlannerContractedStopsListAdapter = new RoutePlannerContractedStopsListAdapter(searchBoxItemList,
                mOnSearchBoxTouchListener, (View v) -> mUserActions.clickOnCurrentLocation(),
                (View v) -> mUserActions.onDeleteStopClicked((int) v.getTag()),
                (View v) -> mUserActions.clickOnContractedStopsSummary());
        // The screen starts in the expanded state; contractRoutePlannerStops later swaps in the
        // contracted adapter.
        mRouteStopsListView.setAdapter(mRoutePlannerExpandedStopsListAdapter);
        //Drag/drop handling
        mMoveExpandedStopsListItemCallback =
                new MoveItemTouchHelperCallback(mRoutePlannerExpandedStopsListAdapter);
        // Attached once; because the callback wraps the expanded adapter, moves act on the
        // expanded list even while the contracted adapter is shown, and enableDragAndDrop(false)
        // guards that state.
        ItemTouchHelper touchHelper = new ItemTouchHelper(mMoveExpandedStopsListItemCallback);
        touchHelper.attachToRecyclerView(mRouteStopsListView);

        // RoutePlanner Top Buttons
        mSwapButton = rootView.findViewById(R.id.iv_actionbar_swap_route);
        mSwapButton.setOnClickListener(v -> mUserActions.swapOriginAndDestination());
        mAddRouteStopButton = rootView.findViewById(R.id.iv_actionbar_add_stop);
        mAddRouteStopButton.setOnClickListener(v -> mUserActions.onAddStopSearchBoxButtonClicked());

        mSendToDeviceButton = rootView.findViewById(R.id.bt_send_to_device);
        mSendToDeviceButton.setOnClickListener(v -> mUserActions.sendRouteToDevice());
        mSendToDeviceIcon = ContextCompat.getDrawable(mContext, R.drawable.send_to_device_button);
        // The icon starts dimmed until an update method reports that sending is enabled.
        mSendToDeviceIcon.setAlpha(INACTIVE_ICON_OPACITY);
        mSendToDeviceButton.setCompoundDrawablesWithIntrinsicBounds(mSendToDeviceIcon, null, null, null);

        mSendDestinationStopsToDeviceButton = rootView.findViewById(R.id.bt_send_destination_stops_to_device);
        mSendDestinationStopsToDeviceButton.setOnClickListener(v -> mUserActions.sendRouteToDevice());
        mSendDestinationStopsToDeviceButton.setCompoundDrawablesWithIntrinsicBounds(mSendToDeviceIcon, null, null, null);

        mRoundTripTextView = rootView.findViewById(R.id.tv_rt_title);
        mRoundTripTextView.setText(R.string.tt_route_planner_round_trip);

        mRoundTripCheckBox = rootView.findViewById(R.id.cb_rt_roundtrip);
        // Checks for null because the listener can fire before setUserActions is called.
        // setChecked in updateOptionsVehicle and updateRouteRoundTripButtonState also triggers it
        // whenever the state actually changes.
        mRoundTripCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mUserActions != null) {
                mUserActions.onRoundTripStateChanged(isChecked);
            }
        });

        mWindingnessRouteOptions = rootView.findViewById(R.id.iv_windingness_route_options);
        mWindingnessRouteOptions.setOnClickListener(v -> mUserActions.onWindingnessRouteOptionsClicked());
        mHillinessRouteOptions = rootView.findViewById(R.id.iv_hilliness_route_options);
        mHillinessRouteOptions.setOnClickListener(v -> mUserActions.onHillinessRouteOptionsClicked());
        mRouteOptions = rootView.findViewById(R.id.iv_actionbar_route_options);
        mRouteOptions.setOnClickListener(v -> mUserActions.onRouteOptionsClicked());

        final int smallItemAnimationDuration = mContext.getResources().getInteger(
                R.integer.tt_quick_animation_small_items_duration_in_ms);

        // Animates the bubbles appearing and disappearing inside the options frame.
        LayoutTransition routeOptionsLayoutTransition = new LayoutTransition();
        routeOptionsLayoutTransition.setDuration(smallItemAnimationDuration);
        // With both delays equal to the duration, a bubble appears and the remaining children
        // shift only after a full animation step has finished.
        routeOptionsLayoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, smallItemAnimationDuration);
        routeOptionsLayoutTransition.setStartDelay(LayoutTransition.APPEARING, smallItemAnimationDuration);
        FrameLayout routeOptionsFrameLayout = rootView.findViewById(R.id.fl_thrilling_options_bubbles);
        routeOptionsFrameLayout.setLayoutTransition(routeOptionsLayoutTransition);

        mWindingnessRouteOptionsBubble = rootView.findViewById(R.id.ll_windingness_options_bubble);
        mLowWindingnessOption = mWindingnessRouteOptionsBubble.findViewById(R.id.iv_low_windingness_option_bubble);
        mLowWindingnessOption.setOnClickListener(v -> mUserActions.onLowWindingnessOptionClicked());
        mNormalWindingnessOption = mWindingnessRouteOptionsBubble.findViewById(R.id.iv_normal_windingness_option_bubble);
        mNormalWindingnessOption.setOnClickListener(v -> mUserActions.onNormalWindingnessOptionClicked());
        mHighWindingnessOption = mWindingnessRouteOptionsBubble.findViewById(R.id.iv_high_windingness_option_bubble);
        mHighWindingnessOption.setOnClickListener(v -> mUserActions.onHighWindingnessOptionClicked());

        mHillinessRouteOptionsBubble = rootView.findViewById(R.id.ll_hilliness_options_bubble);
        mLowHillinessOption = mHillinessRouteOptionsBubble.findViewById(R.id.iv_low_hilliness_option_bubble);
        mLowHillinessOption.setOnClickListener(v -> mUserActions.onLowHillinessOptionClicked());
        mNormalHillinessOption = mHillinessRouteOptionsBubble.findViewById(R.id.iv_normal_hilliness_option_bubble);
        mNormalHillinessOption.setOnClickListener(v -> mUserActions.onNormalHillinessOptionClicked());
        mHighHillinessOption = mHillinessRouteOptionsBubble.findViewById(R.id.iv_high_hilliness_option_bubble);
        mHighHillinessOption.setOnClickListener(v -> mUserActions.onHighHillinessOptionClicked());

        mSendDestinationStopsToDeviceLine = rootView.findViewById(R.id.rl_send_destination_stops_to_device);
    }

    @Override
    public int getRouteStopsSize(){
        return mSearchBoxItemList.size();
    }

    @Override
    public int getSelectedRoutePlannerStopField() {
        return mRoutePlannerStopFieldSelected;
    }

    @Override
    public void setSelectedRoutePlannerStopField(final int selected) {
        mRoutePlannerStopFieldSelected = selected;
    }

    /**
     * Must be set before the user can click anything; only the round-trip listener tolerates a
     * null value.
     */
    public void setUserActions(RoutePlannerContract.UserActions actions) {
        mUserActions = actions;
    }

    /**
     * Stores the callback and also passes it to the expanded adapter, because the adapter was
     * built with the still-null field.
     */
    public void setRoutePlanStopsRearrangedCallback(RoutePlannerContract.RoutePlanStopsRearrangedCallback routePlanStopsRearrangedCallback) {
        mRoutePlanStopsRearrangedCallback = routePlanStopsRearrangedCallback;
        mRoutePlannerExpandedStopsListAdapter.setOnItemMovedCallback(routePlanStopsRearrangedCallback);
    }

    @Override
    public void enableTouchListeners() {
        // Enabling and disabling both just rebind every row of the attached adapter, so the rows
        // rebuild their listeners from whatever state the adapter reads.
        updateTouchListeners();
    }

    @Override
    public void disableTouchListeners() {
        updateTouchListeners();
    }

    @Override
    public void updateRoutePlannerStopCurrentLocationButton(int stopIndex) {
        // Rebinds only the given row of the attached adapter; the index must be valid for that
        // adapter.
        mRouteStopsListView.getAdapter().notifyItemChanged(stopIndex);
    }

    @Override
    public void updateRoutePlannerDeleteButton(int stopIndex) {
        mRouteStopsListView.getAdapter().notifyItemChanged(stopIndex);
    }

    @Override
    public void updateAllRoutePlannerSearchBoxes() {
        mRouteStopsListView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showRouteCalculationErrorMessage() {
        showErrorDialog(mContext.getString(R.string.tt_route_planner_routing_error_popup), null);
    }

    @Override
    public void showImpossibleRouteErrorMessage() {
        showErrorDialog(mContext.getString(R.string.tt_mobile_error16), null);
    }

    /**
     * Shows a message with an OK button; a null listener just lets OK close the dialog.
     */
    private void showErrorDialog(String text, DialogInterface.OnClickListener onClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(text)
                .setPositiveButton(R.string.tt_mobile_alert_dialog_button_ok, onClickListener);
        builder.create().show();
    }

    @Override
    public void expandRoutePlannerStops() {
        // Passing false to swapAdapter keeps the current row views instead of removing and
        // recycling them; the full refresh afterwards rebinds every row for the new adapter.
        mRouteStopsListView.swapAdapter(mRoutePlannerExpandedStopsListAdapter, false);
        enableDragAndDrop(true);
        mParentViewActions.onRoutePlannerStopsExpanded(true);
        updateAllRoutePlannerSearchBoxes();
    }

    @Override
    public void contractRoutePlannerStops() {
        enableDragAndDrop(false);
        // The parent layout's transition is removed during the swap so the size change does not
        // animate, then restored in a posted runnable that runs after the current layout pass.
        final LayoutTransition layoutTransition = mRoutePlannerMainContentLayout.getLayoutTransition();
        mRoutePlannerMainContentLayout.setLayoutTransition(null);
        mRoutePlannerMainContentLayout.post(() -> mRoutePlannerMainContentLayout.setLayoutTransition(layoutTransition));
        // Drag-and-drop is disabled first, so no long-press move can begin on the summary rows.
        mRouteStopsListView.swapAdapter(mRoutePlannerContractedStopsListAdapter, false);
        mParentViewActions.onRoutePlannerStopsExpanded(false);
        updateAllRoutePlannerSearchBoxes();
    }

    @Override
    public void enableDragAndDrop(final boolean enabled) {
        // When false, long presses no longer start a move; the touch helper stays attached.
        mMoveExpandedStopsListItemCallback.setLongPressEnabled(enabled);
    }

    @Override
    public void showRouteOptions() { mParentViewActions.goToRouteOptionsScreen(); }

    @Override
    public void updateOptionsVehicle(RouteOptionsModel routeOptionsModel) {
        // Vehicle types are checked in a fixed order, and the car icon is the fallback when no
        // type matches.
        if (routeOptionsModel.isCar()) {
            mRouteOptions.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_route_options_car));
        } else if (routeOptionsModel.isMotorbike()) {
            mRouteOptions.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_route_options_bike));
        } else if (routeOptionsModel.isTruck()) {
            mRouteOptions.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_route_options_truck));
        } else if (routeOptionsModel.isCamper()) {
            mRouteOptions.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_route_options_camper));
        } else {
            mRouteOptions.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_route_options_car));
        }
        // Also fires the round-trip listener if the stored value differs from the checkbox.
        mRoundTripCheckBox.setChecked(routeOptionsModel.isRoundTripEnabled());
    }

    @Override
    public void showThrillingRouteOptions(boolean show) {
        mWindingnessRouteOptions.setVisibility(show ? View.VISIBLE : View.GONE);
        mHillinessRouteOptions.setVisibility(show ? View.VISIBLE : View.GONE);
        mSendDestinationStopsToDeviceLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showWindingnessRouteOptionsBubble(boolean show) {
        mWindingnessRouteOptionsBubble.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showHillinessRouteOptionsBubble(boolean show) {
        mHillinessRouteOptionsBubble.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setWindingnessRouteOptionIcon(RouteOptionsModel.Intensity intensity) {
        final int icon;
        boolean isLowWindinessOptionActive = false;
        boolean isNormalWindinessOptionActive = false;
        boolean isHighWindinessOptionActive = false;
        // Exactly one of LOW, NORMAL or HIGH is marked active; it sets the toolbar icon and full
        // opacity on its option, and the other two options are dimmed to 100.
        switch (intensity) {
            case LOW:
                isLowWindinessOptionActive = true;
                icon = R.drawable.ic_windiness_1;
                break;
            case NORMAL:
                isNormalWindinessOptionActive = true;
                icon = R.drawable.ic_windiness_2;
                break;
            case HIGH:
                isHighWindinessOptionActive = true;
                icon = R.drawable.ic_windiness_3;
                break;
            default:
                icon = 0;
                break;
        }
        // The toolbar icon shows the chosen level, while the three bubble options show which one
        // is active.
        mWindingnessRouteOptions.setImageDrawable(ContextCompat.getDrawable(mContext, icon));
        mLowWindingnessOption.setImageAlpha(isLowWindinessOptionActive ? ACTIVE_ICON_OPACITY : INACTIVE_ICON_OPACITY);
        mNormalWindingnessOption.setImageAlpha(isNormalWindinessOptionActive ? ACTIVE_ICON_OPACITY : INACTIVE_ICON_OPACITY);
        mHighWindingnessOption.setImageAlpha(isHighWindinessOptionActive ? ACTIVE_ICON_OPACITY : INACTIVE_ICON_OPACITY);
    }

    @Override
    public void setHillinessRouteOptionIcon(RouteOptionsModel.Intensity intensity) {
        final int icon;
        boolean isLowHillinessOptionActive = false;
        boolean isNormalHillinessOptionActive = false;
        boolean isHighHillinessOptionActive = false;
        // Same mapping as windingness: one active option at 255 and the others at 100, plus the
        // matching toolbar icon.
        switch (intensity) {
            case LOW:
                isLowHillinessOptionActive = true;
                icon = R.drawable.ic_hilliness_1;
                break;
            case NORMAL:
                isNormalHillinessOptionActive = true;
                icon = R.drawable.ic_hilliness_2;
                break;
            case HIGH:
                isHighHillinessOptionActive = true;
                icon = R.drawable.ic_hilliness_3;
                break;
            default:
                icon = 0;
                break;
        }
        mHillinessRouteOptions.setImageDrawable(ContextCompat.getDrawable(mContext, icon));
        mLowHillinessOption.setImageAlpha(isLowHillinessOptionActive ? ACTIVE_ICON_OPACITY : INACTIVE_ICON_OPACITY);
        mNormalHillinessOption.setImageAlpha(isNormalHillinessOptionActive ? ACTIVE_ICON_OPACITY : INACTIVE_ICON_OPACITY);
        mHighHillinessOption.setImageAlpha(isHighHillinessOptionActive ? ACTIVE_ICON_OPACITY : INACTIVE_ICON_OPACITY);
    }

    private void updateTouchListeners() {
        // Rebinds every row of whichever adapter is currently attached.
        mRouteStopsListView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the received value to the search field from which the user navigated to the search.
     * @param coordinates    The actual coordinates to be used.
     * @param searchPhrase   The string result in search bar.
     * @param locationTitle  The string actual title in search results.
     * @param isCurrentPosition The boolean that indicates if the search field is for current position
     */
    public void showSearchResult(MADCoordinates coordinates, String searchPhrase, String locationTitle,
            boolean isCurrentPosition) {
        // The waypoint's index is the field the user last tapped, or the slot chosen in
        // addStopPointFromSearchBar.
        GorWayPoint gorWayPoint = GorWayPoint.fromCoordinates(coordinates);
        gorWayPoint.setLocationInfo(new LocationInfo(locationTitle, searchPhrase, isCurrentPosition, coordinates));

        gorWayPoint.setIndex(mRoutePlannerStopFieldSelected);
        Intent intent = new Intent();
        intent.setAction("com.obsatro.mydrive.trafficviewer.gui.ADD_STOP_TO_ROUTE");
        // Marked as new when the slot is one past the end, such as index 3 with 3 stops, or when
        // the item at that slot is empty; the size check runs first so that get() is never called
        // out of range.
        intent.putExtra("com.obsatro.mydrive.EXTRA_IS_NEW", mSearchBoxItemList.size() == mRoutePlannerStopFieldSelected
                || mSearchBoxItemList.get(mRoutePlannerStopFieldSelected).isEmpty());
        intent.putExtra("com.obsatro.mydrive.EXTRA_WAY_POINT", gorWayPoint);
        // The route is not changed here; the result is sent as a local in-process broadcast for a
        // receiver to add or replace the stop.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        // An event is sent only after a box was tapped and its earlier text differs from the new
        // phrase; an index equal to the list size falls through to waypoint.
        if (mAddress != null && !mAddress.equals(searchPhrase)){
            if(mRoutePlannerStopFieldSelected == 0) {
                mAnalyticsManager.sendEventHit(TAG, "ROUTE", "STOP_CHANGED", "origin");
            } else if (mRoutePlannerStopFieldSelected == mSearchBoxItemList.size() - 1) {
                mAnalyticsManager.sendEventHit(TAG, "ROUTE", "STOP_CHANGED", "destination");
            } else {
                mAnalyticsManager.sendEventHit(TAG, "ROUTE", "STOP_CHANGED", "waypoint");
            }
        }
    }

    @Override
    public void addRouteStop(int stopIndex) {
        // Notifies the attached adapter of the insertion and scrolls the new row into view.
        mRouteStopsListView.getAdapter().notifyItemInserted(stopIndex);
        mRouteStopsListView.scrollToPosition(stopIndex);
    }

    @Override
    public void removeRouteStop(int stopIndex) {
        mRouteStopsListView.getAdapter().notifyItemRemoved(stopIndex);
        // Scrolls to the row before the removed one; at index 0 there is no earlier row, so no
        // scroll happens.
        if(stopIndex > 0) {
            mRouteStopsListView.scrollToPosition(stopIndex - 1);
        }
    }

    @Override
    public void showSwapOriginAndDestinationButton(boolean show) {
        mSwapButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRoutePlanner() {
        mParentViewActions.showRoutePlanner();
    }

    @Override
    public void closeRoutePlanner() {
        mParentViewActions.closeRoutePlanner();
        // Closing restores the top bar to its default: swap shown, add-stop hidden.
        mSwapButton.setVisibility(View.VISIBLE);
        mAddRouteStopButton.setVisibility(View.GONE);
    }

    @Override
    public void showDeleteStopIcons(boolean show) {
        // Sets the delete flag on every item and rebinds each row. When icons are shown, the
        // origin also loses its current-location option; hiding them does not restore that option
        // here.
        for (int i = 0; i < mSearchBoxItemList.size(); i++) {
            mSearchBoxItemList.get(i).setIsDeleteIconShown(show);
            updateRoutePlannerDeleteButton(i);
            if(i == 0 && show) {
                mSearchBoxItemList.get(i).setCanBeSetToCurrentLocation(false);
                updateRoutePlannerStopCurrentLocationButton(i);
            }
        }
    }

    @Override
    public void showLocationServicesDialog() {
        mParentViewActions.showLocationServicesDialog();
    }

    @Override
    public void showSyncCloudToast() {
        mParentViewActions.showSyncCloudToast();
    }

    @Override
    public void showNavCloudDialogBalloon(final String address) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View sourceView = inflater.inflate(R.layout.sync_to_device_dialog, null);

        // The dimension is rounded to whole pixels for setPadding, and only the right side is
        // padded.
        int smallPadding = Math.round(mContext.getResources().getDimension(R.dimen.navcloud_dialog_padding_small));

        sourceView.setPadding(0, 0, smallPadding, 0);

        //just set background color so it's seen
        LinearLayout bubbleLayout = sourceView.findViewById(R.id.ll_balloon);
        bubbleLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

        TextView mainText = sourceView.findViewById(R.id.tv_balloon_main_text);
        mainText.setText(R.string.tt_route_planner_send_to_device_popup);

        TextView boldSubText = sourceView.findViewById(R.id.tv_balloon_bold_subtext);
        boldSubText.setText(address);

        TextView link = sourceView.findViewById(R.id.tv_balloon_link);
        link.setText(R.string.sync_navcloud_reminder_link);
        link.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        link.setVisibility(View.VISIBLE);
        // Opens the help page with ACTION_VIEW, which hands the link to whatever app on the device
        // handles web links.
        link.setOnClickListener(view -> {
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://support.example/app/answers/detail/a_id/19639"));
            mContext.startActivity(linkIntent);
        });

        final CheckBox ckBox = sourceView.findViewById(R.id.cb_balloon_checkbox);
        ckBox.setText(R.string.sync_navcloud_reminder_checkbox);
        ckBox.setChecked(false);
        ckBox.setVisibility(View.VISIBLE);
        // Stores the opposite of the checkbox, so ticking it saves false for showing the reminder
        // and unticking it saves true.
        ckBox.setOnClickListener(view -> Preferences.storeBooleanPreference(mContext, "preference_show_navcloud_reminder", !ckBox.isChecked()));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(sourceView);
        final AlertDialog dialog = builder.create();

        // The sync toast follows any dismissal, whether from OK, back or an outside tap.
        dialog.setOnDismissListener(currentDialog -> showSyncCloudToast());

        Button okButton = sourceView.findViewById(R.id.btn_ok);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    @Override
    public void showWaitingForLocationToast() {
        String message = mContext.getString(R.string.tt_mobile_waiting_for_location);
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyDataSetChanged() {
        // Both adapters are refreshed, including the detached one, so it is already current when
        // it is swapped in.
        mRoutePlannerContractedStopsListAdapter.notifyDataSetChanged();
        mRoutePlannerExpandedStopsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged(List<SearchBoxItem> searchBoxItemList) {
        // Passes the new list to both adapters; mSearchBoxItemList here is final and keeps the
        // constructor's list, which getRouteStopsSize and showSearchResult go on reading.
        mRoutePlannerContractedStopsListAdapter.updateSearchBoxItemList(searchBoxItemList);
        mRoutePlannerExpandedStopsListAdapter.updateSearchBoxItemList(searchBoxItemList);
    }

    @Override
    public void addStopPointFromSearchBar(int stopIndex) {
        // Sets the target slot and opens search with an empty bundle, so no phrase is pre-filled
        // and mAddress keeps its earlier value.
        mRoutePlannerStopFieldSelected = stopIndex;
        mParentViewActions.goToSearchScreen(new Bundle());
    }

    @Override
    public void hideRouteInformationPanel() {
        mParentViewActions.hideRouteInformationPanel();
    }

    @Override
    public void showAddRouteStopButton(boolean show) {
        mAddRouteStopButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateSendToDeviceButtonAppearance(boolean isEnabled, boolean show, boolean addressIsDestination) {
        // When hidden, the button keeps its previous enabled state and text.
        if(show) {
            mSendToDeviceButton.setVisibility(View.VISIBLE);
            mSendToDeviceButton.setEnabled(isEnabled);
            mSendToDeviceButton.setText(addressIsDestination ? R.string.tt_route_planner_send_destination_to_device_button : R.string.tt_route_planner_send_stops_to_device_button);
            mSendToDeviceIcon.setAlpha(isEnabled ? ACTIVE_ICON_OPACITY : INACTIVE_ICON_OPACITY);
        } else {
            mSendToDeviceButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateSendDestinationStopsToDeviceButtonAppearance(boolean isEnabled, boolean addressIsDestination) {
        mSendDestinationStopsToDeviceButton.setEnabled(isEnabled);
        mSendDestinationStopsToDeviceButton.setText(addressIsDestination ? R.string.tt_route_planner_send_destination_to_device_button : R.string.tt_route_planner_send_stops_to_device_button);
        // Because the icon is shared, this also changes the icon's alpha on mSendToDeviceButton.
        mSendToDeviceIcon.setAlpha(isEnabled ? ACTIVE_ICON_OPACITY : INACTIVE_ICON_OPACITY);
    }

    @Override
    public void updateRouteRoundTripButtonState(boolean showRoundTripButton, boolean isEnabled) {

        if (showRoundTripButton) {
            mRoundTripTextView.setVisibility(View.VISIBLE);
            mRoundTripCheckBox.setVisibility(View.VISIBLE);
        } else {
            mRoundTripTextView.setVisibility(View.GONE);
            mRoundTripCheckBox.setVisibility(View.GONE);
        }
        // The checked state is set even when the controls are hidden, and it fires the round-trip
        // listener if it changes.
        mRoundTripCheckBox.setChecked(isEnabled);
    }
}
