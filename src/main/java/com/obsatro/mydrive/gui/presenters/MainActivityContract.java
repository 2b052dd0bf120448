/*
 * Declares the main screen's contract. It holds the action bar state codes and the view operations
 * a presenter may call: toolbars, drawer, device status, errors, route planning and exit. It also
 * lists the user and lifecycle events the presenter handles, including saving and restoring state
 * through a Bundle.
 */
package com.obsatro.mydrive.gui.presenters;

import android.net.Uri;
import android.os.Bundle;

import com.obsatro.pnd.model.NavigationDevice;

public interface MainActivityContract {
    /**
     * Action bar states are plain int codes 0 to 5 passed to onActionBarChange, so a new state
     * needs its own distinct value.
     */
    int ACTIONBAR_STATE_QUERY = 0;

    int ACTIONBAR_STATE_SEARCH = 1;

    int ACTIONBAR_STATE_ROUTE_PLANNER = 2;

    int ACTIONBAR_STATE_TITLE = 3;

    int ACTIONBAR_STATE_TITLE_ALPHA = 4;

    int ACTIONBAR_STATE_PEDESTRIAN_ROUTE = 5;

    interface ViewActions {
        void goToMainScreen();

        void extendStatusBar(boolean extendStatusBar);

        void setPndStatusIcon(boolean connected);

        void showToolBars();

        void hideToolBars();

        void showCenterMapButton(boolean visible);

        void toggleDrawer();

        /**
         * This is the only view method that returns a value; all others return void.
         */
        boolean isDrawerOpen();

        void showErrorDialog(String message);

        void showAddRouteStopButton(boolean show);

        void hideRoutePlanningProgress();

        void updateMenuDrawer(NavigationDevice connectedDevice);

        void exitApplication();

        void pedestrianNavigationToDestination();

        void showPndStatusScreen();

        void showPndStatus(boolean show);
    }

    interface UserActions {
        void restoreState(Bundle state);

        boolean onBackPressed();

        void onActionBarChange(int type);

        void storeState(Bundle state);

        void destroy(boolean isChangingConfigurations);

        boolean isMapInFullScreen();

        void onRouteInformationPanelClicked();

        void onMapTouched();

        void onSingleTapOnMap();

        void requestAuthentication();

        void onPndStatusClicked();

        void onRoutePlannerStopsExpanded(boolean show);

        void logout();

        void trafficAlertShowRoute(Uri uiData);
    }
}
