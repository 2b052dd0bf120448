/*
 * Handles the first step of the device-connection flow. Skipping sends a PAIRING_FLOW analytics
 * event and asks the ConnectFlowController to skip. Connecting asks the navigator to open the
 * ready-to-connect screen. Login analytics come from Once flags.
 */
package com.obsatro.mydrive.gui.connectflow.presenter;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;

import jonathanfinerty.once.Once;

public class ConnectStartPresenter implements ConnectStartContract.UserActions {

    private static final String TAG = "ConnectStart";

    private final ConnectFlowController controller;
    private final ConnectFlowNavigator navigator;
    private final AnalyticsManager mAnalyticsManager;

    public ConnectStartPresenter(ConnectFlowController controller, ConnectFlowNavigator navigator, AnalyticsManager analyticsManager) {
        this.controller = controller;
        this.navigator = navigator;
        this.mAnalyticsManager = analyticsManager;
    }

    @Override
    public void onNotNowPressed() {
        mAnalyticsManager.sendEventHit(TAG, "PAIRING_FLOW", "SKIPPED ", null);
        controller.skip();
    }

    @Override
    public void onConnectADevicePressed() {
        navigator.openReadyToConnect();
    }

    @Override
    public void triggerLoginGoogleAnalytics() {
        // Once flags set elsewhere record which button led to sign-in. LoginButton is checked
        // first, so it wins if both flags are set. Each flag is cleared after it is reported, so a
        // repeat call sends nothing.
        if (Once.beenDone("LoginButton")) {
            mAnalyticsManager.sendEventHit(TAG, "USER_ACCOUNT", "LOGGED_IN", "existing_account");
            Once.clearDone("LoginButton");
        } else if (Once.beenDone("CreateAccountButton")) {
            mAnalyticsManager.sendEventHit(TAG, "USER_ACCOUNT", "LOGGED_IN", "new_account");
            Once.clearDone("CreateAccountButton");
        }
    }
}
