package com.obsatro.mydrive.notifications.utils

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings

import com.obsatro.mydrive.notifications.persistence.NotificationStorage

import io.reactivex.Observable

import javax.annotation.ParametersAreNonnullByDefault

/**
 * Settings Util Class
 */
@ParametersAreNonnullByDefault
object NotificationSettings {
    /**
     * Constant representing SMS application
     */
    const val SMS_APP_ID: String = "SMS"

    /**
     * Constant for phone app, its applicationID is "PHONE"
     */
    const val PHONE_APP_ID: String = "PHONE"

    /**
     * Secure settings key for enabled notification listeners, to know if a given app's notifications are enabled.
     */
    val ENABLED_NOTIFICATIONS_LISTENER = "enabled_notification_listeners"
    val ACTION_NOTIFICATION_LISTENER_SETTINGS: String = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"


    /**
     * Check if notifications are enabled or not.
     * @return {@code true} if notifications are enabled and {@code false} otherwise
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        val appContext = context.applicationContext
        val notificationEnabledListeners = Settings.Secure.getString(appContext.contentResolver, ENABLED_NOTIFICATIONS_LISTENER)
        val packageName = appContext.packageName
        // The setting is null when no listener was ever enabled, which counts as disabled.
        return notificationEnabledListeners != null && notificationEnabledListeners.contains(packageName)
    }

    /**
     * SMS groups count as active even when disabled or with nothing installed under that id. Only
     * the first list emitted is checked; false if storage completes without emitting.
     */
    fun isThereAnyAppNotificationActive(context: Context,notificationStorage: NotificationStorage): Observable<Boolean>{
        return notificationStorage.getNotifications()
                .map { notificationList ->
                    notificationList.any { notificationGroup -> ( (notificationGroup.enabled &&
                                isAppInstalled(context,notificationGroup.appId))||
                                notificationGroup.appId == SMS_APP_ID)}
                }
                .first(false)
                .toObservable()
    }

    /**
     * Receives an appId and treats it as a package name; NameNotFoundException means not
     * installed.
     */
    private fun isAppInstalled(appContext: Context,packageName:String): Boolean {
        return try {
            appContext.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun isSmsCapabilityAvailableInSystem(appContext: Context): Boolean {
        // False on devices without telephony hardware, so SMS forwarding stays off there.
        return appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    }


}
