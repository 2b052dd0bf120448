/*
 * Starts and stops the data-sharing app link for the stored navigation device, and writes the
 * link's connection state back to storage. A stream of valid devices from storage is combined with
 * the Bluetooth state. Each combined pair starts the service and the link when Bluetooth is ON and
 * the device is paired and supports data sharing, and stops the service otherwise. Link callbacks
 * run on a single-thread scheduler that also owns the last known MAC address, and blockingAwait
 * makes each storage write finish before the next one. Call terminate to end the subscription.
 */
package com.obsatro.pnd.datasharing

import android.content.Context
import android.content.Intent
import android.util.Log

import com.obsatro.mydrive.applink.AppLink
import com.obsatro.pnd.bluetooth.BluetoothManager
import com.obsatro.pnd.legacy.Nav4SetupManager
import com.obsatro.pnd.model.NavigationDevice
import com.obsatro.pnd.model.PndFeatureType
import com.obsatro.pnd.persistance.DeviceStorage

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class AppLinkManager(
    private val context: Context,
    storage: DeviceStorage,
    private val appLink: AppLink,
    bluetoothManager: BluetoothManager,
    private val nav4SetupManager: Nav4SetupManager
) {

    /**
     * Latest valid device seen before deduplication and debounce, so startAppLink may receive a
     * newer device than the pair that triggered it.
     */
    private var lastDevice: NavigationDevice? = null
    /**
     * Address the listener writes state for. A null address in a callback keeps the previous one,
     * and until one is known, callbacks write nothing.
     */
    internal var lastMacAddress: String? = null

    val executor: Scheduler = Schedulers.single()

    private val mListener = object : AppLink.StateListener {

        override fun onConnected(address: String?) {
            executor.scheduleDirect {
                if (address != null) {
                    lastMacAddress = address
                }
                lastMacAddress?.let {
                    storage.setFeatureConnected(it, PndFeatureType.DATA_SHARING).blockingAwait()
                }
            }
        }

        override fun onConnecting(address: String?) {
            executor.scheduleDirect {
                if(address != null) {
                    lastMacAddress = address
                }
                lastMacAddress?.let {
                    storage.setFeatureConnecting(it, PndFeatureType.DATA_SHARING).blockingAwait()
                }
            }
        }

        override fun onDisconnected(address: String?) {
            executor.scheduleDirect {
                if (address != null) {
                    lastMacAddress = address
                }
                lastMacAddress?.let {
                    storage.setFeatureDisconnected(it, PndFeatureType.DATA_SHARING).blockingAwait()
                }
            }
        }

        override fun onError(t: Throwable) {
            executor.scheduleDirect {
                // An error is stored as a disconnect with the error's message, under the last
                // known address.
                lastMacAddress?.let {
                    storage.setFeatureDisconnected(
                        it,
                        PndFeatureType.DATA_SHARING,
                        t.localizedMessage
                    ).blockingAwait()
                }

            }
        }
    }

    private val TAG = "AppLinkManager"

    private val compositeDisposable = CompositeDisposable()

    init {
        Log.d(TAG, "init: $nav4SetupManager")

        // Consecutive devices with the same paired and data-sharing flags count as equal, so
        // changes to other fields do not retrigger. Debounce then waits for 1 s of quiet. Example:
        // paired going false, true, false within one second emits only the last device.
        val deviceObservable = storage.getCompleteDevice()
            .filter { it.isValid() }
            .doOnNext { device ->
                executor.scheduleDirect { lastMacAddress = device.macAddress }
                lastDevice = device
            }
            .distinctUntilChanged { a, b ->
                a.paired == b.paired && a.dataSharingSupported() == b.dataSharingSupported()
            }
            .debounce(1, TimeUnit.SECONDS)
            .distinctUntilChanged()

        val btStateObservable = bluetoothManager.bluetoothState().distinctUntilChanged()

        // combineLatest emits nothing until both streams have emitted once, then emits again on
        // each new item from either.
        compositeDisposable.add(
            Observable.combineLatest(deviceObservable, btStateObservable, { device, bt ->
                return@combineLatest Pair(device, bt)
            })
                .subscribe(
                    { data ->
                        if (data.second.type == BluetoothManager.EventType.ON &&
                            data.first.paired && data.first.dataSharingSupported()
                        ) {
                            // The assertion holds because doOnNext sets lastDevice before any
                            // device reaches this point.
                            startAppLink(lastDevice!!)
                        } else {
                            // Stopping a running service runs its onDestroy, which stops the link
                            // and hides the notification.
                            stopAppLink()
                        }
                    },
                    { e -> Log.e(TAG, "init: ", e) })
        )
    }

    private fun stopAppLink() {
        context.stopService(Intent(context, AppLinkService::class.java))
    }

    private fun startAppLink(device: NavigationDevice) {
        Log.d(TAG, "startAppLink: starting service")

        // The listener is set before starting so that state changes from this start reach storage.
        appLink.setStateListener(mListener)

        val intent = Intent(context, AppLinkService::class.java)
        intent.putExtra(AppLinkService.DEVICE_NAME, device.name)
        context.startService(intent)

        appLink.startAppLink()
    }

    /**
     * Ends the combined subscription; no further start or stop decisions are made after this.
     */
    fun terminate() {
        compositeDisposable.dispose()
    }
}
