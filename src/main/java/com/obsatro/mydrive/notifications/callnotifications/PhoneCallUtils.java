/*
 * Answers or rejects the ringing phone call by trying a chain of approaches in a fixed order and
 * stopping at the first one that reports success. Each approach is a standalone static method that
 * catches and logs its own failures and returns whether it worked, so the two generic entry points
 * only try them in sequence. Both chains start by pressing the matching accept or decline button
 * of a call-category notification, read from the list that NotificationListener keeps. The
 * remaining approaches reach the telephony service through reflection or through media sessions.
 */
package com.obsatro.mydrive.notifications.callnotifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.obsatro.mydrive.notifications.NotificationListener;
import com.obsatro.mydrive.notifications.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.obsatro.mydrive.commons.logging.Logger;

public class PhoneCallUtils {

    /**
     * The order is: notification button, reflective ITelephony, reflective
     * TelephonyManager.answerRingingCall, the telecom media session, and finally
     * AcceptCallActivity. The activity is launched whenever every earlier step returns false.
     */
    public static void genericAnswerCall(@NonNull final Context context) {
        if (performCallViaNotifications(context, NotificationListener.getAllNotifications(), true)) {
            return;
        }
        if (answerPhoneAidl(context)) {
            return;
        }
        if (answerCallOldAndroid(context)) {
            return;
        }
        // The version check comes first, so the short-circuit never reaches the Lollipop-only
        // method on older releases.
        if(Build.VERSION.SDK_INT >= 21 && mediaControllerAnswering(context)){
            return;
        }

        startAnsweringActivity(context);
    }

    /**
     * Finds the active media session owned by the telecom package and sends it a headset-hook
     * press, key down then key up. getActiveSessions is given the NotificationListener component,
     * so it needs that listener to be enabled. Without it a SecurityException is thrown and false
     * is returned. Returns true once the first matching session has been sent the events, without
     * checking their outcome.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean mediaControllerAnswering(final Context context){
        try {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            if(mediaSessionManager != null) {
                List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(new ComponentName(context, NotificationListener.class));
                for (MediaController mediaController : mediaControllerList) {
                    if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

                        return true;
                    }
                }
            }
        } catch(SecurityException e){
            // No permission
        }
        return false;
    }


    public static void startAnsweringActivity(@NonNull final Context context) {
        final Intent intent = new Intent(context, AcceptCallActivity.class);

        // NEW_TASK is needed because the context may not be an activity. Combined with NEW_TASK,
        // CLEAR_TASK clears any existing task of that activity before it starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(intent);
    }

    /**
     * Gets the hidden ITelephony by calling TelephonyManager's private getITelephony through
     * reflection, then asks it to answer. Any exception, including a null manager or service,
     * lands in the catch. The catch still broadcasts a headset-hook down and up but returns false,
     * so genericAnswerCall goes on to its next approach either way.
     */
    public static boolean answerPhoneAidl(@NonNull final Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Java reflection to gain access to Telephony Manager's ITelephony getter
            Method telephonyManager = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
            telephonyManager.setAccessible(true);
            ITelephony telephonyService = (ITelephony) telephonyManager.invoke(tm);
            telephonyService.answerRingingCall();
        } catch (Exception e) {
            Logger.d("answerPhoneAidl->Failed to answer phone, attempting another method - " + e);

            // Simulate a press of the headset button to pick up the call
            Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

            Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");

            return false;
        }
        return true;
    }

    /**
     * A null manager is turned into an exception, so every failure, including a missing method, is
     * logged and reported as false.
     */
    public static boolean answerCallOldAndroid(@NonNull final Context context) {
        final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (tm == null) {
                throw new NullPointerException("tm == null");
            }
            tm.getClass().getMethod("answerRingingCall").invoke(tm);
            return true;
        } catch (Exception e) {
            Logger.d("answerCallOldAndroid -->Unable to use the Telephony Manager directly.", e);
        }
        return false;
    }

    /**
     * Same pattern as genericAnswerCall, but for declining. Each step runs only if all the steps
     * before it returned false. If none succeeds, only a log line is written.
     */
    public static void genericRejectCall(@NonNull final Context context) {
        if (performCallViaNotifications(context, NotificationListener.getAllNotifications(), false)) {
            return;
        }
        if (rejectTheCallViaTelephonyManager(context)) {
            return;
        }
        if (rejectTheCall()) {
            return;
        }
        if (killCall(context)) {
            return;
        }
        Logger.d("most likely failed to RejectCall");
    }

    public static boolean rejectTheCallViaTelephonyManager(@NonNull final Context context){
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            final Method telephonyManager = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
            telephonyManager.setAccessible(true);
            final ITelephony telephonyService = (ITelephony) telephonyManager.invoke(tm);
            telephonyService.endCall();
            return true;
        } catch (Exception e) {
            Logger.d("rejectTheCallViaTelephonyManager-->Failed to reject call - " + e.getMessage());
        }
        return false;
    }

    /**
     * Builds the telephony binder without TelephonyManager. It takes the first public nested class
     * of ITelephony as the stub and gets a ServiceManager proxy from
     * ServiceManagerNative.asInterface. It then looks up the "phone" service and wraps that binder
     * with the stub's asInterface before invoking endCall. A missing class or method, or an empty
     * nested-class array, ends in the catch and returns false.
     */
    public static boolean rejectTheCall() {
        try {
            Class<?> c = Class.forName("com.android.internal.telephony.ITelephony");
            Class<?>[] classes = c.getClasses();
            Class<?> inner = classes[0];

            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");

            Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");


            Method getService = serviceManagerClass.getMethod("getService", String.class);

            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");

            // Look up the telephony binder through the service manager
            Object serviceManager = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManager, Context.TELEPHONY_SERVICE);
            Method serviceMethod = inner.getMethod("asInterface", IBinder.class);

            Object telephonyService = serviceMethod.invoke(null, retbinder);

            c.getMethod("endCall").invoke(telephonyService);

            return true;

        } catch (Exception e) {
            Logger.d("rejectTheCall-->Failed to reject call - " + e);
        }

        return false;
    }

    /**
     * Like rejectTheCallViaTelephonyManager, but endCall is looked up on the runtime class of the
     * returned object instead of casting to ITelephony. getDeclaredMethod finds only methods
     * declared on that exact class.
     */
    public static boolean killCall(@NonNull final Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final Method telephonyManager = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
            telephonyManager.setAccessible(true);
            final Object telephonyService = telephonyManager.invoke(tm); // Get the internal ITelephony object
            final Method telephonyEndCallMethod = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("endCall");
            telephonyEndCallMethod.invoke(telephonyService);
            return true;
        } catch (Exception e) {
            Logger.d("killCall-->Failed to kill call -"+e);
        }
        return false;
    }

    /**
     * Looks for a notification whose category is "call" (any case) and that has an action whose
     * title matches the localized accept or decline string, then fires that action's
     * PendingIntent. The first matching action ends the search: the list is refreshed and the send
     * result is returned. A cancelled intent therefore returns false without trying other
     * notifications. A null category or title throws, and the per-notification catch then skips
     * that notification. With no match, or a null or empty list, the list is still refreshed and
     * false is returned.
     */
    private static boolean performCallViaNotifications(@NonNull final Context context, final ArrayList<StatusBarNotification> notificationList, final boolean isAnswering) {
        boolean success = false;
        if (notificationList != null && !notificationList.isEmpty()) {
            for (final StatusBarNotification stat : notificationList) {
                try {
                    // Below API 19 every notification is skipped, so the method returns false
                    // there.
                    if (android.os.Build.VERSION.SDK_INT < 19) {
                        continue;
                    }
                    if (!stat.getNotification().category.equalsIgnoreCase("call")) {
                        continue;
                    }
                    if (stat.getNotification().actions == null) {
                        continue;
                    }
                    final String actionText;
                    if (isAnswering) {
                        actionText = context.getString(R.string.accept);
                    } else {
                        actionText = context.getString(R.string.decline);
                    }
                    for (final Notification.Action act : stat.getNotification().actions) {
                        // Matching is by the visible action label, so it works only when that
                        // label equals R.string.accept or R.string.decline in the current locale.
                        if (act.title.toString().equalsIgnoreCase(actionText)) {

                            final PendingIntent pending = act.actionIntent;
                            try {
                                pending.send();
                                success = true;
                            } catch (PendingIntent.CanceledException e) {
                                Logger.e(e, "Error occured during the call handling");
                            }
                            //we found the call so let's try to remove the call from notification
                            NotificationListener.updateNotificationList();
                            return success;
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e, "Error occured during the call handling");
                }
            }
        }
        try {
            NotificationListener.updateNotificationList();
        } catch (Exception e) {
            Logger.e(e, "Error occured during the call handling");
        }
        return success;
    }
}
