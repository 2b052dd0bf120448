package com.obsatro.mydrive.notifications;

import android.service.notification.StatusBarNotification;

/**
 * Defines a strategy to be executed when android callback onNotificationPosted is called
 * The return value defines if the notification should be passed further on
 */
public interface NotificationFilter {
    /**
     * Returns false to stop the notification from being passed further on.
     */
    boolean isNotificationAllowed(StatusBarNotification sbn, ActiveNotificationLookUp activeNotificationLookUp);
}
