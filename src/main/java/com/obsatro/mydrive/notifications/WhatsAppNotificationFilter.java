package com.obsatro.mydrive.notifications;

import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.obsatro.mydrive.notifications.utils.logging.Logger;

public class WhatsAppNotificationFilter extends DefaultNotificationFilter {

    /**
     * A group summary is dropped only while other notifications of the same app are active, so a
     * lone summary passes. Exact repeats of an active notification are always dropped.
     */
    @Override
    public boolean isNotificationAllowed(final StatusBarNotification statusBarNotification,
                                         final ActiveNotificationLookUp activeNotificationsLookUp) {
        boolean result;
        // Unwanted flags or categories reject the notification before any lookup.
        if (checkFlags(statusBarNotification)) {
            Logger.d("Notification filtered because it contains unwanted flags or categories");
            return false;
        }

        // If this notification is a group summary and there are others, do not allow it
        // to pass through. If it is identical to an active one, don't allow it either.
        result =
              ! ((NotificationCompat.isGroupSummary(statusBarNotification.getNotification())) &&
                 activeNotificationsLookUp.hasOtherNotificationsForGivenNotificationApp(statusBarNotification)) &&
              ! activeNotificationsLookUp.hasSameNotificationAlready(statusBarNotification);
        return result;
    }
}
