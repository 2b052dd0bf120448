/*
 * Answers or rejects the current phone call by trying a chain of strategies until one reports
 * success. Both entry points first search the cached status-bar notifications for a call
 * notification carrying a matching accept or decline action and fire it. If that fails, answering
 * tries reflection on TelephonyManager's internal telephony interface, then a headset-hook key
 * sent to the telecom media session, and finally a dedicated activity. Rejecting tries three
 * reflective endCall routes. The reflective strategies catch their own exceptions and return false
 * so the chain can move on.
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
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.obsatro.mydrive.notifications.NotificationCache;
import com.obsatro.mydrive.notifications.NotificationServerService;
import com.obsatro.mydrive.notifications.R;
import com.obsatro.mydrive.notifications.utils.logging.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PhoneCallController {

    /**
     * Supplies the notification snapshot scanned by performCallViaNotifications, and is cleared
     * after each scan.
     */
    private final NotificationCache notificationServerService;

    public PhoneCallController(NotificationCache notificationServerService) {
        this.notificationServerService = notificationServerService;
    }


    /**
     * Each step returns as soon as one reports success, so later steps run only when earlier ones
     * fail. Example: with no call notification and a reflective answer that throws,
     * answerPhoneAidl broadcasts headset-hook presses but still returns false, so
     * answerCallOldAndroid runs next.
     */
    public void genericAnswerCall(final Context mContext) {
        ArrayList<StatusBarNotification> statusBarNotifications = notificationServerService.getAllNotifications();



        if(performCallViaNotifications(mContext, statusBarNotifications, true)){
            return;
        }


        if(answerPhoneAidl(mContext)){
            return;
        }

        if(answerCallOldAndroid(mContext)){
            return;
        }

        // MediaSessionManager exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(mediaControllerAnswering(mContext)){
                return;
            }
        }
        // Last resort with no success check: an activity takes over answering.
        startAnsweringActivity(mContext);

    }

    public static boolean mediaControllerAnswering(Context context) {
        // Fiddle around to make a component name for accessing NotificationListenerService
        try{
            // Calling getActiveSessions with this app's listener component requires notification
            // access, and throws SecurityException without it.
            MediaSessionManager mm = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);

            if (mm != null) {
                List<MediaController> mediaControllers = mm.getActiveSessions(new ComponentName(context, NotificationServerService.class));
                for (MediaController mediaController : mediaControllers) {
                    // Only the telecom service's session is targeted. A down/up pair of
                    // KEYCODE_HEADSETHOOK acts as one hook press, which answers a ringing call.
                    if ("com.android.server.telecom".equals(mediaController.getPackageName())){
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

                        return true;
                    }
                }
            }
        }
        catch(SecurityException e) {
            // Thrown when notification access has not been granted
        }
        // Also reached when no telecom session is active.
        return false;
    }

    public static void startAnsweringActivity(Context mContext) {
        // NEW_TASK allows starting from a non-activity context. CLEAR_TASK with
        // EXCLUDE_FROM_RECENTS gives the activity a fresh task that is kept out of the recents
        // list.
        Intent acceptCall = new Intent(mContext, AcceptCallActivity.class);
        acceptCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(acceptCall);
    }

    public static boolean answerPhoneAidl(Context context){
        // Stays true only if the reflective answerRingingCall completes. The broadcast fallback in
        // the catch still returns false, so the caller tries its next method.
        boolean success = true;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Java reflection to gain access to TelephonyManager's
            // ITelephony getter
            Class c = Class.forName(tm.getClass().getName());
            // getDeclaredMethod plus setAccessible reaches the hidden getITelephony on the
            // concrete TelephonyManager class. A null tm, a missing method or a refused call all
            // land in the catch.
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(tm);

            telephonyService.answerRingingCall();
        } catch (Exception e) {
            success = false;
            Logger.d("answerPhoneAidl->Failed to answer phone, attempting another method - " + e);
            Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            // Ordered broadcasts delivered only to receivers holding CALL_PRIVILEGED, imitating a
            // headset button press and then its release.
            context.sendOrderedBroadcast(btnDown, "android.permission.CALL_PRIVILEGED");

            Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(btnUp, "android.permission.CALL_PRIVILEGED");
        }
        return success;
    }

    public static boolean answerCallOldAndroid(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (tm == null) {
                // Turns a missing service into the same false result as any other failure.
                throw new NullPointerException("tm == null");
            }
            // getMethod finds only public methods, so this succeeds only where TelephonyManager
            // exposes answerRingingCall publicly.
            Method m = tm.getClass().getMethod("answerRingingCall");
            m.invoke(tm);

            return true;
        } catch (Exception e) {
            Logger.d("answerCallOldAndroid -->Unable to use the Telephony Manager directly.", e);
            return false;
        }
    }

    /**
     * Same stepwise pattern as genericAnswerCall. If every step fails, only a debug log records
     * it, and the caller is not told.
     */
    public void genericRejectCall(Context mContext) {
        ArrayList<StatusBarNotification> statusBarNotifications = notificationServerService.getAllNotifications();


        if (performCallViaNotifications(mContext, statusBarNotifications, false)) {
            return;
        }

        if (rejectTheCallViaTelephonyManager(mContext)) {
            return;
        }

        if (rejectTheCall()) {
            return;
        }

        if (killCall(mContext)) {
            return;
        }

        Logger.d("most likely failed to RejectCall");
    }

    public static boolean rejectTheCallViaTelephonyManager(Context mContext){
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {

            // Same reflective route as answerPhoneAidl, calling endCall instead.
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(tm);
            telephonyService.endCall();
            return true;
        } catch (Exception e) {
            Logger.d("rejectTheCallViaTelephonyManager-->Failed to reject call - " + e.getMessage());
        }
        return false;
    }

    public static boolean rejectTheCall() {

        try {
            // Obtain the ITelephony stub class and ask the ServiceManager for the "phone" service
            Class classTelephony = Class.forName("com.android.internal.telephony.ITelephony");
            Class[] classesInTelephony = classTelephony.getClasses();

            // Takes the first nested class returned as ITelephony's Stub, whose static asInterface
            // turns a binder into an ITelephony.
            Class classTelephonyStub = classesInTelephony[0];

            Class classServiceManager = Class.forName("android.os.ServiceManager");
            Class classServiceManagerNative = Class.forName("android.os.ServiceManagerNative");

            Method getService = classServiceManager.getMethod("getService", String.class);

            Method tempInterfaceMethod = classServiceManagerNative.getMethod("asInterface", IBinder.class);

            // This binder's attached descriptor is "fake", which does not match the
            // service-manager descriptor, so asInterface wraps it in a proxy instead of returning
            // a local object.
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");

            Object serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            // ServiceManager.getService is static, so Method.invoke ignores the receiver passed
            // and looks up the "phone" service by name.
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
            Method serviceMethod = classTelephonyStub.getMethod("asInterface", IBinder.class);

            Object telephonyObject = serviceMethod.invoke(null, retbinder);
            Method telephonyEndCall = classTelephony.getMethod("endCall");

            telephonyEndCall.invoke(telephonyObject);
            return true;


        } catch (Exception e) {
            Logger.d("rejectTheCall-->Failed to reject call - " + e);
        }
        return false;
    }

    public static boolean killCall(Context context){
        try {
            // Get the boring old TelephonyManager
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Get the getITelephony() method
            Class classTelephony = Class.forName(telephonyManager.getClass().getName());
            // The same getITelephony lookup as rejectTheCallViaTelephonyManager.
            Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");

            // Disable access check
            methodGetITelephony.setAccessible(true);

            // Invoke getITelephony() to get the ITelephony interface
            Object telephonyInterface;
            telephonyInterface = methodGetITelephony.invoke(telephonyManager);

            // Get the endCall method from ITelephony
            Class telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());
            // getDeclaredMethod on the returned object's runtime class finds endCall only if that
            // class itself declares it.
            Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

            // Invoke endCall()
            methodEndCall.invoke(telephonyInterface);
            return true;
        } catch (Exception e) {
            Logger.d("killCall-->Failed to kill call -" + e);
        }
       return false;
    }

    /**
     * Returns true only when a matching action's PendingIntent is sent without being cancelled. A
     * match needs API 21+, a notification category equal to CATEGORY_CALL ignoring case, and an
     * action title equal, ignoring case, to the localized R.string.accept or R.string.decline. A
     * title worded differently from that resource never matches.
     */
    private boolean performCallViaNotifications(Context mContext, ArrayList<StatusBarNotification> statusBarNotifications, boolean accept) {
        boolean success =  false;
        if (statusBarNotifications != null && !statusBarNotifications.isEmpty()) {
            for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // A null category throws NullPointerException, which the catch below logs
                        // before the loop moves to the next notification.
                        if (statusBarNotification.getNotification().category.equalsIgnoreCase(Notification.CATEGORY_CALL)) {

                            Notification notif = statusBarNotification.getNotification();
                            if (notif.actions != null) {
                                String buttonTitle;
                                if (accept) {
                                    buttonTitle = mContext.getString(R.string.accept);
                                } else {
                                    buttonTitle = mContext.getString(R.string.decline);
                                }

                                for (Notification.Action notifAction : notif.actions) {
                                    if (notifAction.title.toString().equalsIgnoreCase(buttonTitle)) {
                                        PendingIntent mPendingIntent = notifAction.actionIntent;
                                        try {
                                            mPendingIntent.send();
                                            success = true;
                                        } catch (PendingIntent.CanceledException e) {
                                            Logger.e(e, "Error occured during the call handling");
                                        }
                                        // The first matching action ends the search, and the cache
                                        // is cleared even when the send was cancelled.
                                        notificationServerService.clearNotifications();
                                        return success;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e, "Error occured during the call handling");
                }
            }
        }
        // Reached when nothing matched, when the list is null or empty, or below API 21; the cache
        // is cleared in each of these cases too.
        try {
            notificationServerService.clearNotifications();
        } catch (Exception e) {
            Logger.e(e, "Error occured during the call handling");
        }
        return success;
    }

}
