/*
 * Forwards incoming SMS to the connected client when the SMS notification preference is on. It
 * does nothing unless the device has the telephony feature. Setup registers a local listener for
 * ACTION_SMS_SERVICE_ENABLED and then applies the preference. When on, it registers an
 * IncomingSMSReceiver for the system SMS action and a ReceiveSMSListener for the app's local
 * SMS_RECEIVED action. When off, it removes both. ReceiveSMSListener gives each message a new id,
 * and sendSMSToPND wraps it in an IncomingSms container only if the client reports support for
 * endpoint 20. destroy removes all three registrations.
 */
package com.obsatro.mydrive.notifications;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;

import com.obsatro.mydrive.notifications.connection.CapabilitiesEndpointHandler;
import com.obsatro.mydrive.notifications.connection.NotificationReplyChannel;
import com.obsatro.mydrive.notifications.sms.IncomingSMSReceiver;
import com.obsatro.mydrive.notifications.utils.NotificationSettings;
import com.obsatro.mydrive.utils.Preferences;
import com.obsatro.pnd.p2pmessaging.P2PMessaging;

import com.obsatro.mydrive.commons.logging.Logger;

public class SmsNotificationsManager {

    /**
     * Below the platform's SYSTEM_HIGH_PRIORITY of 1000, the top of the range left to apps.
     */
    private static final int SMS_PRIORITY = 999;
    private static final String INCOMING_SMS_FILTER_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Broadcast this through LocalBroadcastManager after changing the preference, and receiving is
     * switched to match it.
     */
    public static final String ACTION_SMS_SERVICE_ENABLED
            = "com.obsatro.mydrive.SMS_SERVICE_ENABLED";

    private final Context mContext;
    private final NotificationReplyChannel mNotificationReplyChannel;
    private final CapabilitiesEndpointHandler mCapabilitiesEndpointHandler;

    /**
     * Holds the current system registration. It is null while receiving is off, so
     * stopListeningToIncomingSmsFromSystem can run repeatedly without unregistering twice.
     */
    private IncomingSMSReceiver mSMSReceiver;
    private final EnableSMSListener mEnableSMSListener;
    private final ReceiveSMSListener mReceiveSMSListener;

    /**
     * Both listeners are built even without telephony, but nothing is registered in that case.
     */
    SmsNotificationsManager(Context context, NotificationReplyChannel notificationReplyChannel,
                            CapabilitiesEndpointHandler capabilitiesEndpointHandler) {
        mContext = context;
        mCapabilitiesEndpointHandler = capabilitiesEndpointHandler;
        mNotificationReplyChannel = notificationReplyChannel;

        mEnableSMSListener = new EnableSMSListener(this);
        mReceiveSMSListener = new ReceiveSMSListener(this);

        if(isSmsCapabilityAvailableInSystem(mContext)) {
            setupSMSNotifications();
        }
    }

    public static boolean isSmsCapabilityAvailableInSystem(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * True if either permission is missing. For example, RECEIVE_SMS granted with SEND_SMS denied
     * gives true.
     */
    public static boolean areSmsPermissionsMissing(Context context) {
        return PermissionChecker.checkSelfPermission(context,
                Manifest.permission.RECEIVE_SMS) != PermissionChecker.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(context,
                Manifest.permission.SEND_SMS) != PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Defaults to false, so nothing is forwarded until the setting has been stored as true.
     */
    private boolean isSmsNotificationEnabled() {
        return Preferences.getBooleanPreference(mContext,
                NotificationSettings.getSmsNotificationsSettingId(), false);
    }

    private void setupSMSNotifications() {
        // We always need to register to the ACTION_SMS_SERVICE_ENABLED notification, so that
        // SMS receiving can be enabled later on.
        IntentFilter enableSMSFilter = new IntentFilter(ACTION_SMS_SERVICE_ENABLED);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mEnableSMSListener, enableSMSFilter);

        //After registering receive callbacks we check if SMS reading/sending should be enabled
        enableSMSReceiving();
    }

    private void enableSMSReceiving() {
        boolean smsNotificationEnabled = isSmsNotificationEnabled();
        registerSystemSMSReceiver(smsNotificationEnabled);
    }

    private void registerSystemSMSReceiver(boolean enable) {
        // The enable path first tears down both registrations, so repeated enable calls leave
        // exactly one of each.
        if (enable) {
            // Drop an earlier registration so incoming messages are not forwarded twice
            stopListeningToIncomingSmsFromSystem();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiveSMSListener);

            IntentFilter smsFilter = new IntentFilter(INCOMING_SMS_FILTER_ACTION);
            // Specify max priority in order to catch the event before other receivers
            smsFilter.setPriority(SMS_PRIORITY);
            mSMSReceiver = new IncomingSMSReceiver();
            mContext.registerReceiver(mSMSReceiver, smsFilter);

            // Local-only action. ReceiveSMSListener reads the sender and message extras from it.
            IntentFilter receiveSMSFilter = new IntentFilter("com.obsatro.mydrive.SMS_RECEIVED");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiveSMSListener, receiveSMSFilter);
        } else {
            stopListeningToIncomingSmsFromSystem();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiveSMSListener);
        }
    }

    private void stopListeningToIncomingSmsFromSystem() {
        if (mSMSReceiver != null) {
            mContext.unregisterReceiver(mSMSReceiver);
            mSMSReceiver = null;
        }
    }

    void sendSMSToPND(int smsId, String senderNumber, String body) {
        // Checked on every message, so forwarding follows the client's current capabilities;
        // without support the SMS is only logged and dropped.
        final boolean isAnySmsReceiverConnectedToPnd =
                mCapabilitiesEndpointHandler.doesClientSupportEndpoint(20);
        if (isAnySmsReceiverConnectedToPnd) {
            P2PMessaging.IncomingSms.Builder incomingSms = P2PMessaging.IncomingSms.newBuilder();
            incomingSms.setSmsId(smsId)
                    .setSenderNumber(senderNumber)
                    .setMessageContent(body);
            P2PMessaging.SmsServerContainer.Builder builder = P2PMessaging.SmsServerContainer.newBuilder();
            builder.setIncomingSms(incomingSms);
            mNotificationReplyChannel.sendMessage(20, builder.build());
        } else {
            Logger.d("Not sending SMS, as the client does not support the endpoint");
        }
    }

    /**
     * Safe to call while receiving is off, because the system receiver is only unregistered when
     * mSMSReceiver is non-null.
     */
    public void destroy() {
        stopListeningToIncomingSmsFromSystem();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiveSMSListener);

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mEnableSMSListener);
    }

    static class ReceiveSMSListener extends BroadcastReceiver {

        private final SmsNotificationsManager mSmsNotificationsManager;

        /**
         * Lives per listener, so ids restart from 1 whenever a new manager is built.
         */
        private int mLastSmsReceivedCounter = 0;

        ReceiveSMSListener(SmsNotificationsManager smsNotificationsManager) {
            mSmsNotificationsManager = smsNotificationsManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.obsatro.mydrive.SMS_RECEIVED".equals(action)) {
                // The preference is re-read for each message, so turning it off stops forwarding
                // even before ACTION_SMS_SERVICE_ENABLED is broadcast.
                if(mSmsNotificationsManager.isSmsNotificationEnabled()) {
                    final String number = intent.getStringExtra("sender");
                    final String body = intent.getStringExtra("message");
                    final int smsId = createNewSmsId();
                    mSmsNotificationsManager.sendSMSToPND(smsId, number, body);
                }
            }
        }

        /**
         * Returns 1, 2, 3 and so on. After Integer.MAX_VALUE has been returned, the counter resets
         * to 0 and the next id is 1, so it never yields 0, a negative value or INVALID_SMS_ID.
         */
        private int createNewSmsId() {
            if (mLastSmsReceivedCounter >= Integer.MAX_VALUE) {
                mLastSmsReceivedCounter = 0;
            }
            return ++mLastSmsReceivedCounter;
        }
    }

    /**
     * Stays registered for the manager's whole life. enableSMSReceiving turns receiving on or off
     * according to the current preference.
     */
    static class EnableSMSListener extends BroadcastReceiver {

        private final SmsNotificationsManager mSmsNotificationsManager;

        EnableSMSListener(SmsNotificationsManager smsNotificationsManager) {
            mSmsNotificationsManager = smsNotificationsManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (ACTION_SMS_SERVICE_ENABLED.equals(action)) {
                mSmsNotificationsManager.enableSMSReceiving();
            }
        }
    }
}
