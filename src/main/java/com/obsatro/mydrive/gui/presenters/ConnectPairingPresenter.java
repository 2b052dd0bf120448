package com.obsatro.mydrive.gui.presenters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obsatro.mydrive.MyDriveServices;
import com.obsatro.mydrive.bluetooth.BluetoothManager;
import com.obsatro.mydrive.commons.data.NavigationDevice;
import com.obsatro.mydrive.services.mvp.MyDrivePresenter;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Presenter implementation. Handles actions related to pairing to a BT device.
 */
public class ConnectPairingPresenter implements MyDrivePresenter, ConnectPairingContract.UserActions {

    private final Context mContext;
    private final ConnectPairingContract.ViewActions mViewActions;
    private final ConnectFlowContract.FlowActions mFlowActions;
    private final MyDriveServices mMyDriveServices;
    /**
     * Reacts only to events for mAddressToPairWith. Registered in startPairing, and removed on
     * every outcome and in destroy.
     */
    private BluetoothManager.BondStateListener mBondStateListener;
    /**
     * True once an ACL link to the target came up during this attempt. startPairing resets it.
     */
    private boolean mACLConnected;
    private String mAddressToPairWith;
    /**
     * Holds an outcome that arrived while paused. Only the latest one is kept, and resume runs it
     * once.
     */
    private Runnable mDelayedActions;
    private boolean mIsResumed;

    /**
     * Constructor.
     *
     * @param viewActions View actions implementation
     * @param flowActions Flow actions implementation
     * @param context     the context
     */
    public ConnectPairingPresenter(@NonNull ConnectPairingContract.ViewActions viewActions,
                                   @NonNull ConnectFlowContract.FlowActions flowActions,
                                   @NonNull Context context) {
        mBondStateListener = new BluetoothManager.BondStateListener() {
            @Override
            public void onNotBonded(BluetoothDevice device) {
                // Dropping to not bonded after an ACL link counts as cancelled. Without a link it
                // counts as failed.
                if (!TextUtils.isEmpty(mAddressToPairWith)
                        && device.getAddress().equals(mAddressToPairWith)) {
                    if (mACLConnected) {
                        onPairingCancelled();
                    } else {
                        onPairingFailed();
                    }
                }
            }

            @Override
            public void onBonding(BluetoothDevice device) {
                Logger.d("Bonding with " + device.getAddress());
            }

            @Override
            public void onBonded(BluetoothDevice device) {
                if (!TextUtils.isEmpty(mAddressToPairWith)
                        && device.getAddress().equals(mAddressToPairWith)) {
                    onPairingSuccess();
                }
            }

            @Override
            public void onACLConnected(BluetoothDevice device) {
                if (!TextUtils.isEmpty(mAddressToPairWith)
                        && device.getAddress().equals(mAddressToPairWith)) {
                    mACLConnected = true;
                }
            }

            @Override
            public void onACLDisconnected(BluetoothDevice device) {
            }
        };
        mViewActions = viewActions;
        mFlowActions = flowActions;
        mContext = context;
        mMyDriveServices = new MyDriveServices(context.getApplicationContext());
    }

    /**
     * The pairing was cancelled. Takes the user back to the previous screen.
     */
    void pairingCancelledActions() {
        mFlowActions.onBack();
    }

    /**
     * The pairing is cancelled here.
     * Check {@link #startPairing(String)} for more info
     */
    private void onPairingCancelled() {
        // Remove the listener on the Bond State.
        mMyDriveServices.getBluetoothManager().unregisterBondStateListener(mBondStateListener);
        // Navigation waits for resume, so the flow never changes screen while paused.
        if (mIsResumed) {
            pairingCancelledActions();
        } else {
            mDelayedActions = new Runnable() {
                @Override
                public void run() {
                    pairingCancelledActions();
                }
            };
        }
    }



    /**
     * The pairing failed because the device is already paired with another phone
     */
    private void onDuplicatedPairing() {
        // Remove the listener on the Bond State.
        mMyDriveServices.getBluetoothManager().unregisterBondStateListener(mBondStateListener);
        // Nothing navigates here. The dialog's OK or Settings buttons step back.
        mViewActions.showUnpairRequiredDialog();
    }

    /**
     * The pairing failed. Takes the user back to the previous screen.
     */
    void pairingFailedActions() {
        // Goes back first, then shows the error dialog.
        mFlowActions.onBack();
        mViewActions.showErrorDialog();
    }

    /**
     * The pairing failed here.
     * Check {@link #startPairing(String)} for more info
     */
    private void onPairingFailed() {
        // Remove the listener on the Bond State.
        mMyDriveServices.getBluetoothManager().unregisterBondStateListener(mBondStateListener);
        if (mIsResumed) {
            pairingFailedActions();
        } else {
            mDelayedActions = new Runnable() {
                @Override
                public void run() {
                    pairingFailedActions();
                }
            };
        }
    }

    /**
     * The pairing was a success. Go to the next screen.
     */
    void pairingSuccessActions() {
        mFlowActions.onNext();
    }

    /**
     * The pairing is successful here.
     * Check {@link #startPairing(String)} for more info
     */
    private void onPairingSuccess() {
        // Remove the listener on the Bond State.
        mMyDriveServices.getBluetoothManager().unregisterBondStateListener(mBondStateListener);

        // Store the information about the device so that the app can sync with it.
        NavigationDevice.storeFinalDeviceSelection(mContext);

        // The device is stored even while paused. Only the move to the next screen waits for
        // resume.
        if (mIsResumed) {
            pairingSuccessActions();
        } else {
            mDelayedActions = new Runnable() {
                @Override
                public void run() {
                    pairingSuccessActions();
                }
            };
        }
    }

    @Override
    public void resume() {
        mIsResumed = true;
        if (mDelayedActions != null) {
            // Runs once, then is cleared so that a second resume doesn't repeat it.
            mDelayedActions.run();
            mDelayedActions = null;
        }
    }

    @Override
    public void pause() {
        mIsResumed = false;
        // Every pause resets the view to the explanatory text.
        mViewActions.showText();
    }

    @Override
    public void destroy() {
        // Remove the listener on the Bond State.
        mMyDriveServices.getBluetoothManager().unregisterBondStateListener(mBondStateListener);
    }

    /**
     * Launches the pairing sequence.
     *
     * @param deviceAddress the address of the device the user is trying to pair with.
     */
    @Override
    public void startPairing(String deviceAddress) {
        BluetoothManager bluetoothManager = mMyDriveServices.getBluetoothManager();
        // Reset for each attempt, so a link from an earlier attempt cannot turn a failure into a
        // cancel.
        mACLConnected = false;
        mAddressToPairWith = deviceAddress;
        // If isPairedWith reports the address, the unpair dialog is shown and no listener is
        // registered.
        if (bluetoothManager.isPairedWith(mAddressToPairWith)) {
            onDuplicatedPairing();
            return;
        }
        // Register a listener for the Bond State so that we can react to the result of the
        // pairing sequence.
        bluetoothManager.registerBondStateListener(mBondStateListener);

        // We can now finally go ahead and try to pair to the device.
        if (!mMyDriveServices.getBluetoothManager().startPairing(mAddressToPairWith)) {
            // A false result means pairing never started. The attempt fails at once, which also
            // removes the listener.
            onPairingFailed();
        }
    }

    /**
     * Called when the user selects 'Settings' in the dialog.
     */
    @Override
    public void onDialogSettingsPressed() {
        // Opens Bluetooth settings and also steps the flow back.
        mViewActions.showBTSettings();
        mFlowActions.onBack();
    }

    /**
     * Called when the user selects 'Ok' in the dialog.
     */
    @Override
    public void onDialogOkPressed() {
        mFlowActions.onBack();
    }
}
