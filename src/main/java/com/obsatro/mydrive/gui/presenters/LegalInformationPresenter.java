/*
 * Routes clicks on the legal information screen to the matching view navigation. It also manages a
 * single help-improve setting that switches both analytics and crash reporting through
 * AnalyticsManager. The view's toggle is set at construction and after every change, always from
 * the manager's current flags. The lifecycle methods do nothing.
 */
package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

public class LegalInformationPresenter implements LegalInformationContract.UserActions {

    private final LegalInformationContract.ViewActions mViewActions;

    private AnalyticsManager mAnalyticsManager;

    private static final String TAG = "LegalInformationPresenter";

    public LegalInformationPresenter(
            final LegalInformationContract.ViewActions viewActions, final AnalyticsManager analyticsManager) {
        mViewActions = viewActions;
        mAnalyticsManager = analyticsManager;
        // The toggle shows on if either flag is on: analytics off with crash reporting on still
        // shows enabled.
        mViewActions.setHelpImproveToggle(mAnalyticsManager.isAnalyticsEnabled() || mAnalyticsManager.isCrashlyticsEnabled());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void clickLegalGeneral() {
        mViewActions.goToLegalGeneral();
    }

    @Override
    public void clickLegalTomTomAccount() {
        mViewActions.goToLegalTomTomAccount();
    }

    @Override
    public void clickLegalMyDrive() {
        mViewActions.goToLegalMyDrive();
    }

    @Override
    public void clickLegalConnectingPND() {
        mViewActions.goToLegalConnectingPND();
    }

    @Override
    public void clickLegalOtherUse() {
        mViewActions.goToLegalOtherUse();
    }

    @Override
    public void clickHelpImprove(boolean enable) {
        // The disabled event is sent before both flags are cleared, and the enabled event only
        // after both are set. Neither hit is therefore sent after this call has turned analytics
        // off.
        if (!enable) {
            mAnalyticsManager.sendEventHit(TAG, "LEGAL_INFORMATION",
                    "HELP_IMPROVE", "disabled");
        }
        mAnalyticsManager.setAnalyticsEnabled(enable);
        mAnalyticsManager.setCrashlyticsEnabled(enable);
        // Reads the flags back instead of echoing enable, so the toggle shows what the manager
        // holds.
        mViewActions.setHelpImproveToggle(
                mAnalyticsManager.isAnalyticsEnabled() || mAnalyticsManager.isCrashlyticsEnabled());
        if (enable) {
            mAnalyticsManager.sendEventHit(TAG, "LEGAL_INFORMATION",
                    "HELP_IMPROVE", "enabled");
        }
    }

    @Override
    public void clickHelpImproveMoreInfo() {
        mViewActions.goToHelpImproveMoreInfo();
    }
}
