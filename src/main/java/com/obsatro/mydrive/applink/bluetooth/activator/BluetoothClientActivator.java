/*
 * On activation, checks that Bluetooth is supported, picks a paired device whose name matches the
 * configured one, and opens an asynchronous SPP client to it on a queue taken from the registry.
 * The client uses BT_LISTEN_UUID, the same UUID the server activator publishes. start reads the
 * consumed fields, so they must be set before it runs. stop closes the client only if start got
 * far enough to create it.
 */
package com.obsatro.mydrive.applink.bluetooth.activator;

import android.bluetooth.BluetoothDevice;

import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.applink.bluetooth.Bluetooth;
import com.obsatro.mydrive.applink.bluetooth.BluetoothConstants;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.service.ComponentException;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry;

import java.util.Set;

@Component
public class BluetoothClientActivator {
    @Consumes
    public BluetoothClientConfiguration configuration;

    @Consumes
    public NamedQueueRegistry queueRegistry;

    @Consumes
    public AppLink.StateListener listener;

    @Consumes
    public Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    @Produces
    public Bluetooth bluetooth = new Bluetooth();

    @Produces
    public CommunicationDevice bluetoothClient;

    @Activate
    public void start() {
        NamedQueue queue = queueRegistry.obtain(BluetoothClientActivator.class);

        // Throws before any device lookup, which leaves bluetoothClient null.
        if (!bluetooth.utils().isSupported())
            throw new ComponentException("Bluetooth adapter not available");

        Set<BluetoothDevice> devices = bluetooth.utils().getPairedDevices();
        BluetoothDevice device = selectDevice(devices);

        bluetoothClient = bluetooth.createAsyncBluetoothSppClient(
                uncaughtExceptionHandler,
                listener,
                device,
                BluetoothConstants.BT_LISTEN_UUID,
                queue
        );

        bluetoothClient.open();
    }

    private BluetoothDevice selectDevice(Set<BluetoothDevice> devices) {
        // The ternary yields the configured name in both branches. A null name makes findDevice
        // take the first device the set iterates, so with several paired devices the choice
        // follows the set's order.
        BluetoothDevice device = findDevice(devices, null, configuration.getDeviceName() != null ? configuration.getDeviceName() : null);
        // Also thrown when no devices are paired at all, because findDevice then returns its null
        // fallback.
        if (device == null)
            throw new ComponentException("Device not found: " + configuration.getDeviceName());
        return device;
    }

    /**
     * Returns the passed-in device unchanged when nothing matches. The loop stops at the first
     * match, so if two paired devices share a name, iteration order decides which one is used.
     */
    private BluetoothDevice findDevice(Set<BluetoothDevice> devices, BluetoothDevice device, String deviceName) {
        for (BluetoothDevice pairedDevice : devices) {
            if (deviceName == null || deviceName.equals(pairedDevice.getName())) {
                device = pairedDevice;
                break;
            }
        }
        return device;
    }

    @Deactivate
    public void stop() {
        // Stays null when start threw before the client was created, for example when the adapter
        // is unsupported or the device was not found.
        if (bluetoothClient != null) {
            bluetoothClient.close();
        }
    }
}
