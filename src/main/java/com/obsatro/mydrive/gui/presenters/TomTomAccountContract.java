/*
 * Declares the calls an account screen's view must support and the lifecycle and button events its
 * presenter must handle; only the declarations are given here.
 */
package com.obsatro.mydrive.gui.presenters;

public interface TomTomAccountContract {

    interface ViewActions {
        void displayUserAccount(String email);

        void showLoading();

        void goBack();

        void showMap();

        void finishApplication();

    }

    interface UserActions {
        void onPause();

        void onResume();

        void onBackPressed();

        void onLogoutPressed();

        void onDestroy(boolean isFinishing);
    }
}
