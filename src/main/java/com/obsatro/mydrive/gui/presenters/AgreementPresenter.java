/*
 * Drives the agreement screen. Lifecycle callbacks go to a StartFlowController along with the
 * calling activity and its intent extras. Clicks become view actions. Accepting follows a fixed
 * order: it stores a true privacy-agreement flag in preferences, shows authentication progress,
 * and then asks the controller to move to the next screen.
 */
package com.obsatro.mydrive.gui.presenters;

import android.app.Activity;
import android.content.Context;

import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.gui.StartFlowController;

public class AgreementPresenter implements AgreementContract.UserActions {

    /**
     * Key for checked upgrade
     */
    public static final String CHECKED_UPGRADE = "checked_upgrade";

    private final AgreementContract.ViewActions mViewActions;

    private final Activity mCallerActivity;

    /**
     * Unlike the other fields, this is package-visible and not final, so code in the same package
     * can replace it after construction.
     */
    StartFlowController startFlowController;

    public AgreementPresenter(final AgreementContract.ViewActions viewActions, final Activity callerActivity,
                              final StartFlowController startFlowController) {
        mViewActions = viewActions;
        mCallerActivity = callerActivity;
        this.startFlowController = startFlowController;
    }

    @Override
    public void resume() {
        // The extras bundle is null when the activity's intent carries no extras, and it is passed
        // on unchanged.
        startFlowController.onResume(mCallerActivity, mCallerActivity.getIntent().getExtras());
    }

    @Override
    public void pause() {
        startFlowController.onPause();
    }

    @Override
    public void onDestroy(final boolean isChangingConfigurations) {
        startFlowController.onDestroy(isChangingConfigurations);
    }

    @Override
    public void backPressed() {
        mViewActions.finishScreen();
    }

    @Override
    public void clickOK() {
        // This runs before the progress view and navigation, so acceptance is already stored even
        // if moving on fails.
        storePrivacyAgreementState(true);
        mViewActions.showAuthenticationInProgress();
        goToNextScreen();
    }

    public void goToNextScreen() {
        startFlowController.moveToNextScreen(mCallerActivity, mCallerActivity.getIntent().getExtras());
    }

    @Override
    public void clickMoreInformation() {
        mViewActions.goToLegalInformationDetails();
    }

    protected void storePrivacyAgreementState(final boolean isAccepted) {
        Context appContext = mCallerActivity.getApplicationContext();
        // With no application context, nothing is stored and no error is raised.
        if (appContext != null) {
            Preferences.storeBooleanPreference(appContext, "pref_privacy_agreement_state", isAccepted);
        }
    }
}
