package com.obsatro.mydrive.notifications;

import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

/**
 * Interface used for the notification cache related operations.
 */
public interface NotificationCache {

    /**
     * Removes all the notifications in cache
     */
    void clearNotifications();

    /**
     * Returns the notifications in Cache.
     */
    ArrayList<StatusBarNotification> getAllNotifications();
}
