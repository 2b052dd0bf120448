/*
 * Contract between one route's information row and its presenter. The view renders travel time,
 * traffic delay, distance and arrival time, and can expand, contract, be highlighted or hidden.
 * The presenter exposes Rx observables for clicks and for travel-time text-size changes, split
 * into minute and hour formats, so sizes and selection can be handled across several rows.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

import com.obsatro.mydrive.commons.models.gor.Itinerary;

import io.reactivex.Observable;

public interface RouteInformationContract {

    interface ViewActions {

        void setTravelTimeText(Integer travelTimeInSeconds);

        /**
         * The delay in seconds is passed along even when hasTraffic is false.
         */
        void setTrafficOnRouteText(boolean hasTraffic, int trafficLengthInSeconds);

        void setHighlighted(boolean highlighted);

        void contractView();

        void expandView();

        void enableExpanding(boolean enabled);

        void enlargeTravelTimeTextSize(int newTextSizePx);

        void hide();

        void show();

        void showHorizontalDivider(boolean show);

        void showNoTrafficOnRoute(boolean show);

        void setTravelDistance(String travelDistance);

        void setArrivalTime(String arrivalTime);

    }

    interface UserActions {

        void onClick();

        void travelTimeTextSizeChanged(int newTextSizePx);

        void enlargeMinutesTravelTimeTextSize(int newTextSizePx);

        void enlargeHoursTravelTimeTextSize(int newTextSizePx);

        void setHighlighted(boolean highlighted);

        void contractView();

        void expandView();

        void hide();

        void show();

        /**
         * Text sizes are published on separate streams for minute-formatted and hour-formatted
         * travel times.
         */
        Observable<Integer> getMinutesTravelTimeTextSizeChangedObservable();

        Observable<Integer> getHoursTravelTimeTextSizeChangedObservable();

        /**
         * The emitted value is the row's own presenter, identifying which row was clicked.
         */
        Observable<UserActions> getClickedObservable();

        void enableExpanding(boolean enable);

        Itinerary getRoute();

        boolean isExpanded();

        void showHorizontalDivider(boolean show);

        void addToMyRouteClicked();

    }

}
