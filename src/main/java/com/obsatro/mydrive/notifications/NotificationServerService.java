/*
 * Listens for system notification events and forwards posts and removals to an injected
 * NotificationsManager, which also writes the dump output and is destroyed together with the
 * service. onCreate injects before calling super, so the manager is set before listener callbacks
 * arrive. onDestroy nulls it, and after that the event handlers return early. When started with an
 * intent, the service can promote itself to the foreground with a notification built for a device
 * name.
 */
package com.obsatro.mydrive.notifications;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.obsatro.mydrive.commons.notification.NotificationCreator;
import com.obsatro.mydrive.notifications.utils.logging.Logger;

import dagger.android.AndroidInjection;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.inject.Inject;

/**
 * Android system service that controls notification-related operations.
 */
@ParametersAreNonnullByDefault
public class NotificationServerService extends NotificationListenerService {
    public static final String EXTRA_FOREGROUND = "EXTRA_FOREGROUND";
    public static final String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";

    @Inject
    NotificationsManager mNotificationsManager;

    public NotificationServerService() {
        super();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting a sticky service, and that case falls
        // back to the default return from super.
        if (intent != null) {
            boolean foreground = intent.getBooleanExtra(EXTRA_FOREGROUND, false);
            String deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);

            // EXTRA_FOREGROUND defaults to false, so an intent without it never calls
            // startForeground and deviceName goes unused.
            if (foreground) {
                Notification notification = NotificationCreator.INSTANCE.getNotification(this, deviceName);
                startForeground(NotificationCreator.INSTANCE.getNotificationId(), notification);
            }

            // START_STICKY asks the system to recreate the service if it is killed.
            return START_STICKY;
        }
        else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public void onCreate() {
        AndroidInjection.inject(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the manager after destroy lets late callbacks reach the null guards below
        // instead of a destroyed manager.
        mNotificationsManager.destroy();
        mNotificationsManager = null;
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        mNotificationsManager.dump(writer);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (mNotificationsManager == null) {
            return;
        }
        mNotificationsManager.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // A null notification from the system is logged as an error and dropped before the manager
        // is touched.
        if (sbn == null) {
            Logger.e("NotificationListener received onNotificationRemoved event from Android with null StatusBarNotification");
            return;
        }

        if (mNotificationsManager == null) {
            return;
        }

        mNotificationsManager.onNotificationRemoved(sbn);
    }
}
