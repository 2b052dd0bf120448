/*
 * Presents the first itinerary of a pedestrian route plan in the panel view. setRoutePlan keeps
 * the plan, stamps the route with an arrival time computed from the current clock, and pushes
 * duration, length and arrival time to the view. Show and hide are forwarded only when they change
 * the view's visibility.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.gor.Itinerary;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PedestrianRoutePanelPresenter implements PedestrianRoutePanelContract.UserActions {

	private final PedestrianRoutePanelContract.ViewActions mViewActions;
	private RoutePlan mRoutePlan;

	public PedestrianRoutePanelPresenter(final PedestrianRoutePanelContract.ViewActions viewActions) {
		mViewActions = viewActions;
	}

	@Override
	public void setRoutePlan(final RoutePlan aRoutePlan) {
		mRoutePlan = aRoutePlan;
		// Only route index 0 is shown; if it is null the plan is still stored but the view is left
		// untouched.
		Itinerary pedestrianRoute = mRoutePlan.getRoute(0);
		if (pedestrianRoute != null) {
			// Arrival is the current time plus the duration in milliseconds, e.g. a 600 s route
			// gives now + 600000 ms.
			pedestrianRoute.setActualArrivalTime(System.currentTimeMillis() + pedestrianRoute.getDurationInSeconds() * 1000);
			int durationInSeconds = pedestrianRoute.getDurationInSeconds();
			mViewActions.setTravelTime(durationInSeconds);
			mViewActions.setDistance(pedestrianRoute.getLengthInMeters());
			mViewActions.setTimeOfArrival(pedestrianRoute.getActualArrivalTime());
		}
	}

	@Override
	public RoutePlan getRoutePlan() {
		return mRoutePlan;
	}

	@Override
	public void hideView() {
		// Checking isShown means hide is only called on a visible view, and show below only on a
		// hidden one.
		if (mViewActions.isShown()) {
			mViewActions.hide();
		}
	}

	@Override
	public void showView() {
		if (!mViewActions.isShown()) {
			mViewActions.show();
		}
	}
}
