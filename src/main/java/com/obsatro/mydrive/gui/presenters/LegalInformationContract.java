/*
 * Pairs the legal information screen's view operations with the user clicks a presenter handles.
 * The view operations open each legal section or the more-info page and set the help-improve
 * toggle. UserActions also inherits the MyDrivePresenter lifecycle methods.
 */
package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.services.mvp.MyDrivePresenter;

public interface LegalInformationContract {

    interface ViewActions {
        void setHelpImproveToggle(boolean enable);

        void goToLegalGeneral();

        void goToLegalTomTomAccount();

        void goToLegalMyDrive();

        void goToLegalConnectingPND();

        void goToLegalOtherUse();

        void goToHelpImproveMoreInfo();
    }

    interface UserActions extends MyDrivePresenter {
        void clickLegalGeneral();

        void clickLegalTomTomAccount();

        void clickLegalMyDrive();

        void clickLegalConnectingPND();

        void clickLegalOtherUse();

        void clickHelpImprove(boolean enable);

        void clickHelpImproveMoreInfo();
    }
}
