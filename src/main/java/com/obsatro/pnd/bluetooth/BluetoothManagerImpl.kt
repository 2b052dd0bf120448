/*
 * Wraps the Android Bluetooth adapter behind the BluetoothManager interface and turns system
 * Bluetooth broadcasts into listener callbacks and RxJava streams. A single broadcast receiver,
 * registered when the object is built, routes each intent into one of three notify methods, which
 * fan the decoded state out to the matching listener set. The Completable and Observable methods
 * subscribe their own listener to those sets, start an adapter action, and finish or emit when the
 * right callback arrives; disposing a stream removes its listener. Register, unregister and notify
 * calls all lock this object first and then the target set.
 */
package com.obsatro.pnd.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.obsatro.pnd.bluetooth.errors.AlreadyPairedException
import com.obsatro.pnd.bluetooth.errors.BondingCancelledException
import com.obsatro.pnd.bluetooth.errors.BondingFailedException
import com.obsatro.pnd.util.removeBond
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposables
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class BluetoothManagerImpl(private val mContext: Context) : BluetoothManager {
    companion object {
        internal val TAG = BluetoothManagerImpl::class.java.simpleName

        // Pseudo bond states used to forward ACL events to the bond state listeners
        private const val ACL_CONNECTED = 1
        private const val ACL_DISCONNECTED = 2
    }

    /**
     * Null on devices without Bluetooth hardware; every method below treats null as "not
     * supported", "not enabled" or "nothing bonded" rather than throwing.
     */
    override val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    /**
     * Guards against registering the receiver twice, which would deliver each broadcast twice to
     * every listener.
     */
    private var mReceiverRegistered: Boolean = false

    /**
     * The concurrent sets let a listener unregister itself from inside its callback while a
     * notify loop is iterating. Every access takes this manager's monitor first and then the
     * set's, and that order must stay the same everywhere or two threads could deadlock.
     */
    private val mStateListeners = Collections.newSetFromMap(ConcurrentHashMap<BluetoothManager.StateListener,Boolean>())
    private val mConnectionStateListeners = Collections.newSetFromMap(ConcurrentHashMap<BluetoothManager.ConnectionStateListener,Boolean>())
    private val mBondStateListeners = Collections.newSetFromMap(ConcurrentHashMap<BluetoothManager.BondStateListener,Boolean>())

    @Synchronized
    private fun registerBroadcastReceiver() {
        if (!mReceiverRegistered) {
            Log.d(TAG, "Registering new broadcast receiver")

            val filter = IntentFilter()
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)

            // With no Handler given, onReceive and therefore every listener callback run on the
            // main thread.
            mContext.registerReceiver(mBluetoothBroadcastReceiver, filter)
            mReceiverRegistered = true
        }
    }

    @Synchronized
    private fun unregisterBroadcastReceiver() {
        if (mReceiverRegistered) {
            Log.d(TAG, "No more listeners, removing broadcast receiver")

            mContext.unregisterReceiver(mBluetoothBroadcastReceiver)
            mReceiverRegistered = false
        }
    }


    /**
     * Translates each broadcast into a notify call; intents missing their state extra (read as -1)
     * or their device extra are dropped rather than forwarded with placeholder values.
     */
    private val mBluetoothBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                if (state != -1) {
                    notifyStateListeners(state)
                }
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED == intent.action) {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1)
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                if (state != -1 && device != null) {
                    notifyConnectionStateListeners(state, device)
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == intent.action) {
                val previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1)
                val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)
                Log.d(TAG, "onReceive: new bond state: $state, previous state: $previousState")
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                if (state != -1 && device != null) {
                    notifyBondStateListeners(state, device)
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED == intent.action) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                if (device != null) {
                    // ACL link events have no bond state of their own, so the pseudo state routes
                    // them through the bond listeners, which is where pair() tracks whether the
                    // link is up.
                    notifyBondStateListeners(ACL_CONNECTED, device)
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == intent.action) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                if (device != null) {
                    notifyBondStateListeners(ACL_DISCONNECTED, device)
                }
            }
        }
    }

    /**
     * This block must stay below the receiver property: Kotlin runs initializers in declaration
     * order, and moving it above would pass a not-yet-initialized receiver to registerReceiver.
     */
    init {
        registerBroadcastReceiver()
    }

    /**
     * Adding an already-present listener is a no-op because the set is backed by map keys, so
     * duplicate registration cannot cause duplicate callbacks.
     */
    @Synchronized
    fun registerStateListener(newListener: BluetoothManager.StateListener) {
        synchronized(mStateListeners) {
            mStateListeners.add(newListener)
        }
    }

    @Synchronized
    fun unregisterStateListener(listener: BluetoothManager.StateListener) {
        synchronized(mStateListeners) {
            mStateListeners.remove(listener)
        }
    }

    @Synchronized
    fun registerConnectionStateListener(newListener: BluetoothManager.ConnectionStateListener) {
        synchronized(mConnectionStateListeners) {
            mConnectionStateListeners.add(newListener)
        }
    }

    @Synchronized
    fun unregisterConnectionStateListener(listener: BluetoothManager.ConnectionStateListener) {
        synchronized(mConnectionStateListeners) {
            mConnectionStateListeners.remove(listener)
        }
    }

    @Synchronized
    fun registerBondStateListener(newListener: BluetoothManager.BondStateListener) {
        synchronized(mBondStateListeners) {
            mBondStateListeners.add(newListener)
        }
    }

    @Synchronized
    fun unregisterBondStateListener(listener: BluetoothManager.BondStateListener) {
        synchronized(mBondStateListeners) {
            mBondStateListeners.remove(listener)
        }
    }

    override fun isBluetoothSupported(): Boolean {
        return bluetoothAdapter != null
    }

    override fun isBluetoothEnabled(): Boolean {
        return bluetoothAdapter?.isEnabled ?: false
    }

    /**
     * Returns true only when an adapter exists and is off, after asking the system to show the
     * enable prompt; the user's answer arrives in the caller's onActivityResult under requestCode.
     * With no adapter, null == false is false, so it returns false.
     */
    override fun enableBluetooth(callerActivity: Activity, requestCode: Int): Boolean {
        if (bluetoothAdapter?.isEnabled == false) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            callerActivity?.startActivityForResult(intent, requestCode)
            return true
        }

        return false
    }

    override fun disableBluetooth() {}

    /**
     * checkBluetoothAddress accepts only uppercase hex in the colon-separated form, so
     * "00:11:22:AA:BB:CC" is checked against bonded devices while the lowercase
     * "00:11:22:aa:bb:cc" returns false straight away.
     */
    override fun isPairedWith(macAddress: String): Boolean {
        if(bluetoothAdapter != null && BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            for (device in bluetoothAdapter?.bondedDevices ?: emptySet()) {
                if (device.address == macAddress) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Completes when the device is no longer bonded, or at once if it was never bonded; fails on a
     * malformed address, an unknown device or a refused bond removal.
     */
    override fun removePairedDevice(macAddress: String): Completable {
        Log.d(TAG, "removePairedDevice: $macAddress")

        return Completable.create { emitter ->
            val listener = object: BluetoothManager.BondStateListener {
                override fun onBonding(device: BluetoothDevice) {}

                override fun onBonded(device: BluetoothDevice) {}

                override fun onACLConnected(device: BluetoothDevice) {}

                override fun onACLDisconnected(device: BluetoothDevice) {}

                // Completes on the first BOND_NONE broadcast for any device, since no address
                // check is made here.
                override fun onNotBonded(device: BluetoothDevice) {
                    emitter.onComplete()
                }
            }

            // The listener is added before removeBond runs so the resulting BOND_NONE broadcast
            // cannot arrive before anyone is listening.
            registerBondStateListener(listener)
            emitter.setDisposable(Disposables.fromRunnable{
                unregisterBondStateListener(listener)
            })

            if(bluetoothAdapter != null && BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                val device = bluetoothAdapter?.getRemoteDevice(macAddress)

                if(device != null) {
                    if(isPairedWith(macAddress)) {
                        // A true result from removeBond completes immediately without waiting for
                        // the broadcast; a later onComplete from the listener is then ignored by
                        // the emitter.
                        if(device.removeBond()) {
                            emitter.onComplete()
                        } else {
                            emitter.onError(Throwable("Removing bond has been failed."))
                        }
                    } else {
                        emitter.onComplete()
                    }
                }
                else{
                    emitter.onError(Throwable("No device associated with provided mac address."))
                }
            } else {
                emitter.onError(Throwable("Malformed mac address."))
            }
        }
    }

    /**
     * Completes once the system reports the device as bonded and fails with
     * BondingCancelledException or BondingFailedException when bonding drops back to none. If the
     * device is already bonded, the old bond is removed first and a fresh bond is created.
     */
    override fun pair(macAddress: String): Completable {
        return Completable.create { emitter ->
            var removingBond = false
            val listener = object: BluetoothManager.BondStateListener {
                // Tracks whether a low-level link to the target device is up; when bonding drops
                // to none, this decides which exception is raised.
                private var mACLConnected = false

                override fun onBonding(device: BluetoothDevice) {
                    // Broadcasts are delivered for every device, so each callback ignores any
                    // address other than the one being paired.
                    if (device.address != macAddress) return
                    Log.d(TAG, "Bonding with ${device.address}")
                    mACLConnected = false
                    // Once bonding has started, any later BOND_NONE is a real outcome of this
                    // attempt and must not be swallowed.
                    removingBond = false
                }

                override fun onBonded(device: BluetoothDevice) {
                    if (device.address != macAddress) return
                    Log.d(TAG, "Bonded with ${device.address}")
                    emitter.onComplete()
                }

                override fun onACLConnected(device: BluetoothDevice) {
                    if (device.address != macAddress) return
                    mACLConnected = true
                }

                override fun onACLDisconnected(device: BluetoothDevice) {
                    if (device.address != macAddress) return
                    mACLConnected = false
                }

                override fun onNotBonded(device: BluetoothDevice) {
                    if (device.address != macAddress) return
                    if (removingBond) {
                        removingBond = false
                        return
                    }
                    Log.d(TAG, "Not Bonded with ${device.address}")
                    // Example: link up, then bond state goes to none gives
                    // BondingCancelledException; bond state goes to none with no link gives
                    // BondingFailedException.
                    if(mACLConnected) {
                        emitter.onError(BondingCancelledException(device))
                    } else {
                        emitter.onError(BondingFailedException(device))
                    }
                }
            }

            registerBondStateListener(listener)
            emitter.setDisposable(Disposables.fromRunnable{
                unregisterBondStateListener(listener)
                // Disposing the pairing stream also stops any discovery scan still running on the
                // adapter.
                cancelDiscovery()
            })

            if(BluetoothAdapter.checkBluetoothAddress(macAddress)) {
                val device = bluetoothAdapter?.getRemoteDevice(macAddress)

                if(device != null) {
                    if(isPairedWith(macAddress)) {
                        removingBond = true
                        if(!device.removeBond()) {
                            emitter.onError(AlreadyPairedException(device))
                            emitter.onComplete()
                            return@create
                        }
                    }

                    // createBond is public API from KitKat onward; older releases reach the same
                    // hidden method through reflection, and there its Boolean result is not
                    // checked.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if(!device.createBond()) {
                            emitter.onError(BondingFailedException(device))
                            emitter.onComplete()
                        }
                    } else {
                        try {
                            BluetoothDevice::class.java.getMethod("createBond").invoke(device)
                        } catch (ex: Exception) {
                            Log.e(TAG, "Error starting pairing process")
                            emitter.onError(ex)
                            emitter.onComplete()
                        }
                    }
                } else {
                    emitter.onError(Throwable("No device associated with provided mac address. $macAddress"))
                    emitter.onComplete()
                }
            } else {
                emitter.onError(Throwable("Malformed mac address: $macAddress"))
                emitter.onComplete()
            }
        }.retry(2)
    }

    /**
     * Merges adapter, connection and bond callbacks into one stream of Event values; ON and OFF
     * carry a null device, the others carry the device the broadcast named.
     */
    override fun events(): Observable<BluetoothManager.Event> {
        return Observable.create<BluetoothManager.Event> { emitter ->
            val listener = object : BluetoothManager.BTStateListener() {
                override fun onConnected(device: BluetoothDevice) {
                    emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.CONNECTED, device))
                }


                override fun onNotBonded(device: BluetoothDevice) {
                    emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.NOT_PAIRED, device))
                }

                override fun onBonded(device: BluetoothDevice) {
                    emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.PAIRED, device))
                }

                override fun onDisconnected(device: BluetoothDevice) {
                    emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.DISCONNECTED, device))
                }

                override fun onBluetoothOff() {
                    emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.OFF, null))
                }

                override fun onBluetoothOn() {
                    emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.ON, null))
                }
            }

            // The one listener object joins all three sets, so it receives adapter, connection and
            // bond callbacks alike; callbacks without an override here emit nothing.
            registerBondStateListener(listener)
            registerConnectionStateListener(listener)
            registerStateListener(listener)

            // The current adapter state is emitted at once so a subscriber does not wait for the
            // next on/off broadcast to learn it; with no adapter it reports OFF.
            if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled) {
                emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.ON, null))
            } else {
                emitter.onNext(BluetoothManager.Event(BluetoothManager.EventType.OFF, null))
            }

            // The disposable is set only after the initial emission, so all three unregister calls
            // run when the subscriber disposes.
            emitter.setDisposable(Disposables.fromRunnable{
                unregisterBondStateListener(listener)
                unregisterConnectionStateListener(listener)
                unregisterStateListener(listener)
            })
        }
    }

    override fun pairingEvents(): Observable<BluetoothManager.Event> {
        // Each subscription builds its own listener through events(); the initial ON or OFF event
        // is filtered out here, so nothing is emitted until a bond broadcast arrives.
        return events().filter {  it.type == BluetoothManager.EventType.PAIRED || it.type == BluetoothManager.EventType.NOT_PAIRED }
    }

    override fun bluetoothState(): Observable<BluetoothManager.Event> {
        // The first item is always the current state from events(), followed by later on/off
        // changes; the turning-on and turning-off states never appear because the listener does
        // not map them to events.
        return events().filter { it.type == BluetoothManager.EventType.ON || it.type == BluetoothManager.EventType.OFF  }
    }

    override fun startDiscovery(): Boolean {
        return bluetoothAdapter?.startDiscovery() ?: false
    }

    override fun cancelDiscovery(): Boolean {
        return bluetoothAdapter?.cancelDiscovery() ?: false
    }

    override fun isBonded(device: BluetoothDevice): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Matches by address string rather than object identity, so a BluetoothDevice built from
        // the same address counts as bonded.
        return bluetoothAdapter?.bondedDevices?.any { it.address == device.address } ?: false
    }

    override fun isBonded(address: String): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return bluetoothAdapter?.bondedDevices?.any { it.address == address } ?: false
    }

    override val bondedDevices: Set<BluetoothDevice>
        get() = BluetoothAdapter.getDefaultAdapter()?.bondedDevices ?: emptySet()


    /**
     * Holds this object's monitor and then the set's, the same order as the register methods.
     * Listener callbacks run with both held, so a callback may unregister itself through the
     * reentrant locks and the concurrent set tolerates the removal during iteration.
     */
    @Synchronized
    private fun notifyStateListeners(newState: Int) {
        synchronized(mStateListeners) {
            when (newState) {
                BluetoothAdapter.STATE_OFF -> for (listener in mStateListeners) {
                    listener.onBluetoothOff()
                }

                BluetoothAdapter.STATE_TURNING_OFF -> for (listener in mStateListeners) {
                    listener.onBluetoothTurningOff()
                }

                BluetoothAdapter.STATE_ON -> for (listener in mStateListeners) {
                    listener.onBluetoothOn()
                }

                BluetoothAdapter.STATE_TURNING_ON -> for (listener in mStateListeners) {
                    listener.onBluetoothTurningOn()
                }

                else -> Log.d(TAG, "Unknown state $newState")
            }
        }
    }

    @Synchronized
    private fun notifyConnectionStateListeners(newState: Int, device: BluetoothDevice) {
        synchronized(mConnectionStateListeners) {
            when (newState) {
                // These are the adapter-level profile connection states carried by
                // ACTION_CONNECTION_STATE_CHANGED, not the ACL link events, which go to the bond
                // listeners instead.
                BluetoothAdapter.STATE_CONNECTED -> for (listener in mConnectionStateListeners) {
                    listener.onConnected(device)
                }

                BluetoothAdapter.STATE_CONNECTING -> for (listener in mConnectionStateListeners) {
                    listener.onConnecting(device)
                }

                BluetoothAdapter.STATE_DISCONNECTED -> for (listener in mConnectionStateListeners) {
                    listener.onDisconnected(device)
                }

                BluetoothAdapter.STATE_DISCONNECTING -> for (listener in mConnectionStateListeners) {
                    listener.onDisconnecting(device)
                }

                else -> Log.d(TAG, "Unknown connection state $newState")
            }
        }
    }

    @Synchronized
    private fun notifyBondStateListeners(newState: Int, device: BluetoothDevice) {
        synchronized(mBondStateListeners) {
            when (newState) {
                // The pseudo ACL states are matched first, and the real bond states follow; any
                // other value is logged and dropped.
                ACL_CONNECTED -> for (listener in mBondStateListeners) {
                    listener.onACLConnected(device)
                }

                ACL_DISCONNECTED -> for (listener in mBondStateListeners) {
                    listener.onACLDisconnected(device)
                }

                BluetoothDevice.BOND_BONDED -> for (listener in mBondStateListeners) {
                    listener.onBonded(device)
                }

                BluetoothDevice.BOND_BONDING -> for (listener in mBondStateListeners) {
                    listener.onBonding(device)
                }

                BluetoothDevice.BOND_NONE -> for (listener in mBondStateListeners) {
                    listener.onNotBonded(device)
                }

                else -> Log.d(TAG, "Unknown bond state $newState")
            }
        }
    }

}
