/*
 * Runs the connect flow as a state machine. mCurrentScreen records the screen that is showing, and
 * onNext, onBack, onSkip and onError switch on it to pick the next screen. setScreen then shows
 * that screen through the view and records it. Screen presenters reach this logic through
 * FlowActions, while the hosting view calls UserActions for back presses, the starting screen and
 * saving or restoring state. Going to SCREEN_END_FLOW finalizes the device selection first, and
 * some steps mark Once flags. In the start-up flow the notifications screen leads to
 * SCREEN_READY_TO_GO or leaves the flow; otherwise it ends the flow.
 */
package com.obsatro.mydrive.gui.presenters;

import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.ERROR_QR_CODE_INVALID;
import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.SCREEN_CONNECTING;
import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.SCREEN_ENABLE_NOTIFICATIONS;
import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.SCREEN_END_FLOW;
import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.SCREEN_GET_READY_TO_CONNECT;
import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.SCREEN_HELP_IDENTIFY;
import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.SCREEN_NAV4SPP_INSTRUCTIONS;
import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.SCREEN_NO_NEED_TO_PAIR;
import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.SCREEN_QR_ERROR;
import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.SCREEN_READY_TO_CONNECT;
import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.SCREEN_READY_TO_GO;
import static com.obsatro.mydrive.gui.presenters.ConnectFlowContract.SCREEN_START;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.common.annotations.VisibleForTesting;
import com.obsatro.mydrive.AppLinkManager;
import com.obsatro.mydrive.commons.data.NavigationDevice;
import com.obsatro.mydrive.notifications.utils.NotificationSettings;

import javax.annotation.ParametersAreNonnullByDefault;

import jonathanfinerty.once.Once;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Presenter implementation for the connect flow.
 * This presenter:
 * <ul>
 * <li> Chooses new flow steps depending on which screen you are at now.
 * <li> Marks 'Once' flags when relevant.
 * <li> Activates/deactivates the AppLink.
 * </ul>
 */
@ParametersAreNonnullByDefault
public class ConnectFlowPresenter
        implements ConnectFlowContract.UserActions, ConnectFlowContract.FlowActions {

    /**
     * Bundle key under which saveInstanceState stores mCurrentScreen and restoreInstanceState
     * reads it back.
     */
    private static final String KEY_CURRENT_SCREEN = "current_screen";
    private final Context mContext;
    private final ConnectFlowContract.ViewActions mViewActions;
    private final boolean mInStartUpFlow;

    /**
     * Starts at SCREEN_START and is package-visible so tests can set or read it; every switch in
     * this class branches on it.
     */
    @VisibleForTesting
    int mCurrentScreen = SCREEN_START;

    /**
     * Constructor
     *
     * @param context      Context
     * @param viewActions  View actions implementation
     * @param inStartUpFlow Indicates whether this is the start-up flow or not
     */
    public ConnectFlowPresenter(Context context,
                                ConnectFlowContract.ViewActions viewActions,
                                boolean inStartUpFlow) {
        mContext = context;
        mViewActions = viewActions;
        mInStartUpFlow = inStartUpFlow;
    }

    /**
     * Move to the specified screen, making sure when we're leaving the correct data is saved.
     *
     * @param screen the screen you want to move to.
     */
    private void setScreen(int screen) {
        // Every path into the end screen (onNext, onBack, onSkip, onJumpToScreen and an empty back
        // stack) passes through here, so each one finalizes the selection.
        if (screen == SCREEN_END_FLOW) {
            // Save pending changes
            NavigationDevice.finalizeDeviceSelection(mContext);
        }

        // The view is told first, so mCurrentScreen still holds the old screen while goToScreen
        // runs.
        mViewActions.goToScreen(screen);
        mCurrentScreen = screen;
    }

    @Override
    public void restoreInstanceState(@NonNull Bundle savedInstanceState) {
        // A missing key reads as 0, which is SCREEN_START.
        mCurrentScreen = savedInstanceState.getInt(KEY_CURRENT_SCREEN);
        // The connecting screen is never restored as it was: for example, a saved 8 comes back as
        // 6, so the user starts connecting again from the ready screen.
        if (mCurrentScreen == SCREEN_CONNECTING) {
            mCurrentScreen = SCREEN_READY_TO_CONNECT;
        }
        // Calls the view directly instead of setScreen, so restoring SCREEN_END_FLOW does not call
        // finalizeDeviceSelection.
        mViewActions.goToScreen(mCurrentScreen);
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_SCREEN, mCurrentScreen);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void setInitialScreen(int screenId) {
        // Like restoring, this bypasses setScreen, so no finalization happens even for
        // SCREEN_END_FLOW.
        mCurrentScreen = screenId;
        mViewActions.goToScreen(mCurrentScreen);
    }

    @Override
    public void onBack() {
        Logger.d("onBack at screen " + mCurrentScreen);
        // Only the start, ready-to-go and notifications screens have fixed back targets; every
        // other screen goes back to whatever the view's back stack returns.
        switch (mCurrentScreen) {
            case SCREEN_START:
                mViewActions.exitStartUpFlow(false);
                break;
            case SCREEN_READY_TO_GO:
                setScreen(SCREEN_END_FLOW);
                break;
            case SCREEN_ENABLE_NOTIFICATIONS:
                if (mInStartUpFlow) {
                    // Passing true tells the view that the user is leaving from the notifications
                    // screen.
                    mViewActions.exitStartUpFlow(true);
                } else {
                    setScreen(SCREEN_END_FLOW);
                }
                break;
            default:
                popScreenFromBackStack();
        }
    }

    private void popScreenFromBackStack() {
        // The id the view returns becomes the current screen directly. A value of -1 means the
        // stack was empty, and the flow then ends, which also overwrites the -1 with
        // SCREEN_END_FLOW.
        mCurrentScreen = mViewActions.backInStack();
        if (mCurrentScreen == -1) {
            setScreen(SCREEN_END_FLOW);
        }
    }

    @Override
    public void onNext() {
        Logger.d("onNext at screen " + mCurrentScreen);
        switch (mCurrentScreen) {
            case SCREEN_START:
                setScreen(SCREEN_GET_READY_TO_CONNECT);
                // Records with Once that the start screen has been passed, so later Once checks
                // see it as done.
                Once.markDone("ConnectStart");
                break;
            case SCREEN_GET_READY_TO_CONNECT:
                setScreen(SCREEN_CONNECTING);
                break;
            case SCREEN_NO_NEED_TO_PAIR:
                setScreen(SCREEN_END_FLOW);
                Once.markDone("YourTomTomDevice");
                break;
            case SCREEN_HELP_IDENTIFY:
                setScreen(SCREEN_END_FLOW);
                break;
            case SCREEN_NAV4SPP_INSTRUCTIONS:
                setScreen(SCREEN_END_FLOW);
                break;
            case SCREEN_READY_TO_CONNECT:
                setScreen(SCREEN_CONNECTING);
                break;
            case SCREEN_CONNECTING:
                // On Android versions without notification support, SCREEN_ENABLE_NOTIFICATIONS is
                // skipped and ConnectNotifications is still marked, as if that step had been
                // finished.
                if (NotificationSettings.androidVersionSupportedForNotifications()) {
                    setScreen(SCREEN_ENABLE_NOTIFICATIONS);
                    Once.markDone("ConnectPairing");
                } else {
                    // Skip the notifications screen if the Android version is not supported.
                    setScreen(SCREEN_READY_TO_GO);
                    Once.markDone("ConnectNotifications");
                }
                break;
            case SCREEN_ENABLE_NOTIFICATIONS:
                if (mInStartUpFlow) {
                    setScreen(SCREEN_READY_TO_GO);
                    Once.markDone("ConnectNotifications");
                } else {
                    setScreen(SCREEN_END_FLOW);
                }
                break;
            case SCREEN_READY_TO_GO:
                setScreen(SCREEN_END_FLOW);
                break;
            case SCREEN_QR_ERROR:
                // Return to the screen shown before the error
                popScreenFromBackStack();
                break;
            default:
                // Screens 4, 7 and 11 (country select, connect help and end of flow) have no next
                // step here, so Next only logs for them.
                Logger.e("onNext: Error, unknown screen " + mCurrentScreen);
                break;
        }
    }

    @Override
    public void onSkip() {
        // Only the start, ready-to-connect and notifications screens can be skipped. Skipping the
        // start screen ends the flow and marks SkipStartUpFlow.
        switch (mCurrentScreen) {
            case SCREEN_START:
                setScreen(SCREEN_END_FLOW);
                Once.markDone("SkipStartUpFlow");
                break;
            case SCREEN_READY_TO_CONNECT:
                setScreen(SCREEN_END_FLOW);
                break;
            case SCREEN_ENABLE_NOTIFICATIONS:
                if (mInStartUpFlow) {
                    setScreen(SCREEN_READY_TO_GO);
                    Once.markDone("ConnectNotifications");
                } else {
                    setScreen(SCREEN_END_FLOW);
                }
                break;
            default:
                Logger.d("Skip not implemented for screen " + mCurrentScreen);
                break;
        }
    }

    @Override
    public void onJumpToScreen(int screenNumber) {
        // Goes through setScreen, so jumping to SCREEN_END_FLOW also finalizes the selection. The
        // number is not checked against the SCREEN_ constants.
        setScreen(screenNumber);
    }

    @Override
    public void onError(int errorId) {
        // Only ERROR_QR_CODE_INVALID has a screen; any other id is logged and the current screen
        // stays.
        switch (errorId) {
            case ERROR_QR_CODE_INVALID:
                setScreen(SCREEN_QR_ERROR);
                break;
            default:
                Logger.d("Unknown error screen " + errorId);
                break;
        }
    }

    /**
     * Activates or deactivates the AppLink based on deviceHasAppLink.
     * Usually done if the previously selected device HAS AppLink
     * and you select a new device that does NOT have AppLink, to deactivate AppLink.
     * Might also be done when previously selected a device without AppLink
     * and now selecting a device that DOES have AppLink.
     *
     * @param context       Context.
     * @param deviceHasAppLink if then device supports app link or not
     */
    public static void toggleAppLinkStatus(Context context, boolean deviceHasAppLink) {
        // AppLinkManager is given the application context rather than the caller's. If that
        // context is null, the status is left unchanged.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            AppLinkManager.setAppLinkIsNeeded(applicationContext, deviceHasAppLink);
            AppLinkManager.startAppLinkIfNeeded(applicationContext);
        }
    }

    @Override
    public boolean inStartUpFlow() {
        // Fixed at construction; screen presenters read it through FlowActions to decide
        // start-up-only behavior, such as sending the pairing analytics events.
        return mInStartUpFlow;
    }
}
