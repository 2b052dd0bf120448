/*
 * Implements BluetoothManager on the default BluetoothAdapter, turning system Bluetooth broadcasts
 * into typed listener callbacks. Listeners are kept in three sets that share one
 * BroadcastReceiver: it is registered with the Context when the first listener of any kind arrives
 * and unregistered when the last one leaves. onReceive reads the state and device extras from each
 * intent and passes them to one of three notify methods, which switch on the state and call the
 * matching method on every listener of that kind. The other methods query or drive the adapter
 * directly and return false when there is no adapter.
 */
package com.obsatro.mydrive.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Manages the bluetooth adapter and pairing with other devices.
 */
public class BluetoothManagerImpl implements BluetoothManager {
    /**
     * Pseudo bond states for ACL events, sent through notifyBondStateListeners alongside the
     * BluetoothDevice.BOND_* values; they must differ from those constants, since equal values
     * would be duplicate case labels and fail to compile.
     */
    private static final int ACL_CONNECTED = 1;
    private static final int ACL_DISCONNECTED = 2;
    /**
     * This set and the next are backed by ConcurrentHashMaps, so a listener may register or
     * unregister from inside its own callback while the set is being iterated.
     */
    private final Set<StateListener> mStateListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<StateListener, Boolean>());
    private final Set<ConnectionStateListener> mConnectionStateListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<ConnectionStateListener, Boolean>());
    private final Set<BondStateListener> mBondStateListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<BondStateListener, Boolean>());
    private final Context mContext;
    /**
     * Null when the device has no Bluetooth hardware; every method that uses it checks for null
     * first.
     */
    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * Stops the same receiver being registered twice or unregistered when it isn't registered,
     * which Context.unregisterReceiver rejects with IllegalArgumentException.
     */
    private boolean mReceiverRegistered = false;
    private final BroadcastReceiver mBluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // An action outside the five in the filter matches no branch and is ignored.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // -1 is the fallback when the extra is missing, and such intents are dropped
                // instead of being passed on as an unknown state.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state != -1) {
                    notifyStateListeners(state);
                }
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                final int state =
                        intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Both the state and the device must be present; an intent missing either produces
                // no callback.
                if (state != -1 && device != null) {
                    notifyConnectionStateListeners(state, device);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (state != -1 && device != null) {
                    notifyBondStateListeners(state, device);
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    // ACL intents carry no state extra, so the ACL_CONNECTED pseudo state lets
                    // them reuse the bond-state dispatch.
                    notifyBondStateListeners(ACL_CONNECTED, device);
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    notifyBondStateListeners(ACL_DISCONNECTED, device);
                }
            }

        }
    };

    /**
     * Constructor.
     *
     * @param context Context for registering broadcast receivers
     */
    public BluetoothManagerImpl(Context context) {
        mContext = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Registers one receiver for all five actions once any listener set is non-empty; while the
     * flag is set later calls do nothing, so a second listener of another kind does not register
     * again.
     */
    private void registerBroadcastReceiverIfNeeded() {
        if (!mReceiverRegistered &&
            (!mStateListeners.isEmpty() ||
             !mConnectionStateListeners.isEmpty() ||
             !mBondStateListeners.isEmpty())) {
            Logger.d("Registering new broadcast receiver");
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            mContext.registerReceiver(mBluetoothBroadcastReceiver, intentFilter);
            mReceiverRegistered = true;
        }
    }

    /**
     * Unregisters only when all three sets are empty, so removing the last state listener keeps
     * the receiver alive while a connection or bond listener remains.
     */
    private void unregisterBroadcastReceiverIfNeeded() {
        if (mReceiverRegistered &&
            mStateListeners.isEmpty() &&
            mConnectionStateListeners.isEmpty() &&
            mBondStateListeners.isEmpty()) {
            Logger.d("No more listeners, removing broadcast receiver");
            mContext.unregisterReceiver(mBluetoothBroadcastReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    public void registerStateListener(StateListener listener) {
        // The listener is added before the check so the emptiness test sees it; adding the same
        // listener twice keeps one entry, and a null listener makes the ConcurrentHashMap throw
        // NullPointerException.
        mStateListeners.add(listener);
        registerBroadcastReceiverIfNeeded();
    }

    @Override
    public void unregisterStateListener(StateListener listener) {
        // Removing first lets the emptiness test see the smaller set; removing a listener that was
        // never registered changes nothing but still runs the check.
        mStateListeners.remove(listener);
        unregisterBroadcastReceiverIfNeeded();
    }

    @Override
    public void registerConnectionStateListener(ConnectionStateListener listener) {
        mConnectionStateListeners.add(listener);
        registerBroadcastReceiverIfNeeded();
    }

    @Override
    public void unregisterConnectionStateListener(ConnectionStateListener listener) {
        mConnectionStateListeners.remove(listener);
        unregisterBroadcastReceiverIfNeeded();
    }

    @Override
    public void registerBondStateListener(BondStateListener listener) {
        mBondStateListeners.add(listener);
        registerBroadcastReceiverIfNeeded();
    }

    @Override
    public void unregisterBondStateListener(BondStateListener listener) {
        mBondStateListeners.remove(listener);
        unregisterBroadcastReceiverIfNeeded();
    }

    @Override
    public boolean isBluetoothEnabled() {
        return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
    }

    @Override
    public boolean enableBluetooth(Activity activity, int requestId) {
        // Missing hardware and already-enabled Bluetooth both return false without starting
        // anything; otherwise the system enable request is launched and the answer reaches the
        // activity's onActivityResult under requestId.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, requestId);
            return true;
        }
        return false;
    }

    @Override
    public boolean isPairedWith(String address) {
        // checkBluetoothAddress accepts only upper-case colon-separated hex, so a lower-case
        // address returns false even for a bonded device; the comparison below is also exact and
        // case-sensitive.
        if (mBluetoothAdapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            // Only try to access the bonded devices if device is actually capable
            final Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            // A null set is treated the same as no bonded devices.
            if (bondedDevices != null) {
                for (BluetoothDevice device : bondedDevices) {
                    if (device.getAddress().equals(address)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean startPairing(String address) {
        /*
         * This is getRemoteDevice.createBond()
         * Before API 19 createBond() is not public, so use reflection to call it.
         */
        Method m;
        // An already bonded address returns false, as do an invalid address and a missing adapter,
        // so true means a new bond attempt was requested.
        if (!isPairedWith(address) &&
            mBluetoothAdapter != null &&
            BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(address);
            if (btDevice != null) {
                // On API 19 and later the result of the public createBond is returned as is.
                if (Build.VERSION.SDK_INT >= 19) {
                    return btDevice.createBond();
                }
                // This path reports true as soon as invoke returns without throwing; any
                // exception, including a missing method, is logged and falls through to return
                // false.
                try {
                    m = BluetoothDevice.class.getMethod("createBond");
                    m.invoke(btDevice);
                    return true;
                } catch (Exception e) {
                    Logger.e("Error starting pairing process");
                }
            }
        }
        return false;
    }

    @Override
    public boolean startDiscovery() {
        // Only the adapter's return value is passed back; found devices arrive as broadcasts that
        // this class does not listen for.
        if (null != mBluetoothAdapter) {
            return mBluetoothAdapter.startDiscovery();
        }
        return false;
    }

    @Override
    public boolean cancelDiscovery() {
        if (null != mBluetoothAdapter) {
            return mBluetoothAdapter.cancelDiscovery();
        }
        return false;
    }

    /**
     * Maps an adapter power state to one callback and calls it on each state listener in the set's
     * unspecified iteration order; an unrecognised state is only logged.
     */
    private void notifyStateListeners(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                for (StateListener listener : mStateListeners) {
                    listener.onBluetoothOff();
                }
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                for (StateListener listener : mStateListeners) {
                    listener.onBluetoothTurningOn();
                }
                break;
            case BluetoothAdapter.STATE_ON:
                for (StateListener listener : mStateListeners) {
                    listener.onBluetoothOn();
                }
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                for (StateListener listener : mStateListeners) {
                    listener.onBluetoothTurningOff();
                }
                break;
            default:
                Logger.d("Unknown state " + state);
                break;
        }
    }

    /**
     * Switches on the adapter's connection-state constants from EXTRA_CONNECTION_STATE, which are
     * separate from the power states handled above.
     */
    private void notifyConnectionStateListeners(int state, BluetoothDevice device) {
        switch (state) {
            case BluetoothAdapter.STATE_DISCONNECTED:
                for (ConnectionStateListener listener : mConnectionStateListeners) {
                    listener.onDisconnected(device);
                }
                break;
            case BluetoothAdapter.STATE_CONNECTING:
                for (ConnectionStateListener listener : mConnectionStateListeners) {
                    listener.onConnecting(device);
                }
                break;
            case BluetoothAdapter.STATE_CONNECTED:
                for (ConnectionStateListener listener : mConnectionStateListeners) {
                    listener.onConnected(device);
                }
                break;
            case BluetoothAdapter.STATE_DISCONNECTING:
                for (ConnectionStateListener listener : mConnectionStateListeners) {
                    listener.onDisconnecting(device);
                }
                break;
            default:
                Logger.d("Unknown connection state " + state);
                break;
        }
    }

    /**
     * Handles real bond states from EXTRA_BOND_STATE and the two ACL pseudo states supplied by
     * onReceive.
     */
    private void notifyBondStateListeners(int state, BluetoothDevice device) {
        switch (state) {
            case BluetoothDevice.BOND_NONE:
                for (BondStateListener listener : mBondStateListeners) {
                    listener.onNotBonded(device);
                }
                break;
            case BluetoothDevice.BOND_BONDING:
                for (BondStateListener listener : mBondStateListeners) {
                    listener.onBonding(device);
                }
                break;
            case BluetoothDevice.BOND_BONDED:
                for (BondStateListener listener : mBondStateListeners) {
                    listener.onBonded(device);
                }
                break;
            case ACL_CONNECTED:
                for (BondStateListener listener : mBondStateListeners) {
                    listener.onACLConnected(device);
                }
                break;
            case ACL_DISCONNECTED:
                for (BondStateListener listener : mBondStateListeners) {
                    listener.onACLDisconnected(device);
                }
                break;
            default:
                Logger.d("Unknown bond state " + state);
                break;
        }
    }
}
