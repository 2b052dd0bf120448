/*
 * Rejects posted notifications that are calls, ongoing, insistent or tied to a foreground service,
 * as well as group summaries, and logs the reason; all other notifications pass. The
 * active-notification lookup is accepted but not consulted, and checkFlags is protected so a
 * subclass can override the flag test.
 */
package com.obsatro.mydrive.notifications;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.obsatro.mydrive.notifications.utils.logging.Logger;

public class DefaultNotificationFilter implements NotificationFilter {

    protected boolean checkFlags(final StatusBarNotification sbn) {
        final Notification notification = sbn.getNotification();
        final int flags = notification.flags;
        // Each flag is tested by masking, and any single match is enough, e.g. a notification with
        // only FLAG_FOREGROUND_SERVICE set returns true; calling equals on the constant keeps a
        // null category harmless.
        boolean result = NotificationCompat.CATEGORY_CALL.equals(
                NotificationCompat.getCategory(notification)) ||
                (flags & Notification.FLAG_ONGOING_EVENT) != 0 ||
                (flags & Notification.FLAG_INSISTENT) != 0 ||
                (flags & Notification.FLAG_FOREGROUND_SERVICE) != 0;

        return result;
    }

    @Override
    public boolean isNotificationAllowed(StatusBarNotification sbn, ActiveNotificationLookUp activeNotificationLookUp) {

        if (checkFlags(sbn)) {
            Logger.d("Notification filtered because it contains unwanted flags or categories");
            return false;
        }

        // This runs only after the flag test passes, so an ongoing summary is logged under the
        // flag reason.
        if (NotificationCompat.isGroupSummary(sbn.getNotification())) {
            Logger.d("Notification filtered because it is a GROUP_SUMMARY");
            return false;
        }

        return true;
    }
}
