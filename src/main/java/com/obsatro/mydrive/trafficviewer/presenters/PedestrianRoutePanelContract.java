/*
 * Contract for the pedestrian route panel: the presenter feeds travel time, distance and arrival
 * time into the view and toggles its visibility and progress indicator. It also defines integer
 * error codes for pedestrian routing.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

import com.obsatro.mydrive.commons.models.RoutePlan;

public interface PedestrianRoutePanelContract {

	interface ViewActions {

		void setTravelTime(int travelTimeInSecond);

		void setDistance(int distance);

		void setTimeOfArrival(long timeOfArrival);

		void hide();

		void show();

		boolean isShown();

		void showProgress();

		void hideProgress();

		void removeContent();
	}

	interface UserActions {
		void setRoutePlan(RoutePlan routePlan);

		RoutePlan getRoutePlan();

		void hideView();

		void showView();

	}
	/**
	 * The error codes are negative except the routing-service code, which is positive.
	 */
	int PEDESTRIAN_ROUTE_ERROR_CLOSE = -1;
	int PEDESTRIAN_ROUTE_ERROR_FAR = -2;
	int PEDESTRIAN_ROUTE_ERROR_LOCATION_SERVICE = -3;
	int PEDESTRIAN_ROUTE_ERROR_UNKNOWN = -5;
	int PEDESTRIAN_ROUTE_ERROR_ROUTING_SERVICE = 400;
}
