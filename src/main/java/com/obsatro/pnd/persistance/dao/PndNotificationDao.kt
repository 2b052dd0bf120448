/*
 * Declares storage for notification groups: every query, isEnabled included, returns an Observable
 * list of NotificationGroup (all, enabled only, or enabled for one id), while insert and the bulk
 * delete return Completables.
 */
package com.obsatro.pnd.persistance.dao

import com.obsatro.mydrive.notifications.model.NotificationGroup

import io.reactivex.Completable
import io.reactivex.Observable

interface PndNotificationDao {

    fun getNotifications(): Observable<List<NotificationGroup>>

    fun getEnabledNotifications(): Observable<List<NotificationGroup>>

    fun getEnabledNotificationsForId(id: String): Observable<List<NotificationGroup>>

    fun isEnabled(id: String): Observable<List<NotificationGroup>>

    fun insert(device: NotificationGroup): Completable

    fun deleteNotificationGroups(): Completable
}
