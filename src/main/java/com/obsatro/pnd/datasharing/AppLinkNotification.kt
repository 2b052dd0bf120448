/*
 * Shows and removes the connected notification for the app link service, and keeps the service in
 * the foreground while the notification is shown.
 */
package com.obsatro.pnd.datasharing

import android.app.Notification
import android.app.Service
import android.content.Context
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.obsatro.mydrive.commons.notification.NotificationCreator

class AppLinkNotification(private val context: Context, private val mService: Service) {
    private val mNotificationManager: NotificationManagerCompat
    private var mIsVisible: Boolean = false
    private var mNotification: Notification? = null
    private var deviceName = "device"

    init {
        mNotificationManager = NotificationManagerCompat.from(context)
    }

    /**
     * Acts only while hidden, so repeated calls change nothing, even with a new name. A null name
     * keeps the previous one, which starts as "device".
     */
    fun showConnected(deviceName: String?) {
        if (!mIsVisible) {
            mIsVisible = true

            this.deviceName = deviceName ?: this.deviceName

            mNotification = NotificationCreator.getNotification(mService, this.deviceName)

            Log.v(TAG, "Showing notification, state = connected")

            // Shows the notification under the shared id and puts the service in the foreground.
            mService.startForeground(NotificationCreator.getNotificationId(), mNotification)
        }
    }

    fun hide() {
        Log.v(TAG, "Hiding notification")
        mIsVisible = false
        // Leaves the foreground and removes its notification, then also cancels that id.
        mService.stopForeground(true)
        mNotificationManager.cancel(NotificationCreator.getNotificationId())
    }

    fun destroy() {
        hide()
    }

    companion object {
        private val TAG = "AppLinkNotification"
    }
}
