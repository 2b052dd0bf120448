/*
 * Handles the screen where the user starts connecting a device by scanning its QR code. Scanning
 * requires Bluetooth to be on. If it is, discovery starts and the view shows loading and the
 * scanner. If not, the view shows the enable-Bluetooth dialog, and dismissing it checks again.
 * Back, skip, scan success and scan failure each cancel discovery first. A successful scan stores
 * the device as selected, then opens the connecting screen. Subscriptions sit in a
 * CompositeDisposable that dispose clears.
 */
package com.obsatro.mydrive.gui.connectflow.presenter;

import android.util.Log;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.mydrive.gui.model.PNDInformation;
import com.obsatro.pnd.PndController;
import com.obsatro.pnd.bluetooth.BluetoothManager;
import com.obsatro.pnd.model.NavigationDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ReadyToConnectPresenter implements ReadyToConnectContract.UserActions {

    private static final String TAG = ReadyToConnectPresenter.class.getSimpleName();

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private final ReadyToConnectContract.ViewActions mViewActions;

    private final ConnectFlowController connectFlowController;

    private final ConnectFlowNavigator navigator;
    private final AnalyticsManager mAnalyticsManager;
    private final PndController pndController;
    private final BluetoothManager mBluetoothManager;

    public ReadyToConnectPresenter(ReadyToConnectContract.ViewActions mViewActions,
                                   ConnectFlowController connectFlowController,
                                   ConnectFlowNavigator navigator,
                                   BluetoothManager bluetoothManager,
                                   AnalyticsManager analyticsManager,
                                   PndController pndController) {
        this.mViewActions = mViewActions;
        this.connectFlowController = connectFlowController;
        this.navigator = navigator;
        this.mAnalyticsManager = analyticsManager;
        this.pndController = pndController;
        this.mBluetoothManager = bluetoothManager;
    }

    @Override
    public void dispose() {
        // clear() disposes pending lookups but leaves the container usable, so later presses can
        // still subscribe.
        compositeDisposable.clear();
    }

    private void cancelDiscovery() {
        mBluetoothManager.cancelDiscovery();
    }

    /**
     * Discovery starts before the scanner opens, so it runs while the user scans. The scan-result,
     * back and skip paths stop it through cancelDiscovery.
     */
    private void gotoScanQRCode() {
        mBluetoothManager.startDiscovery();
        mViewActions.showLoading();
        mViewActions.scanQRCode();
    }

    @Override
    public void onBackPressed() {
        cancelDiscovery();
        // The CANCELED event is sent only once the saved device loads, while navigator.back() runs
        // right away without waiting. A lookup failure is only logged.
        compositeDisposable.add(pndController.getSavedDeviceSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (device) -> mAnalyticsManager.sendEventHit(TAG, "PAIRING_FLOW", "CANCELED", device.getName()),
                        (error) -> Logger.e("Retrieving device was unsuccessful", error)
                ));
        navigator.back(); // cancel the connect device flow
    }

    @Override
    public void onScanPressed() {
        if (mBluetoothManager.isBluetoothEnabled()) {
            gotoScanQRCode();
        } else {
            mViewActions.showEnablingBluetoothDialog();
        }
    }

    @Override
    public void onBluetoothDialogDismissed() {
        // After the enable-Bluetooth dialog closes, scanning starts only if Bluetooth is now on;
        // otherwise nothing happens.
        if (mBluetoothManager.isBluetoothEnabled()) {
            gotoScanQRCode();
        }
    }

    @Override
    public void onNotNowPressed() {
        cancelDiscovery();
        connectFlowController.skip();
    }

    @Override
    public void onQRCodeScanSuccess(final PNDInformation pndInformation) {
        // Store the scanned device as the selected one, then open the connecting screen.
        cancelDiscovery();

        // Builds a NavigationDevice from the scanned MAC address, MUID and model, with type NORMAL
        // and the flags false and true. Storing it and re-reading the saved device run on the
        // computation scheduler. The connecting screen opens on the main thread only after both
        // succeed. On error, the error is only logged and no navigation happens.
        compositeDisposable.add(pndController.setSelectedDevice(new NavigationDevice(
                pndInformation.mMacAddress,
                pndInformation.mMUID,
                pndInformation.mModel,
                NavigationDevice.Type.NORMAL,
                false,
                true
        ))
                .andThen(pndController.getSavedDeviceSingle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (savedDevice) -> navigator.openConnecting(),
                        (error) -> Log.e(TAG, "onQRCodeScanSuccess: ", error)
                ));
    }

    @Override
    public void onQRCodeScanFailed() {
        cancelDiscovery();
        // A failed scan is passed to the controller, not the navigator, after discovery is
        // stopped.
        connectFlowController.qrCodeError();
    }

    @Override
    public void onUpdatePlayServicesRequired() {
        mViewActions.showUpdatePlayServicesMessage();
    }

    @Override
    public void onNeedHelpPressed() {
        navigator.openConnectHelp();
    }

    @Override
    public void onNoBluetoothPressed() {
        navigator.openNav4CountryList();
    }
}
