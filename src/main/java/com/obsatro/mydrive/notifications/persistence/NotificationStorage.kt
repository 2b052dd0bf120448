package com.obsatro.mydrive.notifications.persistence

import com.obsatro.mydrive.notifications.model.NotificationGroup

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Central storage of notification settings.
 */
interface NotificationStorage {
    /**
     * @return the list of notifications.
     */
    fun getNotifications(): Observable<List<NotificationGroup>>

    /**
     * Completes once the group has been stored; result is signalled through the Completable, not a
     * return value.
     */
    fun insertNotification(notificationGroup: NotificationGroup): Completable

    /**
     * @param id application id
     * @return true if notifications for the @param application are enabled, false otherwise
     */
    fun isEnabled(id: String): Observable<Boolean>


    /**
     * Notify when a notification has been enabled/disabled
     * @param id application id
     */
    fun isNotificationEnabled(id: String): Observable<Boolean>

    /**
     * SmsNotificationsManager still checks each group's enabled flag on these lists, so returned
     * entries need not all be enabled.
     */
    fun getEnabledNotifications(): Observable<List<NotificationGroup>>
}
