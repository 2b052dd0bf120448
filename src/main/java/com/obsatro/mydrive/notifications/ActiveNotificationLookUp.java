package com.obsatro.mydrive.notifications;

import android.service.notification.StatusBarNotification;

/**
 * Interface for querying the active notifications at the moment an action happens.
 */
public interface ActiveNotificationLookUp {
    /**
     * Returns true if the other active notifications are from the same app as the passed one.
     */
    boolean hasOtherNotificationsForGivenNotificationApp(StatusBarNotification currentNotification);

    /**
     * Returns the already active sbn with the same id as the passed one, null if there are none with the same id.
     */
    StatusBarNotification findNotificationFromId(int sbnId);

    /**
     * Returns true if there is an already active sbn that is actually the same notification as the one passed.
     */
    boolean hasSameNotificationAlready(StatusBarNotification currentNotification);
}
