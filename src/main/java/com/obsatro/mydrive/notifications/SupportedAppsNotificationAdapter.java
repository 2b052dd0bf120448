package com.obsatro.mydrive.notifications;

import com.obsatro.pnd.p2pmessaging.P2PMessaging;

public class SupportedAppsNotificationAdapter implements PhoneNotificationAdapter {
    /**
     * Copy title to name if name is empty
     * @param builder the phoneNotification with title and sender name
     */
    public static void copyTitleToName(P2PMessaging.PhoneNotification.Builder builder) {
        // The title becomes the sender name only when contact info gave no name.
        if (!builder.hasSenderName() && builder.hasTitle()) {
            builder.setSenderName(builder.getTitle());
        }
    }

    @Override
    public void process(P2PMessaging.PhoneNotification.Builder builder) {
        copyTitleToName(builder);
    }
}
