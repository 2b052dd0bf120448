/*
 * Handles the opening pairing screen: connecting moves the flow on, declining logs a skip event
 * and then skips, and a login hook reports to analytics how the user signed in. Analytics is
 * injected at the end of the constructor, so it is available to every handler.
 */
package com.obsatro.mydrive.gui.presenters;

import android.support.annotation.NonNull;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.dagger.components.MyDriveInjectorComponentProvider;

import javax.inject.Inject;

import jonathanfinerty.once.Once;

public class ConnectStartPresenter implements ConnectStartContract.UserActions {

    private static final String TAG = "ConnectStart";

    private final ConnectStartContract.ViewActions mViewActions;

    private final ConnectFlowContract.FlowActions mFlowActions;

    @Inject
    AnalyticsManager mAnalyticsManager;

    public ConnectStartPresenter(@NonNull ConnectStartContract.ViewActions viewActions, @NonNull ConnectFlowContract.FlowActions flowActions) {
        mViewActions = viewActions;
        mFlowActions = flowActions;
        MyDriveInjectorComponentProvider.getInjectorComponent().inject(this);
    }

    @Override
    public void onConnectADevicePressed() {
        mFlowActions.onNext();
    }

    @Override
    public void onNotNowPressed() {
        // The analytics event carries a null label and is sent before control passes to the flow.
        mAnalyticsManager.sendEventHit(TAG, "PAIRING_FLOW", "SKIPPED ", null);
        mFlowActions.onSkip();
    }

    @Override
    public void triggerLoginGoogleAnalytics() {

        // The login flag is checked before the create-account flag, so if both are set, only the
        // existing-account event is sent on this call and the other flag stays for a later call.
        // Each flag is cleared after its event, so the same sign-in is reported only once.
        if(Once.beenDone("LoginButton")){//logged in with an existing account
            mAnalyticsManager.sendEventHit(TAG, "USER_ACCOUNT", "LOGGED_IN", "existing_account");
            Once.clearDone("LoginButton");
        }
        else if (Once.beenDone("CreateAccountButton")) {//logged in with a newly created account
            mAnalyticsManager.sendEventHit(TAG, "USER_ACCOUNT", "LOGGED_IN", "new_account");
            Once.clearDone("CreateAccountButton");
        }

    }
}
