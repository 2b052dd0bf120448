/*
 * Bridges the system notification service to the rest of the app. On create it enables the default
 * notifications and builds a NotificationsManager backed by a NotificationBluetoothServer. Posted
 * and removed notifications are passed to that manager. Posted ones are also appended to a static
 * list that getAllNotifications exposes and updateNotificationList resets. onDestroy tears the
 * manager down and sets the field to null, and the notification callbacks skip forwarding while it
 * is null.
 */
package com.obsatro.mydrive.notifications;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.obsatro.mydrive.notifications.connection.NotificationBluetoothServer;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.annotation.ParametersAreNonnullByDefault;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Listens for incoming notifications and sends them over to the PND.
 */
@ParametersAreNonnullByDefault
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationListener extends NotificationListenerService {

    /**
     * Null between onDestroy and the next onCreate; the notification callbacks below check it
     * before use.
     */
    private NotificationsManager mNotificationsManager;

    /**
     * Shared by every caller across the process. It is created lazily by getAllNotifications and
     * replaced by updateNotificationList, and in this class only onNotificationPosted adds to it.
     */
    public static ArrayList<StatusBarNotification> sStatusBarNotifications;

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationsManager.enableDefaultNotifications(this.getApplicationContext());

        mNotificationsManager = new NotificationsManager(this, new NotificationBluetoothServer(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the field after destroy makes notification callbacks that arrive later skip the
        // manager instead of reaching a torn-down one.
        mNotificationsManager.destroy();
        mNotificationsManager = null;
    }

    /**
     * Debugging method, reached through <code>adb shell dumpsys</code>; writes the state of the
     * notifications manager to the given writer.
     */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        mNotificationsManager.dump(writer);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Logger.d("New notification posted, id: " + NotificationsManager.getNotificationKey(sbn));
        // Below KITKAT the notification is not recorded in the shared list, but it is still passed
        // to the manager below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getAllNotifications().add(sbn);
        }
        if (mNotificationsManager != null) {
            mNotificationsManager.onNotificationPosted(sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // A null notification from the platform is only logged, and nothing is forwarded.
        if(sbn != null) {
            Logger.d("Notification removed, id: " + NotificationsManager.getNotificationKey(sbn));
            if (mNotificationsManager != null) {
                mNotificationsManager.onNotificationRemoved(sbn);
            }
        } else {
            Logger.e("NotificationListener received onNotificationRemoved event from Android with null StatusBarNotification");
        }
    }

    /**
     * Returns the live list rather than a copy, so additions made through it are visible to every
     * holder.
     */
    static public ArrayList<StatusBarNotification> getAllNotifications() {
        if (sStatusBarNotifications == null) {
            sStatusBarNotifications = new ArrayList<>();
        }

        return sStatusBarNotifications;
    }

    /**
     * The old list is cleared before it is dropped, so a caller still holding it from
     * getAllNotifications sees it empty. The net result is always a fresh empty list.
     */
    static public void updateNotificationList() {
        if (sStatusBarNotifications != null) {
            sStatusBarNotifications.clear();
            sStatusBarNotifications = null;
        }

        sStatusBarNotifications = new ArrayList<>();
    }
}
