/*
 * Drives the pairing step where the user gets ready to scan a device's QR code, turning view
 * events into Bluetooth, preference, analytics and flow calls. Pressing next, or dismissing the
 * Bluetooth dialog, starts Bluetooth discovery and opens the scanner, but only while Bluetooth is
 * enabled. The back, not-now, scan-success and scan-failure handlers each cancel discovery before
 * handing control to the flow. A successful scan stores the device's MUID and model in
 * preferences, posts the scanned information as a sticky EventBus event and advances the flow.
 */
package com.obsatro.mydrive.gui.presenters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obsatro.mydrive.MyDriveServices;
import com.obsatro.mydrive.bluetooth.BluetoothManager;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.dagger.components.MyDriveInjectorComponentProvider;
import com.obsatro.mydrive.gui.model.PNDInformation;
import com.obsatro.mydrive.utils.Preferences;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class ConnectReadyPresenter implements ConnectReadyContract.UserActions {

    private static final String TAG = "ConnectReadyPresenter";

    private final ConnectReadyContract.ViewActions mViewActions;

    private final ConnectFlowContract.FlowActions mFlowActions;

    private final Context mContext;

    @NonNull
    private final BluetoothManager mBluetoothManager;

    /**
     * Null until the inject call at the end of the constructor fills it; onBackPressed relies on
     * it being set.
     */
    @Inject
    AnalyticsManager mAnalyticsManager;

    public ConnectReadyPresenter(@NonNull ConnectReadyContract.ViewActions viewActions,
                                 @NonNull ConnectFlowContract.FlowActions flowActions,
                                 @NonNull Context context) {
        mViewActions = viewActions;
        mFlowActions = flowActions;
        mContext = context;
        // The Bluetooth manager comes from a services object built on the application context, not
        // from injection.
        final MyDriveServices myDriveServices = new MyDriveServices(mContext.getApplicationContext());
        mBluetoothManager = myDriveServices.getBluetoothManager();
        // Injection runs last, so the analytics field is only usable once construction has
        // finished.
        MyDriveInjectorComponentProvider.getInjectorComponent().inject(this);
    }

    private void cancelDiscovery(){
        mBluetoothManager.cancelDiscovery();
    }

    /**
     * Discovery is started before the loading state and scanner are shown; the exit handlers stop
     * it again through cancelDiscovery.
     */
    private void gotoScanQRCode(){
        mBluetoothManager.startDiscovery();
        mViewActions.showLoading();
        mViewActions.scanQRCode();
    }

    @Override
    public void onBackPressed() {
        cancelDiscovery();
        // Reads the model stored by onQRCodeScanSuccess; if nothing is stored under this key, the
        // default null is sent as the analytics label.
        String deviceName = Preferences.getStringPreference(mContext, "preference_selected_device_unconfirmed", null);
        mAnalyticsManager.sendEventHit(TAG, "PAIRING_FLOW", "CANCELED", deviceName);
        mFlowActions.onBack();
    }

    @Override
    public void onNextPressed() {
        boolean bluetoothEnabled = mBluetoothManager.isBluetoothEnabled();
        if(bluetoothEnabled){
            gotoScanQRCode();
        }
        else{
            mViewActions.showEnablingBluetoothDialog();
        }
    }

    /**
     * Rechecks Bluetooth after the enable dialog closes; if it is still off, nothing happens and
     * the screen stays as it was.
     */
    @Override
    public void onBluetoothDialogDismissed() {
        boolean bluetoothEnabled = mBluetoothManager.isBluetoothEnabled();
        if(bluetoothEnabled){
            gotoScanQRCode();
        }
    }

    @Override
    public void onNotNowPressed() {
        cancelDiscovery();
        mFlowActions.onSkip();
    }

    @Override
    public void onQRCodeScanSuccess(PNDInformation pndInformation) {
        cancelDiscovery();
        // The scanned information decides whether the app-link status is switched on or off.
        ConnectFlowPresenter.toggleAppLinkStatus(mContext, pndInformation.needsAppLink());
        Preferences.storeStringPreference(mContext, "MUID", pndInformation.mMUID);
        Preferences.storeStringPreference(mContext, "preference_selected_device_unconfirmed", pndInformation.mModel);
        // Posted sticky, so a subscriber that registers after this call still receives the latest
        // scanned information.
        EventBus.getDefault().postSticky(pndInformation);
        mFlowActions.onNext();
    }

    @Override
    public void onQRCodeScanFailed() {
        cancelDiscovery();
        mFlowActions.onError(1);
    }

    @Override
    public void onUpdatePlayServicesRequired() {
        mViewActions.showUpdatePlayServicesMessage();
    }

    @Override
    public void onNeedHelpPressed() {
        mFlowActions.onJumpToScreen(7);
    }

    @Override
    public void onNoBluetoothPressed() {
        mFlowActions.onJumpToScreen(4);
    }
}
