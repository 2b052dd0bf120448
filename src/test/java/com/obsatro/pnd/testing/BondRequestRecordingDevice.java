package com.obsatro.pnd.testing;

import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Robolectric's device shadow that also tells when the app has asked to bond, so a test answers only then. */
@Implements(BluetoothDevice.class)
public class BondRequestRecordingDevice extends ShadowBluetoothDevice {
    public static volatile boolean bondRequested;

    @Implementation
    @Override
    protected boolean createBond() {
        bondRequested = true;
        return super.createBond();
    }
}
