package com.obsatro.mydrive.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

/**
 * Manages the bluetooth adapter and pairing with other devices.
 */
public interface BluetoothManager {

    /**
     * Receives state change messages for the bluetooth adapter.
     */
    interface StateListener {
        /**
         * Bluetooth is now turned off.
         */
        void onBluetoothOff();

        /**
         * Bluetooth is turning off.
         */
        void onBluetoothTurningOff();

        /**
         * Bluetooth is turning on.
         */
        void onBluetoothTurningOn();

        /**
         * Bluetooth is now turned on.
         */
        void onBluetoothOn();
    }

    /**
     * Receives bond state change messages for a given bluetooth device.
     */
    interface BondStateListener {
        /**
         * The given device is not bonded.
         */
        void onNotBonded(BluetoothDevice device);

        /**
         * The given device has started bonding.
         */
        void onBonding(BluetoothDevice device);

        /**
         * The given device has finished bonding.
         */
        void onBonded(BluetoothDevice device);

        /**
         * ACL connection has been established to the given device.
         */
        void onACLConnected(BluetoothDevice device);

        /**
         * ACL disconnection from the given device.
         */
        void onACLDisconnected(BluetoothDevice device);
    }

    /**
     * Receives connection state changes.
     */
    interface ConnectionStateListener {
        /**
         * The given device is now disconnected.
         */
        void onDisconnected(BluetoothDevice device);

        /**
         * The given device is disconnecting.
         */
        void onDisconnecting(BluetoothDevice device);

        /**
         * The given device is connecting.
         */
        void onConnecting(BluetoothDevice device);

        /**
         * The given device is now connected.
         */
        void onConnected(BluetoothDevice device);
    }

    /**
     * Register a state callback.
     *
     * @param listener Listener for state change events
     */
    void registerStateListener(StateListener listener);

    /**
     * Unregister a state callback.
     *
     * @param listener Listener for state change events (which was previously registered)
     */
    void unregisterStateListener(StateListener listener);

    /**
     * Register a connection state listener.
     *
     * @param listener Listener for connection state changes
     */
    void registerConnectionStateListener(ConnectionStateListener listener);

    /**
     * Unregister a connection state listener.
     *
     * @param listener Listener for connection state changes (which was previously registered)
     */
    void unregisterConnectionStateListener(ConnectionStateListener listener);

    /**
     * Register a bond state listener.
     *
     * @param listener Listener for bond state changes
     */
    void registerBondStateListener(BondStateListener listener);

    /**
     * Unregister a bond state listener.
     *
     * @param listener Listener for bond state changes (which was previously registered)
     */
    void unregisterBondStateListener(BondStateListener listener);

    /**
     * Check if Bluetooth is enabled.
     *
     * @return true if turned on, false otherwise
     */
    boolean isBluetoothEnabled();

    /**
     * Checks if bluetooth is enabled.
     * Attempts to enable it if it isn't.
     *
     * @param activity Activity to use to turn it on
     * @param requestId Request code passed to startActivityForResult
     * @return true if a request to turn bluetooth on was started, false otherwise
     */
    boolean enableBluetooth(Activity activity, int requestId);

    /**
     * Checks if this device is paired with the given address.
     *
     * @param address MAC address of the device to check for
     * @return true if the device is bonded, false otherwise
     */
    boolean isPairedWith(String address);

    /**
     * Attempts to initiate pairing with the given address. The success does not mean pairing success.
     * Status updates will be sent to client via BluetoothManager.BondStateListener.
     *
     * @param address MAC address of the device to pair with. Must be in "XX:XX:XX:XX:XX:XX" format.
     * @return true if pairing started, false otherwise
     */
    boolean startPairing(String address);

    /**
     * Start discovery the devices that the phone should try to pair with
     *
     * @return true with success, false otherwise
     */
    boolean startDiscovery();

    /**
     * Cancel discovery the devices
     *
     * @return true with success, false otherwise
     */
    boolean cancelDiscovery();
}
