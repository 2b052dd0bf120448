package com.obsatro.mydrive.applink.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.obsatro.mydrive.applink.R;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Manages TomTom AppLink's android notification. This notification is added as a foreground
 * service notification.
 */
public class ApplinkNotification implements NotificationViewModel.Callback {
    /**
     * One flag with several uses: stopForeground(true) removes the notification, it is the pre-O
     * ongoing flag, and its inverse is the O auto-cancel flag.
     */
    private static final boolean REMOVE_NOTIFICATION = true;

    /** Identifier of the notification. */
    private static final int NOTIFICATION_ID = 66;

    /** Unique id for the notification channel needed on API26+ devices */
    private static final String NOTIFICATION_CHANNEL_ID = "com.obsatro.mydrive.ServiceNotification";

    /**
     * Also used as the content title on API 26+. Older versions take the title from a string
     * resource.
     */
    private static final String NOTIFICATION_CHANNEL = "TomTom Communication Service";
    private static final int PENDING_INTENT_REQUESTCODE = 666;
    /**
     * Only the first getInstance call after start or after destroy creates the instance. Later
     * calls ignore their context and service arguments.
     */
    private static ApplinkNotification mInstance;
    private final NotificationManager mNotificationManager;
    private NotificationViewModel mViewModel;
    private Notification mNotification;
    private boolean mIsVisible = false;
    private final Context context;
    private final Service mService;
    private Handler mUiThreadHandler;

    /**
     * Constructor, requires a context. Obtain instances using {@link #getInstance(Context, Service)}.
     *
     * @param context {@link Context} used to retrieve NotificationManager and resources.
     * @param service service that backs up this notification
     */
    private ApplinkNotification(Context context, Service service) {
        this.context = context;
        mService = service;
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        bindViewModel();
    }

    /**
     * Get an instance of your notification manager.
     *
     * @param c {@link Context} to use as the context opener
     * @param service service that backs up this notification
     * @return an instance of this class.
     */
    public synchronized static ApplinkNotification getInstance(Context c, Service service) {
        if (mInstance == null) {
            mInstance = new ApplinkNotification(c, service);
        }
        return mInstance;
    }


    private void bindViewModel() {
        // The view model is created and bound on the main looper, so mViewModel stays null until
        // that posted runnable has run, even when the constructor runs on the main thread.
        mUiThreadHandler = new Handler(context.getApplicationContext().getMainLooper());
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mViewModel = new NotificationViewModel();
                mViewModel.bind(ApplinkNotification.this);
            }
        });
    }

    /**
     * Create initial, wait for bluetooth.
     *
     * @return the notification created before binding the View model.
     */
    private Notification createInitialNotification() {
        // Shown when show() is called before any state update has arrived.
        return createNotification(R.drawable.ic_notification_not_connected,
                context.getString(R.string.tt_mobile_notification_state_bt_off), !REMOVE_NOTIFICATION);
    }

    /**
     * @param iconResId the small icon of the notification
     * @param text the content text
     * @param connected whether a device is connected; currently not used
     * @return the notification
     */
    private Notification createNotification(int iconResId, String text, boolean connected) {
        Notification notification;
        // API 26+ requires a channel. The channel is set up again on every rebuild, including
        // every state update.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL,
                            NotificationManager.IMPORTANCE_LOW);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel under this other id is deleted only when its importance is high. A
            // lower-importance one is left in place.
            NotificationChannel existingChannel =
                    notificationManager.getNotificationChannel("com.obsatro.mydrive.applink");
            if (existingChannel != null
                    && existingChannel.getImportance() == NotificationManager.IMPORTANCE_HIGH) {
                notificationManager.deleteNotificationChannel("com.obsatro.mydrive.applink");
            }
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context,
                            NOTIFICATION_CHANNEL_ID);
            // On API 26+ the channel's low importance decides how the notification is presented,
            // not PRIORITY_MAX.
            builder.setOngoing(true)
                    .setSmallIcon(iconResId)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(NOTIFICATION_CHANNEL)
                    .setContentText(text)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setAutoCancel(!REMOVE_NOTIFICATION);
            // Both branches attach the same tap intent.
            setPendingIntent(builder);
            notification = builder.build();
        } else {
            // Builder without a channel, for versions below API 26. setDefaults(0) turns off the
            // default sound, vibration and lights.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(iconResId);
            builder.setDefaults(0);
            setNotificationText(text, builder);
            // REMOVE_NOTIFICATION is true, so this notification is ongoing, as in the API 26+
            // branch.
            builder.setOngoing(REMOVE_NOTIFICATION);
            setPendingIntent(builder);
            notification = builder.build();
        }
        return notification;
    }

    private void setPendingIntent(NotificationCompat.Builder builder) {
        // Action intent limited to this app's package. NEW_TASK is needed because the activity is
        // started from outside an activity.
        Intent notificationIntent = new Intent("com.obsatro.mydrive.STARTUI");
        notificationIntent.setPackage(context.getPackageName());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is fixed and FLAG_UPDATE_CURRENT is set, so each rebuild updates the
        // same PendingIntent instead of adding another.
        builder.setContentIntent(
                PendingIntent.getActivity(context, PENDING_INTENT_REQUESTCODE, notificationIntent,
                                          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    private void setNotificationText(String text, NotificationCompat.Builder notificationBuilder) {
        notificationBuilder.setContentTitle(
                context.getString(R.string.tt_mobile_notification_title));
        notificationBuilder.setContentText(text);
    }



    /**
     * Updates the notification text and icon. It in fact creates a new notification.
     *
     * @param text The text to display in the notification.
     * @param iconResId The icon to display in the notification.
     * @param removeNotification passed on to {@link #createNotification(int, String, boolean)}
     */
    private void updateNotification(final String text, final int iconResId,
                                    final boolean removeNotification) {
        // The new notification is always stored. It is posted only while visible; otherwise show()
        // uses it later.
        mNotification = createNotification(iconResId, text, removeNotification);
        if (mIsVisible) {
            Logger.v("updating notification");
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    /** Hides the notification and unbinds the view model. */
    public void destroy() {
        hide();
        synchronized (ApplinkNotification.class) {
            if (mInstance == this) {
                mInstance = null;
            }
        }
        // This runs after the bind runnable queued in the constructor, because the handler runs
        // posts in order. So destroy right after getInstance still finds a bound view model.
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mViewModel != null) {
                    mViewModel.unbind();
                    mViewModel = null;
                }
            }
        });
    }

    /** Hides the notification. */
    public void hide() {
        if (mIsVisible) {
            Logger.v("Hiding notification");
            mIsVisible = false;
            // stopForeground(true) removes the foreground notification. cancel also removes any
            // copy posted by updateNotification.
            mService.stopForeground(REMOVE_NOTIFICATION);
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void onBound() {
        // currently don't do anything. models should set initial values
    }

    @Override
    public void displayBluetoothDisabled() {
        updateNotification(context.getString(R.string.tt_mobile_notification_state_bt_off),
                           R.drawable.ic_notification_not_connected, !REMOVE_NOTIFICATION);
    }

    @Override
    public void displayNotConnected() {
        updateNotification(context.getString(R.string.tt_mobile_notification_state_bt_not_connected),
                R.drawable.ic_notification_not_connected, !REMOVE_NOTIFICATION);
    }

    @Override
    public void displayConnected(String pndType) {
        // pndType is substituted into the connected-state string resource.
        updateNotification(
                String.format(context.getString(R.string.tt_mobile_notification_state_bt_connected),
                        pndType), R.drawable.ic_notification_connected, REMOVE_NOTIFICATION);
    }

    /** Show the notification. */
    public void show() {
        // Does nothing while already visible. Later state changes go through updateNotification
        // instead.
        if (!mIsVisible) {
            mIsVisible = true;
            if (mNotification == null){
                mNotification = createInitialNotification();
            }
            Logger.v("Showing notification");
            // Makes the service foreground and posts the notification under the same id that
            // notify and cancel use.
            mService.startForeground(NOTIFICATION_ID, mNotification);
        }
    }
}
