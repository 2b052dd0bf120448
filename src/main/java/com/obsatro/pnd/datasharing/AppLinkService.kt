/*
 * Runs the app link and keeps a connected notification in step with stored state. On creation it
 * watches the stored device. When data sharing is supported and connected for that device and the
 * state has been stable for one second, it shows the notification; otherwise it hides it. Each
 * start command starts the link, and destroying the service stops the link and removes the
 * notification.
 */
package com.obsatro.pnd.datasharing

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.obsatro.mydrive.applink.AppLink
import com.obsatro.pnd.model.PndFeatureType
import com.obsatro.pnd.persistance.DeviceStorage

import dagger.android.DaggerService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class AppLinkService : DaggerService() {

    @Inject lateinit var appLink: AppLink

    private lateinit var notification: AppLinkNotification


    @Inject lateinit var storage: DeviceStorage

    private var deviceName = "device"

    private val TAG = "AppLinkService"

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        notification = AppLinkNotification(this, this)

        // deviceName is taken before the debounce, so the name shown is the newest one seen.
        compositeDisposable.add(
            storage.getCompleteDevice()
                    .filter { it.isValid() }
                    .doOnNext { deviceName = it.name }
                    .map { it.dataSharingSupported() && it.isConnected(PndFeatureType.DATA_SHARING) }
                    .debounce(1, TimeUnit.SECONDS)
                    .doOnNext { Log.d(TAG, "onCreate: would show notification: $it") }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it) {
                            Log.d(TAG, "onCreate: showing notification $deviceName")
                            notification.showConnected(deviceName)
                        } else {
                            notification.hide()
                            Log.d(TAG, "onCreate: hiding notification $deviceName")
                        }
                    }, { e ->
                        Log.e(TAG, "onCreate: ", e)
                    })
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand: starting applink")
        appLink.startAppLink()
        // START_STICKY asks the system to recreate the service after it is killed; the recreated
        // service gets a null intent here.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        // The subscription is cleared first so that a pending debounced result cannot show the
        // notification after it has been hidden.
        compositeDisposable.clear()
        appLink.stopAppLink()
        notification.hide()
        notification.destroy()
        super.onDestroy()
    }

    companion object {
        /**
         * Intent extra key under which AppLinkManager passes the device name.
         */
        const val DEVICE_NAME = "navigationDeviceName"
    }
}
