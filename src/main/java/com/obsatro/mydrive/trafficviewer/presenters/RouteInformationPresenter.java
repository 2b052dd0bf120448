/*
 * Drives one route-information row for an itinerary. The constructor derives two fixed facts from
 * the route, whether travel time is shown in minutes and whether there is traffic, and pushes the
 * initial texts to the view. Expand and contract toggle a local flag and fill in distance and
 * arrival time on expansion. Clicks and travel-time text-size changes are published through
 * BehaviorRelays, which replay their latest value to new subscribers.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

import android.content.Context;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.obsatro.mydrive.commons.UnitFormatHelper;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.Summary;

import io.reactivex.Observable;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RouteInformationPresenter implements RouteInformationContract.UserActions {

    private final RouteInformationContract.ViewActions mViewActions;
    private final Itinerary mRoute;
    private final boolean mHasTraffic;

    /**
     * The text-size relays are split by time unit; travelTimeTextSizeChanged feeds exactly one of
     * them depending on mTravelTimeIsInMinutes.
     */
    private final BehaviorRelay<Integer> mMinutesTravelTimeTextSizeChangedRelay = BehaviorRelay.create();
    private final BehaviorRelay<Integer> mHoursTravelTimeTextSizeChangedRelay = BehaviorRelay.create();
    /**
     * Emits this presenter itself so a subscriber watching several rows can tell which one was
     * clicked.
     */
    private final BehaviorRelay<RouteInformationContract.UserActions> mClickedRelay = BehaviorRelay.create();
    private final Context mContext;

    private boolean mExpanded;
    /**
     * False by default, so onClick emits nothing until enableExpanding(true) is called.
     */
    private boolean mExpandingEnabled;
    private boolean mTravelTimeIsInMinutes = false;
    private RouteSavingListener mRouteSavingListener;

    public RouteInformationPresenter(
            final RouteInformationContract.ViewActions viewActions,
            final Itinerary route,
            final RouteSavingListener listener,
            final Context context) {
        mViewActions = viewActions;
        mRoute = route;

        final int travelTimeInSeconds = route.getDurationInSeconds();
        // The unit is decided once here and never changes for this presenter.
        detectTravelTimeIsInMinutes(travelTimeInSeconds);
        viewActions.setTravelTimeText(travelTimeInSeconds);

        int trafficLengthInSeconds = route.getSummary().getTrafficDelayInSeconds();
        // Delays under 30 seconds count as no traffic, e.g. 29 s gives false and 30 s gives true;
        // the raw delay still goes to the view.
        boolean hasTraffic = trafficLengthInSeconds >= 30;
        mHasTraffic = hasTraffic;
        viewActions.setTrafficOnRouteText(hasTraffic, trafficLengthInSeconds);

        mRouteSavingListener = listener;
        mContext = context;
    }

    /**
     * Example: 3599 s is shown in minutes, while 3600 s switches to hours.
     */
    private void detectTravelTimeIsInMinutes(int travelTimeInSeconds) {
        // Below one hour the travel time is shown in minutes
        mTravelTimeIsInMinutes = travelTimeInSeconds < 3600;
    }

    private boolean isTravelTimeIsInMinutes() {
        return mTravelTimeIsInMinutes;
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void expandView() {
        // The flag makes repeated expand calls no-ops, so the view is told only once per
        // transition.
        if (!mExpanded) {
            mViewActions.expandView();

            // The no-traffic label is toggled only for routes without traffic; routes with traffic
            // keep their traffic text.
            if (!mHasTraffic) {
                mViewActions.showNoTrafficOnRoute(true);
            }

            Summary summary = mRoute.getSummary();
            // Distance and arrival time are formatted from the route summary on every expansion.
            String distanceForLocale = UnitFormatHelper.getDistanceForLocale(summary.getLengthInMeters(), mContext);
            mViewActions.setTravelDistance(distanceForLocale);

            String arrivalTime = UnitFormatHelper.formatArrivalDateTime(summary.getDepartureTime(), summary.getArrivalTime());
            mViewActions.setArrivalTime(arrivalTime);

            mExpanded = true;
        }
    }

    @Override
    public void contractView() {
        if (mExpanded) {
            mViewActions.contractView();

            // Mirrors expandView so the no-traffic label is hidden again when the row contracts.
            if (!mHasTraffic) {
                mViewActions.showNoTrafficOnRoute(false);
            }
            mExpanded = false;
        }
    }

    @Override
    public void onClick() {
        if (mExpandingEnabled) {
            mClickedRelay.accept(this);
        }
    }

    @Override
    public void show() {
        mViewActions.show();
    }

    @Override
    public void hide() {
        mViewActions.hide();
    }

    @Override
    public void enableExpanding(final boolean enable) {
        mExpandingEnabled = enable;
        mViewActions.enableExpanding(enable);
    }

    @Override
    public void setHighlighted(final boolean highlighted) {
        mViewActions.setHighlighted(highlighted);
    }

    @Override
    public void travelTimeTextSizeChanged(final int newTextSizePx) {
        // Sends the size to the relay that matches this row's time unit.
        if (isTravelTimeIsInMinutes()) {
            mMinutesTravelTimeTextSizeChangedRelay.accept(newTextSizePx);
        } else {
            mHoursTravelTimeTextSizeChangedRelay.accept(newTextSizePx);
        }
    }

    @Override
    public void enlargeMinutesTravelTimeTextSize(final int newTextSizePx) {
        // Sizes for the other unit are ignored, so a minutes size never resizes an hours row; the
        // hours method below does the reverse.
        if (isTravelTimeIsInMinutes()) {
            mViewActions.enlargeTravelTimeTextSize(newTextSizePx);
        }
    }

    @Override
    public void enlargeHoursTravelTimeTextSize(final int newTextSizePx) {
        if (!isTravelTimeIsInMinutes()) {
            mViewActions.enlargeTravelTimeTextSize(newTextSizePx);
        }
    }

    @Override
    public Observable<Integer> getMinutesTravelTimeTextSizeChangedObservable() {
        return mMinutesTravelTimeTextSizeChangedRelay;
    }

    @Override
    public Observable<Integer> getHoursTravelTimeTextSizeChangedObservable() {
        return mHoursTravelTimeTextSizeChangedRelay;
    }

    @Override
    public Observable<RouteInformationContract.UserActions> getClickedObservable() {
        return mClickedRelay;
    }

    @Override
    public Itinerary getRoute() {
        return mRoute;
    }

    @Override
    public void showHorizontalDivider(final boolean show) {
        mViewActions.showHorizontalDivider(show);
    }

    @Override
    public void addToMyRouteClicked() {
        // With no listener the click does nothing.
        if (null != mRouteSavingListener) {
            mRouteSavingListener.onRouteShouldBeSaved();
        }
    }

    public interface RouteSavingListener {

        void onRouteShouldBeSaved();
    }

}
