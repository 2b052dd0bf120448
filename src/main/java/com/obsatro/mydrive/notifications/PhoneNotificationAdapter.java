/*
 * A per-package hook that edits a PhoneNotification builder just before toPhoneNotification builds
 * it.
 */
package com.obsatro.mydrive.notifications;

import com.obsatro.pnd.p2pmessaging.P2PMessaging;

public interface PhoneNotificationAdapter {
    void process(P2PMessaging.PhoneNotification.Builder builder);
}
