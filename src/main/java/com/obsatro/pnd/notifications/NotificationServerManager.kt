/*
 * Turns the stored device's pairing state into starting or stopping a notification service plus
 * the notifications manager, and records the Bluetooth server's connection events in storage. The
 * init subscription picks only valid devices that support notifications, remembers the latest one
 * and its MAC address, and calls the enable routine only when the paired flag changes. Connection
 * callbacks run on a single-thread scheduler and write their state against the last known MAC
 * address. getNotificationsEnabled gives callers the current notification setting, then any value
 * passed to a registered Listener.
 */
package com.obsatro.pnd.notifications

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.obsatro.mydrive.notifications.NotificationServerService
import com.obsatro.mydrive.notifications.NotificationsManager
import com.obsatro.mydrive.notifications.connection.NotificationBluetoothServer
import com.obsatro.mydrive.notifications.utils.NotificationSettings
import com.obsatro.pnd.Support
import com.obsatro.pnd.model.NavigationDevice
import com.obsatro.pnd.model.PndFeatureType
import com.obsatro.pnd.persistance.DeviceStorage
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

class NotificationServerManager(
    val context: Context,
    storage: DeviceStorage,
    private val notificationsManager: NotificationsManager
) {
    private val compositeDisposable = CompositeDisposable()
    /**
     * A single thread runs the MAC address updates and the blocking storage writes one at a time,
     * in the order they were scheduled.
     */
    val executor: Scheduler = Schedulers.single()
    /**
     * Set on the thread that emits the device stream, not on the executor; it is read only for the
     * device name when retrying as a foreground service.
     */
    private var lastDevice: NavigationDevice? = null
    var lastMacAddress: String? = null
    var running = false

    private val mListener = object : NotificationBluetoothServer.StateListener {
        override fun onConnected(address: String?) {
            executor.scheduleDirect {
                // A null address keeps the previous MAC, so the connected state is still stored
                // for the last known device.
                if (address != null) {
                    lastMacAddress = address
                }
                lastMacAddress?.let {
                    // blockingAwait holds the single executor thread until the write completes, so
                    // a later connecting or disconnected write cannot overtake it.
                    storage.setFeatureConnected(it, PndFeatureType.NOTIFICATIONS).blockingAwait()
                }
            }
        }

        override fun onConnecting(address: String?) {
            executor.scheduleDirect {
                lastMacAddress?.let {
                    storage.setFeatureConnecting(it, PndFeatureType.NOTIFICATIONS).blockingAwait()
                }
            }
        }

        override fun onDisconnected(address: String?) {
            executor.scheduleDirect {
                lastMacAddress?.let {
                    storage.setFeatureDisconnected(it, PndFeatureType.NOTIFICATIONS).blockingAwait()
                }
            }
        }

        override fun onError(throwable: Throwable?) {
            executor.scheduleDirect {
                lastMacAddress?.let {
                    storage.setFeatureDisconnected(
                        it, PndFeatureType.NOTIFICATIONS,
                        throwable?.localizedMessage
                    ).blockingAwait()
                }
            }
        }
    }

    // trigger listening for device paired/unpaired events in order to start/stop listening
    init {
        // The filter already requires notifications support, so the map comes down to the paired
        // flag. For emissions paired true, true, false, distinctUntilChanged lets through true
        // then false: one enable and one disable.
        compositeDisposable.add(
            storage.getCompleteDevice()
                .filter { it.isValid() && it.notificationsSupported() }
                .doOnNext { device ->
                    executor.scheduleDirect { lastMacAddress = device.macAddress }
                    lastDevice = device
                }
                .map { it.paired && it.notificationsSupported() }.distinctUntilChanged()
                .subscribe({
                    Log.d(TAG, "init on enable/disable listener: enable $it")
                    if (it) {
                        enableNotificationListenerService(context, true)
                    } else {
                        enableNotificationListenerService(context, false)
                    }
                }, {
                    Log.e(TAG, ": init on enable/disable listener service", it)
                })
        )
    }

    fun isRunning() = running

    interface Listener {
        fun onEnabled(value: Boolean)
    }

    /**
     * Each subscription to getNotificationsEnabled adds one entry here, and disposing that
     * subscription removes it.
     */
    internal var listeners = ArrayList<NotificationServerManager.Listener>()

    fun getNotificationsEnabled(): Observable<Boolean> {
        // Each subscriber first gets the setting read at subscribe time, then every value
        // delivered through its own listener.
        return Observable.create {
            it.onNext(NotificationSettings.areNotificationsEnabled(context))
            val listener = object : Listener {
                override fun onEnabled(value: Boolean) {
                    it.onNext(value)
                }
            }
            this.listeners.add(listener)
            it.setDisposable(Disposables.fromRunnable {
                this.listeners.remove(listener)
            })
        }
    }

    private fun enableNotificationListenerService(context: Context, enabled: Boolean) {
        if (enabled) {
            val intent = Intent(context, NotificationServerService::class.java)
            try {
                // On Android O and later, startService throws IllegalStateException when the app
                // may not start a background service.
                context.startService(intent)
            } catch (t: IllegalStateException) {
                Log.e(TAG, "enableNotificationListenerService: ", t)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Starting the service may throw here; retry it as a foreground service
                    intent.putExtra("EXTRA_FOREGROUND", true)
                    lastDevice?.let {
                        intent.putExtra("EXTRA_DEVICE_NAME", it.name)
                    }
                    // The extras are set before this call, so the service receives the foreground
                    // flag and the device name if one is known.
                    context.startForegroundService(intent)
                } else {
                    // Before Android O no fallback is tried, and the exception reaches the caller.
                    throw t;
                }
            }

            // The running flag keeps notificationsManager.start from being called twice while the
            // service is already enabled.
            if (Support.androidVersionSupportedForNotifications() && !running) {
                running = true
                Log.d(TAG, "enableNotificationListenerService: starting up notificationsManager")
                notificationsManager.start(mListener)
            }

        } else {
            // The flag is read before it is cleared, so stop is called only if start ran earlier.
            val wasRunning = running
            running = false

            if (wasRunning) {
                notificationsManager.stop()
            }

            // The service is stopped even if the manager was never started.
            context.stopService(Intent(context, NotificationServerService::class.java))
        }
    }

    companion object {
        private const val TAG = "NotifServerManager"
    }
}
