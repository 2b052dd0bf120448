/*
 * Drives the panel of route summary rows for a planned route: it tracks which row is selected,
 * keeps the rows' expand, highlight and divider states in step, and reports choices to analytics.
 * Each row registers through addRouteInformation, which drops every Rx subscription and rebuilds
 * it over the current list of rows. The rebuilt set follows the plan's selected-route stream, the
 * merged clicks of all rows and the merged text-size reports. The plan must be handed over with
 * setRoutePlan before the plan's stream can be followed, and resume only re-subscribes once a plan
 * exists. clearRoutes drops the plan, the rows and all subscriptions.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

import com.obsatro.mydrive.commons.analytics.AnalyticsInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.gor.Itinerary;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.NotImplementedException;

@ParametersAreNonnullByDefault
public class RoutePanelPresenter implements RoutePanelContract.UserActions {

    private static final String TAG = "RoutePanelPresenter";

    /**
     * View that receives the progress indicator calls and the request to remove its content.
     */
    private final RoutePanelContract.ViewActions mViewActions;

    @Nullable
    RoutePlan mRoutePlan;

    /**
     * Registered rows in registration order. The row at index 0 is always drawn without a
     * horizontal divider.
     */
    final ArrayList<RouteInformationContract.UserActions> mRoutesInfoActions = new ArrayList<>(0);

    @Nullable
    RouteInformationContract.UserActions mSelectedRoute;

    /**
     * All live subscriptions. clear() disposes them and still accepts new ones, so the same
     * container is reused on every rebuild.
     */
    private final CompositeDisposable mSubscriptions = new CompositeDisposable();

    @Nullable
    final AnalyticsManager mAnalyticsManager;

    /**
     * Whether the progress indicator is up. onRoutePlanningStopped uses it to hide the indicator
     * only once, and clearRoutes uses it to leave the content in place while planning.
     */
    private boolean mShowingProgress = false;

    private final MapFragmentContract.RouteViewActions mRouteViewActions;

    /**
     * Largest minutes text size any row has reported. It only grows and is applied to every row,
     * so all rows share one size. clearRoutes does not reset it.
     */
    int maxMinutesTravelTimeTextSize;

    /**
     * Same as the minutes maximum, kept separately for the hours text.
     */
    int maxHoursTravelTimeTextSize;

    public RoutePanelPresenter(@Nonnull RoutePanelContract.ViewActions viewActions, MapFragmentContract.RouteViewActions routeViewActions) {
        mViewActions = viewActions;
        // Taken from the injector once. It may be null, so every analytics send below is guarded.
        mAnalyticsManager = AnalyticsInjector.analyticsManager();
        mRouteViewActions = routeViewActions;
    }

    /**
     * Subscribes to the necessary events. Call this method in your onResume() method.
     */
    @Override
    public void resume() {
        // Without a plan nothing is subscribed, not even clicks. Clearing first keeps two resume
        // calls from stacking duplicate subscriptions.
        if (mRoutePlan != null) {
            unSubscribeFromEvents();
            subscribeToEvents();
        }
    }

    /**
     * Unsubscribe from all temporary subscriptions. You must call this method when your activity
     * is not in focus (e.g. onPause()).
     */
    @Override
    public void pause() {
        unSubscribeFromEvents();
    }

    /**
     * This method needs to be called as soon as the routing process begins.
     */
    @Override
    public void showPlanningProgress() {
        mShowingProgress = true;
        mViewActions.showProgress();
    }

    /**
     * Closes the planning progress indicator.
     */
    @Override
    public void closePlanningProgress() {
        mShowingProgress = false;
        mViewActions.hideProgress();
    }

    @Override
    public void onRoutePlanningStopped() {
        // Hides the indicator only if it is still showing, but always refreshes the map's route
        // view.
        if (mShowingProgress) {
            mShowingProgress = false;
            mViewActions.hideProgress();
        }
        mRouteViewActions.notifyDataSetChanged();
    }

    /**
     * When the RoutePlan has been generated you need to hand it over to the Presenter.
     * @param routePlan which is the result returned by the routing.
     */
    @Override
    public void setRoutePlan(@Nonnull RoutePlan routePlan) {
        // Only stores the plan. Subscribing to its stream happens at the next addRouteInformation
        // or resume.
        mRoutePlan = routePlan;
    }

    /**
     * Each RouteInformation View needs to call this method in order to register itself with the presenter.
     * @param routeInformationActions the route information to add.
     */
    @Override
    public void addRouteInformation(@Nonnull RouteInformationContract.UserActions routeInformationActions) {
        mRoutesInfoActions.add(routeInformationActions);

        // The merged click and text-size streams capture the row list at subscription time, so
        // they are torn down here and rebuilt at the end to include the new row.
        unSubscribeFromEvents();

        // Example: the first row becomes selected, highlighted, expandable and has no divider.
        // When a second row arrives, both rows are contracted, the second gets a divider and loses
        // its highlight, and the first row keeps its highlight and stays selected.
        if (mRoutesInfoActions.size() == 1) {
            mSelectedRoute = routeInformationActions;
            mSelectedRoute.setHighlighted(true);
            mSelectedRoute.enableExpanding(true);
            mSelectedRoute.showHorizontalDivider(false);
        } else if (mRoutesInfoActions.size() > 1) {
            for (RouteInformationContract.UserActions informationActions : mRoutesInfoActions) {
                informationActions.contractView();
                informationActions.enableExpanding(true);
                informationActions.showHorizontalDivider(!informationActions.equals(mRoutesInfoActions.get(0)));
                // The first row keeps whatever highlight it already has.
                if (!informationActions.equals(mRoutesInfoActions.get(0)))
                    informationActions.setHighlighted(false);
            }
        }
        subscribeToEvents();
    }

    private void subscribeToEvents() {
        subscribeToCurrentlySelectedRoute();
        subscribeToAllClickEvents();
        subscribeToTravelTimeTextSizeChangeEvents();
    }

    private void unSubscribeFromEvents() {
        mSubscriptions.clear();
    }

    private void subscribeToCurrentlySelectedRoute() {
        if (mRoutePlan != null) {
            // distinctUntilChanged skips repeated emissions of the same route. Each emission is
            // matched to the row whose route is equal to it.
            Disposable disposable = mRoutePlan.getSelectedRouteObservable()
                .distinctUntilChanged()
                .subscribe(route -> {
                    for (RouteInformationContract.UserActions routeInfoAction : mRoutesInfoActions) {
                        if (route.equals(routeInfoAction.getRoute())) {
                            updateSelectedRoute(routeInfoAction);
                        }
                    }
                }, throwable -> {
                    // Stream errors are rethrown wrapped in NotImplementedException.
                    throw new NotImplementedException(throwable);
                });
            mSubscriptions.add(disposable);
        }
    }

    void updateSelectedRoute(@Nonnull RouteInformationContract.UserActions routeInfoAction) {
        // Does nothing if the row is already selected. Otherwise the new selection inherits the
        // layout of the old one: if the old row was expanded, the new row is expanded and the
        // others are hidden; if not, all rows are contracted with the new one highlighted. This
        // path does not call setCurrentRoute, because the change came from the plan.
        if (!routeInfoAction.equals(mSelectedRoute)) {
            if (mSelectedRoute.isExpanded())
                expandAndHighlightRouteInformation(routeInfoAction);
            else
                contractAndHighlightRouteInformation(routeInfoAction);
            mSelectedRoute = routeInfoAction;
        }
    }

    private void subscribeToAllClickEvents() {

        // Built from the rows registered at subscription time, so rows added later are only seen
        // after a rebuild.
        List<Observable<RouteInformationContract.UserActions>> observables = new ArrayList<>(mRoutesInfoActions.size());

        for (RouteInformationContract.UserActions action : mRoutesInfoActions) {
            observables.add(action.getClickedObservable());
        }

        Disposable disposable = Observable.merge(observables)
            .subscribe(routeActions -> {
                // Clicking the selected row while it is contracted expands it. Any other click
                // contracts all rows and highlights the clicked one. Example: with rows A
                // (selected, contracted) and B, clicking A expands A, hides B and returns at the
                // equality check below. Clicking B contracts both rows, highlights B and then
                // selects B in the plan.
                if (!routeActions.isExpanded() && routeActions.equals(mSelectedRoute)) {
                    if (mAnalyticsManager != null) {
                        mAnalyticsManager.sendEventHit("Map", "ROUTE", "SUMMARY_EXPANDED", null);
                    }
                    expandAndHighlightRouteInformation(routeActions);
                } else {
                    // A collapse is logged only when the clicked row was expanded before the
                    // click.
                    if (mAnalyticsManager != null && routeActions.isExpanded()) {
                        mAnalyticsManager.sendEventHit("Map", "ROUTE", "SUMMARY_COLLAPSED", null);
                    }
                    contractAndHighlightRouteInformation(routeActions);
                }
                // Clicking the already-selected row changes only its layout, never the plan.
                if (routeActions.equals(mSelectedRoute)) return;

                // With no plan, the clicked row is highlighted but mSelectedRoute stays unchanged.
                if (mRoutePlan != null) {
                    mSelectedRoute = routeActions;
                    // If the plan's selected-route stream echoes this route back,
                    // updateSelectedRoute finds it already equal to mSelectedRoute and does
                    // nothing.
                    mRoutePlan.setCurrentRoute(mSelectedRoute.getRoute());

                    if (mAnalyticsManager != null) {
                        RoutePlan.RouteIndex routeIndex = mRoutePlan.getRouteIndex(routeActions.getRoute());

                        String selectedRoute;
                        // Maps the route's index in the plan to an analytics label. Any index
                        // other than the three listed gets "unknown route".
                        switch (routeIndex) {
                            case ALTERNATIVE_1:
                                selectedRoute = "alternative_1";
                                break;
                            case ALTERNATIVE_2:
                                selectedRoute = "alternative_2";
                                break;
                            case PRIMARY:
                                selectedRoute = "primary_route";
                                break;
                            default:
                                selectedRoute = "unknown route";
                                break;
                        }
                        mAnalyticsManager.sendEventHit("Map", "ROUTE", "SELECTED_FROM_SUMMARY", selectedRoute);
                    }
                }
            }, throwable -> {
                throw new NotImplementedException(throwable);
            });

        mSubscriptions.add(disposable);
    }

    private void subscribeToTravelTimeTextSizeChangeEvents() {

        List<Observable<Integer>> minuteObservables = new ArrayList<>(mRoutesInfoActions.size());
        List<Observable<Integer>> hourObservables = new ArrayList<>(mRoutesInfoActions.size());

        for (RouteInformationContract.UserActions informationActions : mRoutesInfoActions) {
            minuteObservables.add(informationActions.getMinutesTravelTimeTextSizeChangedObservable());
            hourObservables.add(informationActions.getHoursTravelTimeTextSizeChangedObservable());
        }

        // Each report raises the shared maximum if it is larger, then pushes the maximum to every
        // row. Example: reports of 14, 18 and 16 set every row to 14, then 18, then 18 again.
        Disposable textSizeMinutesDisposable = Observable.merge(minuteObservables)
            .subscribe(textSize -> {

                if (textSize > maxMinutesTravelTimeTextSize) {
                    maxMinutesTravelTimeTextSize = textSize;
                }

                for (RouteInformationContract.UserActions informationActions : mRoutesInfoActions) {
                    informationActions.enlargeMinutesTravelTimeTextSize(maxMinutesTravelTimeTextSize);
                }

            }, throwable -> {
                throw new NotImplementedException(throwable);
            });
        mSubscriptions.add(textSizeMinutesDisposable);

        // Same handling for the hours text, with its own independent maximum.
        Disposable textSizeHoursDisposable = Observable.merge(hourObservables)
            .subscribe(textSize -> {

                if (textSize > maxHoursTravelTimeTextSize) {
                    maxHoursTravelTimeTextSize = textSize;
                }

                for (RouteInformationContract.UserActions informationActions : mRoutesInfoActions) {
                    informationActions.enlargeHoursTravelTimeTextSize(maxHoursTravelTimeTextSize);
                }

            }, throwable -> {
                throw new NotImplementedException(throwable);
            });
        mSubscriptions.add(textSizeHoursDisposable);
    }

    /**
     * Leaves only the selected row visible. It is shown highlighted, expanded and without a
     * divider, while every other row is unhighlighted, contracted and hidden.
     */
    void expandAndHighlightRouteInformation(@Nonnull RouteInformationContract.UserActions selectedRouteActions) {
        selectedRouteActions.setHighlighted(true);
        selectedRouteActions.showHorizontalDivider(false);
        selectedRouteActions.expandView();
        selectedRouteActions.show();
        for (RouteInformationContract.UserActions informationActions : mRoutesInfoActions) {
            if (!selectedRouteActions.equals(informationActions)) {
                informationActions.setHighlighted(false);
                informationActions.contractView();
                informationActions.hide();
            }
        }
    }

    /**
     * Shows every row contracted, highlights only the selected one, and puts a divider on every
     * row but the first.
     */
    void contractAndHighlightRouteInformation(@Nonnull RouteInformationContract.UserActions selectedRouteActions) {
        for (RouteInformationContract.UserActions currentActions : mRoutesInfoActions) {
            currentActions.show();
            currentActions.contractView();
            currentActions.setHighlighted(selectedRouteActions.equals(currentActions));
            currentActions.showHorizontalDivider(!currentActions.equals(mRoutesInfoActions.get(0)));
        }
    }

    @Override
    public void clearRoutes() {
        // Unsubscribes first so that no event reaches rows that are about to be dropped.
        // mSelectedRoute and the text-size maxima are left as they are.
        unSubscribeFromEvents();
        mRoutePlan = null;
        if (!mShowingProgress) {
            mViewActions.removeContent();
        }
        mRoutesInfoActions.clear();
    }

    @Override
    public boolean isSelectedRouteAnAlternative() {
        // True for any route index other than PRIMARY. Both the plan and the selected row must be
        // set.
        return !RoutePlan.RouteIndex.PRIMARY.equals(mRoutePlan.getRouteIndex(mSelectedRoute.getRoute()));
    }

    @Override
    public Itinerary getCurrentItinerary() {
        // Null when no plan is held.
        return mRoutePlan != null ? mRoutePlan.getCurrentlySelectedRoute() : null;
    }
}
