/*
 * Splits the agreement screen into user callbacks, which a presenter implements, and view
 * operations the presenter calls to finish, open details or show progress.
 */
package com.obsatro.mydrive.gui.presenters;

public interface AgreementContract {
    interface UserActions {
        void backPressed();

        void onDestroy(boolean isChangingConfigurations);

        void clickOK();

        void clickMoreInformation();

        void resume();

        void pause();
    }

    interface ViewActions {
        void finishScreen();

        void goToLegalInformationDetails();

        void showAuthenticationInProgress();
    }
}
