/*
 * Builds the PhoneNotification protobuf sent to the PND from an Android status bar notification.
 * Title and text come from NotificationHelper after filterText, and the contact is extracted from
 * the notification. The package name is replaced by the app label when one is found. The category
 * is Messaging for packages in the notification_supported_apps resource and Generic otherwise. A
 * per-package PhoneNotificationAdapter may amend the builder last, so it sees every field already
 * set.
 */
package com.obsatro.mydrive.notifications;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;

import com.obsatro.mydrive.notifications.utils.NotificationHelper;
import com.obsatro.pnd.p2pmessaging.P2PMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Adapts a status bar notification to the PND notification representation format
 */
@ParametersAreNonnullByDefault
class PNDNotificationAdapter {

    // This list holds the applications that are fully supported in PND, and are therefore mapped to Messaging
    private static final List<String> sFullySupportedApps = new ArrayList<>();

    private static void initializeSupportedApps(final Context context) {
        // Filled once from resources on the first conversion and never refreshed afterwards. If
        // the resource array is empty, the list is reread on every call.
        if(sFullySupportedApps.isEmpty()){
            sFullySupportedApps.addAll(
                    Arrays.asList(context.getResources().getStringArray(R.array.notification_supported_apps)));
        }
    }

    private static P2PMessaging.PhoneNotification.Category getCategory(final String packageName) {
        // Takes the real package name, not the label from getPackageName.
        if ( sFullySupportedApps.contains(packageName) ) {
            return P2PMessaging.PhoneNotification.Category.Messaging;
        }
        else {
            return P2PMessaging.PhoneNotification.Category.Generic;
        }
    }

    /**
     * Returns the app label when the package is installed and has a label. It falls back to the
     * raw package name when NameNotFoundException is thrown or the label is null.
     */
    private static String getPackageName(final Context context, final String packageName) {
        String result = packageName;
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo app = packageManager.getApplicationInfo(packageName,
                                                                          PackageManager.GET_META_DATA);
            CharSequence applicationLabel = packageManager.getApplicationLabel(app);
            if (applicationLabel != null) {
                result = String.valueOf(applicationLabel);
            }
        }
        catch (PackageManager.NameNotFoundException ignored) {}
        return result;
    }

    /**
     * Convert an Android phone notification to the PND protobuf representation class.
     *
     * @param context Application context
     * @param notificationId N_ID
     * @param statusBarNotification The phone notification
     * @param notificationAdapter notification adapter to process app specific features
     * @return The proto representation of this notification
     */
    public static P2PMessaging.PhoneNotification toPhoneNotification(final Context context,
                                                        final int notificationId,
                                                        final StatusBarNotification statusBarNotification,
                                                        final PhoneNotificationAdapter notificationAdapter) {
        // Must run before getCategory below, which reads the static list.
        initializeSupportedApps(context);

        final P2PMessaging.PhoneNotification.Builder builder = P2PMessaging.PhoneNotification.newBuilder();

        final NotificationHelper helper = new NotificationHelper(statusBarNotification);

        final String title = filterText(helper.getNotificationTitle());
        final String text = filterText(helper.getNotificationText());
        final NotificationHelper.ContactInfo contactInfo = NotificationHelper.extractContact(
                context, statusBarNotification.getNotification());
        final String mappedPackageName =
                getPackageName(context, statusBarNotification.getPackageName());
        final P2PMessaging.PhoneNotification.Category category = getCategory(statusBarNotification
                                                                        .getPackageName()); // Use real package name, not mapped name

        // Mandatory fields
        builder.setNotificationId(notificationId)
               .setMessageContent( (text != null) ? text : "" )
               .setPackageName( mappedPackageName )
               .setAllowsReply(helper.isNotificationAllowingReply())
               .setCategory(category);

        // Optional fields
        if (contactInfo != null) {
            // The sender number and name are each set only when the contact supplies them, because
            // protobuf setters do not take null.
            if (contactInfo.mPhoneNumber != null) {
                builder.setSenderPhoneNumber(contactInfo.mPhoneNumber);
            }
            if (contactInfo.mName != null) {
                builder.setSenderName(contactInfo.mName);
            }
        }

        // A null title leaves the field unset, so hasTitle stays false for the adapters.
        if (title != null) {
            builder.setTitle(title);
        }

        // Runs after all other fields are set. For example, SupportedAppsNotificationAdapter
        // copies the title into the sender name only when the contact supplied no name.
        if (notificationAdapter != null){
            notificationAdapter.process(builder);
        }

        return builder.build();
    }

    /**
     * Null and empty strings are returned unchanged. Otherwise every occurrence of one
     * three-character sequence is removed, once given as literal characters and once as regex
     * escapes.
     */
    private static String filterText(String text) {
        String filtered = text;
        if ((filtered != null) && ! filtered.isEmpty()) {
            return filtered.replaceAll("\u0342\u0200\u0213", "").replaceAll("\\u0342\\u0200\\u0213", "");
        }
        return filtered;
    }
}
