/*
 * Reacts to a broadcast that carries a Bluetooth device. If that device is paired with this phone,
 * it starts BtPndInfoService with the device's MAC address so the service can read the device's
 * info. The receiver is a lazily created, process-wide singleton.
 */
package com.obsatro.mydrive.pndconnection.information;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatro.mydrive.commons.utils.MyDriveUtils;

import java.util.Set;

import com.obsatro.mydrive.commons.logging.Logger;

public class ACLConnectListener extends BroadcastReceiver {

    private static ACLConnectListener mInstance;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized ACLConnectListener getInstance() {
        if(mInstance == null) {
            mInstance = new ACLConnectListener();
        }

        return mInstance;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Intent serviceIntent = new Intent(context, BtPndInfoService.class);

        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device != null) {
            Logger.d("Got ACL connect from " + device.getAddress());

            final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            final Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            if (pairedDevices.contains(device)) {
                serviceIntent.putExtra(BtPndInfoService.KEY_BLUETOOTH_MAC, device.getAddress());
                if(MyDriveUtils.isAndroidOAndAbove()){
                    // From Android O a background start must use startForegroundService. The
                    // service must then call startForeground, which BtPndInfoService does in
                    // onStartCommand.
                    context.startForegroundService(serviceIntent);
                }else {
                    context.startService(serviceIntent);
                }
            } else {
                Logger.d(device.getAddress() + " is not paired");
            }
        }
    }
}
