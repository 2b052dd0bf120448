/*
 * Contract for the route panel that holds route-information rows: the view handles visibility,
 * content removal and a progress indicator, while the presenter takes a route plan and row
 * presenters, reports the selected itinerary and follows route planning and pause and resume
 * steps.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.gor.Itinerary;

public interface RoutePanelContract {

	interface ViewActions {

        void show();

        void hide();

        boolean isShown();

        void removeContent();

        void showProgress();

		void hideProgress();
    }

    interface UserActions {

        void addRouteInformation(RouteInformationContract.UserActions routeInformationPresenter);

        void setRoutePlan(RoutePlan routePlan);

        Itinerary getCurrentItinerary();

        boolean isSelectedRouteAnAlternative();

        void showPlanningProgress();

        void closePlanningProgress();

        void onRoutePlanningStopped();

        void pause();

        void resume();

        void clearRoutes();
    }

}
