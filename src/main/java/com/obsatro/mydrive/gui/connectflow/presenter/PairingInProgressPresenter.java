/*
 * Runs Bluetooth pairing with the selected navigation device and routes the outcome to the next
 * screen. startPairing subscribes to pair() followed by a load of the saved device. Success,
 * failure and cancellation are handled at once if the presenter is resumed. Otherwise each is
 * stored as a single Runnable in mDelayedActions, which the next resume runs once. The
 * duplicate-pairing dialog is shown immediately in either state, and destroy clears the
 * subscription.
 */
package com.obsatro.mydrive.gui.connectflow.presenter;

import android.content.Context;
import android.util.Log;

import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.mydrive.services.mvp.MyDrivePresenter;
import com.obsatro.pnd.PndController;
import com.obsatro.pnd.bluetooth.errors.AlreadyPairedException;
import com.obsatro.pnd.bluetooth.errors.BondingCancelledException;
import com.obsatro.pnd.bluetooth.errors.BondingFailedException;
import com.obsatro.pnd.model.NavigationDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class PairingInProgressPresenter implements MyDrivePresenter, PairingInProgressContract.UserActions {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private final PairingInProgressContract.ViewActions mViewActions;

    private final ConnectFlowNavigator navigator;
    private final PndController pndController;

    /**
     * Holds the outcome that arrived while paused. Only one is kept, so a later outcome overwrites
     * an earlier one that is still pending.
     */
    private Runnable mDelayedActions;

    /**
     * False until the first resume(), so an outcome that arrives before the screen is resumed is
     * deferred as well.
     */
    private boolean mIsResumed;
    private final Context context;

    public PairingInProgressPresenter(PairingInProgressContract.ViewActions viewActions, Context context, ConnectFlowNavigator navigator, PndController pndController) {
        this.mViewActions = viewActions;
        this.navigator = navigator;
        this.pndController = pndController;
        this.context = context;
    }

    private void onPairingCancelled() {
        if (mIsResumed) {
            pairingCancelledActions();
        } else {
            mDelayedActions = this::pairingCancelledActions;
        }
    }

    /**
     * Cancellation only returns to the previous screen; no error dialog is shown.
     */
    void pairingCancelledActions() {
        navigator.back();
    }

    /**
     * Unlike the other outcomes, this is not deferred: the view is asked for the unpair dialog
     * even while paused.
     */
    private void onDuplicatedPairing() {
        mViewActions.showUnpairRequiredDialog();
    }

    private void onPairingFailed() {
        if (mIsResumed) {
            pairingFailedActions();
        } else {
            mDelayedActions = this::pairingFailedActions;
        }
    }

    /**
     * Goes back first, then asks the view for the error dialog.
     */
    void pairingFailedActions() {
        navigator.back();
        mViewActions.showErrorDialog();
    }

    private void onPairingSuccess(final NavigationDevice navigationDevice) {
        if (mIsResumed) {
            pairingSuccessActions(navigationDevice);
        } else {
            mDelayedActions = () -> pairingSuccessActions(navigationDevice);
        }
    }

    /**
     * A device that is not valid or not paired is ignored: no navigation happens. Otherwise the
     * enable-notifications screen is opened before ready-to-go only when the PndController still
     * needs notifications enabled.
     */
    void pairingSuccessActions(NavigationDevice navigationDevice) {
        if (navigationDevice.isValid() && navigationDevice.getPaired()) {
            // We can move to the next screen
            if (pndController.needsNotificationsEnabled()) {
                navigator.openEnableNotifications();
            } else {
                navigator.openReadyToGo();
            }
        }
    }

    @Override
    public void resume() {
        mIsResumed = true;
        // Runs the pending outcome once and clears it, so a later resume does not repeat the
        // navigation.
        if (mDelayedActions != null) {
            mDelayedActions.run();
            mDelayedActions = null;
        }
    }

    @Override
    public void pause() {
        mIsResumed = false;
        mViewActions.showText();
    }

    @Override
    public void destroy() {
        compositeDisposable.clear();
    }

    @Override
    public void startPairing() {
        // observeOn sits before andThen, so the pair() completion is delivered on the main thread
        // and getSavedDevice is subscribed from there. The saved device loads only after pairing
        // completes.
        compositeDisposable.add(pndController.pair()
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(pndController.getSavedDevice())
                .subscribe(
                        navigationDevice -> onPairingSuccess(navigationDevice),
                        error -> {
                            Log.e("ConnectPairingPresenter", "startPairing: ", error);
                            // An AlreadyPairedException, thrown directly or as the direct cause,
                            // leads to the unpair-required dialog. A BondingCancelledException
                            // counts as cancellation. A BondingFailedException and every other
                            // error count as failure.
                            if (error instanceof AlreadyPairedException) {
                                onDuplicatedPairing();
                            } else if (error.getCause() instanceof AlreadyPairedException) {
                                onDuplicatedPairing();
                            } else if (error instanceof BondingFailedException) {
                                onPairingFailed();
                            } else if (error instanceof BondingCancelledException) {
                                onPairingCancelled();
                            } else {
                                onPairingFailed();
                            }
                        }
                ));
    }

    @Override
    public void onDialogSettingsPressed() {
        // Both dialog buttons leave this screen; Settings first asks the view to open Bluetooth
        // settings.
        mViewActions.showBTSettings();
        navigator.back();
    }

    @Override
    public void onDialogOkPressed() {
        navigator.back();
    }
}
