/*
 * Builds one ongoing, silent notification that shows a connected state with a device name, and
 * caches it so every caller gets the same instance. getNotification builds it on first use through
 * createNotification. On Android O and later, that method first sets up a silent channel, and
 * setPendingIntent attaches a tap action that sends ACTION_STARTUI. destroy clears the cache so
 * the next call rebuilds the notification.
 */
package com.obsatro.mydrive.commons.notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obsatro.mydrive.commons.R

object NotificationCreator {
    var mIsVisible = false
    /**
     * Starts as the literal "device" and keeps its last value when a call passes null.
     */
    var deviceName: String = "device"

    const val ACTION_STARTUI = "com.obsatro.mydrive.STARTUI"
    private const val NOTIFICATION_ID = 66
    private const val PENDING_INTENT_REQUEST_CODE = 666
    private const val NOTIFICATION_CHANNEL = "TomTom Communication Service"
    private const val NOTIFICATION_CHANNEL_ID = "com.obsatro.mydrive.ServiceNotification"


    private var notification: Notification? = null

    fun getNotification(context: Context, deviceName: String?): Notification {
        // While a notification is cached, the deviceName argument is ignored. For example, after a
        // call with "Car A", a call with "Car B" still returns the Car A text until destroy runs.
        if (notification == null) {
            this.deviceName = deviceName ?: this.deviceName
            notification = createNotification(context, R.drawable.ic_notification_connected, context.getString(R.string.tt_mobile_notification_state_bt_connected, this.deviceName))
        }
        return notification!!
    }

    @SuppressLint("WrongConstant")
    private fun createNotification(context: Context, icon: Int, text: String): Notification {
        val notificationManager = NotificationManagerCompat.from(context)

        // Channels only exist from API 26; older versions ignore the builder's channel id and use
        // the priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL, NotificationManager.IMPORTANCE_NONE)
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            channel.setShowBadge(false)

            var notificationChannel = notificationManager.getNotificationChannel("com.obsatro.mydrive.commons")

            // The second lookup runs only when the first id has no channel, so at most one found
            // channel decides whether the deletion below happens.
            if (notificationChannel == null) {
                notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)
            }

            // An existing channel with a non-silent importance is removed together with all other channels
            if (notificationChannel != null && notificationChannel.importance != NotificationManager.IMPORTANCE_NONE) {
                notificationManager.deleteNotificationChannel(notificationChannel.id)
                for (existingChannel in notificationManager.notificationChannels) {
                    notificationManager.deleteNotificationChannel(existingChannel.id)
                }
            }

            // If a channel with this id already exists, this call keeps it rather than adding a
            // duplicate.
            notificationManager.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
        // The notification is ongoing and not auto-cancelled, so a tap does not dismiss it, and it
        // is silent and alerts only once, so rebuilding it makes no sound.
        builder.setOngoing(true)
                .setSmallIcon(icon)
                .setOnlyAlertOnce(true)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setAutoCancel(false)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setLocalOnly(true)
                .setShowWhen(false)
                .setNotificationSilent()

        setPendingIntent(context, builder)

        return builder.build()
    }

    private fun setPendingIntent(context: Context, builder: NotificationCompat.Builder) {
        // Intent for ACTION_STARTUI limited to this app's package; NEW_TASK is needed because the
        // context may not be an activity.
        val resultIntent = Intent(ACTION_STARTUI)
        resultIntent.setPackage(context.packageName)
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent that has the same request code,
        // and FLAG_IMMUTABLE is mandatory from Android 12.
        builder.setContentIntent(PendingIntent.getActivity(context, PENDING_INTENT_REQUEST_CODE, resultIntent, (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)))
    }

    fun getNotificationId(): Int {
        return NOTIFICATION_ID
    }

    fun destroy() {
        // Only drops the cached object; it does not cancel a notification that is already posted.
        notification = null
    }
}
