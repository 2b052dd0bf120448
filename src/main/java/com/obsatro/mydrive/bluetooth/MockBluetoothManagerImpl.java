/*
 * Simulates BluetoothManager in memory for tests, with no adapter or broadcasts: an enabled flag,
 * a set of paired address strings and three listener sets whose callbacks run synchronously on the
 * caller's thread. A successful startPairing records the address, so isPairedWith returns true for
 * it until clearPairedDevices.
 */
package com.obsatro.mydrive.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Simulates Bluetooth for testing.
 */
public class MockBluetoothManagerImpl implements BluetoothManager {
    private boolean mBTEnabled = false;
    private final Set<String> mPairedDevices = new HashSet<>();
    /**
     * Plain HashSets, so a listener must not register or unregister from inside its own callback,
     * or the iteration fails with ConcurrentModificationException.
     */
    private final Set<StateListener> mStateListeners = new HashSet<>();
    private final Set<ConnectionStateListener> mConnectionStateListeners = new HashSet<>();
    private final Set<BondStateListener> mBondStateListeners = new HashSet<>();

    /**
     * Builds a real BluetoothDevice by writing the address into a Parcel and reading it back
     * through the platform CREATOR; recycling in finally returns the parcel even if reading
     * throws.
     */
    private static BluetoothDevice createFakeDevice(String address) {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeString(address);
            // Move the pointer to the beginning of the parcel
            parcel.setDataPosition(0);
            return BluetoothDevice.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void registerStateListener(StateListener listener) {
        mStateListeners.add(listener);
    }

    @Override
    public void unregisterStateListener(StateListener listener) {
        mStateListeners.remove(listener);
    }

    @Override
    public void registerConnectionStateListener(ConnectionStateListener listener) {
        mConnectionStateListeners.add(listener);
    }

    @Override
    public void unregisterConnectionStateListener(ConnectionStateListener listener) {
        mConnectionStateListeners.remove(listener);
    }

    @Override
    public void registerBondStateListener(BondStateListener listener) {
        mBondStateListeners.add(listener);
    }

    @Override
    public void unregisterBondStateListener(BondStateListener listener) {
        mBondStateListeners.remove(listener);
    }

    @Override
    public boolean isBluetoothEnabled() {
        return mBTEnabled;
    }

    @Override
    public boolean enableBluetooth(Activity activity, int requestId) {
        // Unlike the real manager this always returns true and replays TurningOn then On to each
        // listener, even when already enabled.
        mBTEnabled = true;
        for (StateListener listener : mStateListeners) {
            listener.onBluetoothTurningOn();
            listener.onBluetoothOn();
        }
        return true;
    }

    @Override
    public boolean isPairedWith(String address) {
        return mPairedDevices.contains(address);
    }

    @Override
    public boolean startPairing(final String address) {
        try {
            // The device is built before the prefix check, so an exception while building it ends
            // the attempt with false whatever the prefix.
            final BluetoothDevice device = createFakeDevice(address);

            // Only the "00" prefix returns false with no callbacks; "01" replays a failed bond
            // without recording the address.
            if (address.startsWith("00")) {
                // Don't even start the pairing operation.
                return false;
            } else if (address.startsWith("01")) {
                // Pairing operation will end unbonded.
                for (BondStateListener listener : mBondStateListeners) {
                    listener.onBonding(device);
                    listener.onACLConnected(device);
                    listener.onNotBonded(device);
                }
            } else {
                // Pairing operation will end bonded (default).
                for (BondStateListener listener : mBondStateListeners) {
                    listener.onBonding(device);
                    listener.onACLConnected(device);
                    listener.onBonded(device);
                }
                mPairedDevices.add(address);
            }
            return true;
        } catch (IllegalArgumentException | NullPointerException e) {
            Logger.d("Failed to create fake BluetoothDevice. " + e);
            return false;
        }
    }

    /**
     * Resets pairing state between tests without firing any bond callbacks.
     */
    public void clearPairedDevices() {
        mPairedDevices.clear();
    }

    @Override
    public boolean cancelDiscovery() {
        return false;
    }

    @Override
    public boolean startDiscovery() {
        return false;
    }
}
