/*
 * The default method lets any implementer hand out the shared cached notification without
 * overriding it.
 */
package com.obsatro.mydrive.commons.notification

import android.app.Notification
import android.content.Context

interface NotificationProvider {

    fun getNotification(context: Context, deviceName: String?): Notification = NotificationCreator.getNotification(context, deviceName)

}
