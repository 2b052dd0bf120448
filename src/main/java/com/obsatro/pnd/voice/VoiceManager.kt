/*
 * Keeps the stored connection state of the VOICE feature in step with Bluetooth headset
 * connections, reaching DeviceStorage by three paths. A broadcast receiver handles headset
 * connection intents. Adapter ON and OFF events start and stop the injected headsetListener. A
 * storage stream starts a fresh BluetoothHeadsetListener each time a voice-capable device becomes
 * connected. Every storage write waits with blockingAwait, so each path runs its writes off the
 * thread that delivered the event.
 */
package com.obsatro.pnd.voice

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.obsatro.pnd.bluetooth.BluetoothManager
import com.obsatro.pnd.bluetooth.BluetoothManager.EventType
import com.obsatro.pnd.model.PndFeatureType
import com.obsatro.pnd.persistance.DeviceStorage
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class VoiceManager constructor(
    private val context: Context,
    internal val storage: DeviceStorage,
    bluetoothManager: BluetoothManager,
    val headsetListener: BluetoothHeadsetListener
) {
    internal val TAG = "VoiceManager"
    /**
     * Holds the subscriptions made in init.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds only the headsetListener subscription, so OFF can drop it without touching the init
     * subscriptions.
     */
    private val listeningDisposable = CompositeDisposable()

    private val profileChangeBroadcastListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.hasExtra(BluetoothProfile.EXTRA_STATE)) {
                // The work moves to an io thread because blockingAwait would otherwise block the
                // thread that delivers the broadcast.
                Schedulers.io().scheduleDirect {
                    // The default is never used, since hasExtra was checked; states matched by
                    // none of the three branches are ignored.
                    val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0)
                    when (state) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                            Log.d(TAG, "onReceive: device connected: ${device?.name}")
                            storage.setFeatureConnected(device!!.address, PndFeatureType.VOICE).blockingAwait()
                        }
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                            Log.d(TAG, "onReceive: device disconnected: ${device?.name}")
                            // Disconnect clears the feature without the device address, unlike the
                            // connected and connecting writes.
                            storage.disconnectFeature(PndFeatureType.VOICE).blockingAwait()
                        }
                        BluetoothProfile.STATE_CONNECTING -> {
                            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                            Log.d(TAG, "onReceive: device connecting: ${device?.name}")
                            storage.setFeatureConnecting(device!!.address, PndFeatureType.VOICE).blockingAwait()
                        }
                    }
                }
            }
        }
    }

    init {
        val filter = IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
        // Both connection-state and audio-state broadcasts reach the same handler and are routed
        // only by EXTRA_STATE.
        context.registerReceiver(profileChangeBroadcastListener, filter)

        // Each ON adds another listening subscription; only OFF clears them.
        compositeDisposable.add(
            bluetoothManager.bluetoothState()
                .filter { it.type == EventType.ON }
                .subscribe({
                    startListening()
                }, { it.printStackTrace() }))

        compositeDisposable.add(
            bluetoothManager.bluetoothState()
                .filter { it.type == EventType.OFF }
                .subscribe({
                    stopListening()
                }, { it.printStackTrace() }))

        // connected is reduced to its changes and only true passes. Example: false, true, true,
        // false, true starts a listener twice. switchMap disposes the previous listener when the
        // next one starts.
        compositeDisposable.add(
            storage.getCompleteDevice()
                .filter { it.voiceSupported() }
                .map { it.connected }
                .distinctUntilChanged()
                .filter { it }
                // a fresh headset listener for every time the device becomes connected
                .switchMap { BluetoothHeadsetListener(context, bluetoothManager).startListening() }
                .subscribe(
                    {
                        if (it.connected) {
                            Log.d(TAG, "headsetListener: headset connected ${it.device}")
                            // Each address in connectedDevices is stored as connected; the return
                            // then skips the disconnect below.
                            if (it.device!!.connectedDevices.isNotEmpty()) {
                                Log.d(TAG, "headsetListener: connected devices for headset: ")
                                it.device.connectedDevices.forEach { device ->
                                    Log.d(TAG, "headsetListener: ${device.name} ${device.address}")
                                    storage.setFeatureConnected(device.address, PndFeatureType.VOICE).blockingAwait()
                                }
                                return@subscribe
                            }
                        }
                        // Reached when the headset is not connected or reports no connected
                        // devices.
                        storage.disconnectFeature(PndFeatureType.VOICE).blockingAwait()
                    },
                    { Log.e(TAG, "init: startListening", it) }))
    }

    private fun stopListening() {
        // clear disposes the subscriptions but leaves the container usable, so a later ON can add
        // to it again.
        listeningDisposable.clear()
    }

    private fun startListening() {
        listeningDisposable.add(
            headsetListener.startListening()
                .observeOn(Schedulers.io())
                .subscribe(
                    {
                        if (it.connected && it.device!!.connectedDevices.isNotEmpty()) {
                            it.device!!.connectedDevices.forEach { device ->
                                storage.setFeatureConnected(device.address, PndFeatureType.VOICE).blockingAwait()
                            }
                        } else {
                            storage.disconnectFeature(PndFeatureType.VOICE).blockingAwait()
                        }
                    },
                    { it.printStackTrace() })
        )
    }
}
