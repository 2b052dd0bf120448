/*
 * Wraps the headset profile's service callbacks in an Observable that emits a
 * BluetoothHeadsetState when the headset proxy connects or disconnects. Subscribing first closes
 * any earlier proxy, then registers a new ServiceListener through getProfileProxy. Disposing the
 * subscription closes the proxy again through stopListening. The listener keeps the current proxy
 * in mBluetoothHeadset. If Bluetooth is disabled or getProfileProxy fails, the subscriber gets
 * only a log entry, with no completion or error.
 */
package com.obsatro.pnd.voice

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import com.obsatro.pnd.bluetooth.BluetoothManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposables

class BluetoothHeadsetListener(val context: Context, val bluetoothManager: BluetoothManager) {

    var mBluetoothHeadset: BluetoothHeadset? = null
    internal var mProfileListener: BluetoothProfile.ServiceListener? = null
    private var isBluetoothConnected = false

    fun startListening(): Observable<BluetoothHeadsetState> {

        return Observable.create { emitter ->
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

            if (bluetoothManager.isBluetoothEnabled()) {
                // Closes any proxy left by an earlier subscription before mProfileListener is
                // replaced.
                stopListening() // cleanup in case of multiple call

                mProfileListener = object : BluetoothProfile.ServiceListener {

                    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                        if (profile == BluetoothHeadset.HEADSET) {
                            Log.d("BluetoothHeadset", "onServiceConnected: [Bluetooth] Headset connected")
                            val headset = proxy as BluetoothHeadset
                            mBluetoothHeadset = headset
                            Log.d("BluetoothHeadset", "onServiceConnected: ${mBluetoothHeadset?.toString()}")

                            isBluetoothConnected = true
                            emitter.onNext(BluetoothHeadsetState(headset, true))
                        }
                    }

                    override fun onServiceDisconnected(profile: Int) {
                        if (profile == BluetoothHeadset.HEADSET) {
                            isBluetoothConnected = false
                            Log.d("BluetoothHeadset", "[Bluetooth] Headset disconnected")
                            // Emits the last proxy before clearing it, so subscribers get the
                            // object that went away; this is null if no connect callback came
                            // first.
                            emitter.onNext(BluetoothHeadsetState(mBluetoothHeadset, false))
                            mBluetoothHeadset = null
                        }
                    }
                }

                if (!bluetoothAdapter.getProfileProxy(
                        context,
                        mProfileListener,
                        BluetoothProfile.HEADSET
                    )
                ) {
                    Log.e("BluetoothHeadset", "[Bluetooth] getProfileProxy failed !")
                } else {
                    // Disposing the subscription closes the proxy through stopListening.
                    emitter.setDisposable(Disposables.fromRunnable {
                        stopListening()
                    })
                }
            } else {
                Log.w("BluetoothHeadset", "[Bluetooth] Interface disabled on device")
            }
        }
    }

    internal fun stopListening() {
        // Runs once any listener has been created, because mProfileListener is not reset here; the
        // proxy passed is null until onServiceConnected sets it.
        if (mProfileListener != null) {
            Log.w("BluetoothHeadset", "[Bluetooth] Headset profile was already opened, let's close it")
            val bluetoothAdapter = bluetoothManager.bluetoothAdapter
            bluetoothAdapter?.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset)
        }
    }

    /**
     * device is null when a disconnect arrives before any connect.
     */
    class BluetoothHeadsetState(val device: BluetoothHeadset?, val connected: Boolean)
}
