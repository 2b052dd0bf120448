/*
 * Sends SMS messages for the connected client and reports failed sends back to it. handleMessage
 * parses an SmsClientContainer, and for OUTGOING_SMS sendSmsMessage splits the text and sends it
 * through SmsManager. Each part's sent-intent carries the client's sms id. The receiver registered
 * in the constructor gets the send results and turns error codes into an OutgoingSmsFailure on the
 * reply channel with that same id. onUnregister releases that registration, so it should run once
 * for each instance.
 */
package com.obsatro.mydrive.notifications;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.obsatro.mydrive.notifications.connection.EndpointHandler;
import com.obsatro.mydrive.notifications.connection.NotificationReplyChannel;
import com.obsatro.pnd.p2pmessaging.P2PMessaging;

import java.io.IOException;
import java.util.ArrayList;

import javax.annotation.ParametersAreNonnullByDefault;

import com.obsatro.mydrive.commons.logging.Logger;

@ParametersAreNonnullByDefault
public class SmsClientEndpointHandler implements EndpointHandler {

    /**
     * Endpoint value reported by getEndpoint.
     */
    private final static int sEndpoint = 21;

    private static final String ACTION_OUTGOING_SMS_SENT
            = "com.obsatro.mydrive.ACTION.OUTGOING_SMS_SENT";

    /**
     * Fallback read when a result intent lacks the id extra. sendSmsFailure reports nothing for
     * it.
     */
    private static final int INVALID_SMS_ID = -1;
    private static final String EXTRA_SMS_ID = "sms_id";

    private final Context mContext;
    private final NotificationReplyChannel mReplyChannel;

    /**
     * Runs once for each sent-intent that fires; getResultCode holds the result the system
     * attached to that broadcast.
     */
    private final BroadcastReceiver mSmsStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int smsId = intent.getIntExtra(EXTRA_SMS_ID, INVALID_SMS_ID);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.d("Sms message " + smsId + " was sent");
                    break;
                // Each listed error code follows the same path: log it, then report a failure for
                // the id.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Logger.d("Sms message not send, reporting error RESULT_ERROR_GENERIC_FAILURE");
                    sendSmsFailure(smsId);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Logger.d("Sms message not send, reporting error RESULT_ERROR_RADIO_OFF");
                    sendSmsFailure(smsId);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Logger.d("Sms message not send, reporting error RESULT_ERROR_NULL_PDU");
                    sendSmsFailure(smsId);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Logger.d("Sms message not send, reporting error RESULT_ERROR_NO_SERVICE");
                    sendSmsFailure(smsId);
                    break;
                case SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED:
                    Logger.d("Sms message not send, reporting error RESULT_ERROR_SHORT_CODE_NOT_ALLOWED");
                    sendSmsFailure(smsId);
                    break;
                case SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED:
                    Logger.d("Sms message not send, reporting error RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED");
                    sendSmsFailure(smsId);
                    break;
                // Result codes not listed here are only logged, and the client is not told of a
                // failure.
                default:
                    Logger.d("Unhandled result in Sms status listener");
                    break;
            }
        }
    };

    public SmsClientEndpointHandler(Context context, NotificationReplyChannel replyChannel) {
        mContext = context;
        mReplyChannel = replyChannel;
        // The permission argument accepts broadcasts only from senders holding SEND_SMS. The null
        // handler runs onReceive on the main thread.
        mContext.registerReceiver(
                mSmsStatusReceiver,
                new IntentFilter(ACTION_OUTGOING_SMS_SENT),
                Manifest.permission.SEND_SMS,
                null);
    }

    @Override
    public void handleMessage(byte[] data) {
        try {
            // A malformed payload throws an IOException subclass from the protobuf parser, so it
            // is logged and dropped below.
            P2PMessaging.SmsClientContainer clientMessage = P2PMessaging.SmsClientContainer.parseFrom(data);
            switch (clientMessage.getMsgsCase()) {
                case OUTGOING_SMS:
                    final P2PMessaging.OutgoingSms sms = clientMessage.getOutgoingSms();
                    sendSmsMessage(sms.getSmsId(), sms.getReceiverNumber(), sms.getMessageContent());
                    break;
                // Any other case, including no message set, is ignored apart from the log.
                default:
                    Logger.e("Unknown message received");
                    break;
            }
        } catch (IOException e) {
            Logger.e("Error parsing SmSClientContainer message");
        }
    }

    @Override
    public void onUnregister() {
        mContext.unregisterReceiver(mSmsStatusReceiver);
    }

    private void sendSmsMessage(int smsId, String receiverNumber, String messageContent) {
        final SmsManager smsManager = SmsManager.getDefault();

        Intent intent = new Intent(ACTION_OUTGOING_SMS_SENT);
        // Restricting the intent to this package keeps the sent broadcast inside the app.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_SMS_ID, smsId);

        // divideMessage splits text that exceeds one SMS. For example, content needing three parts
        // gives three entries and three sent-intents, so the status receiver can run up to three
        // times for one smsId.
        final ArrayList<String> msgList = smsManager.divideMessage(messageContent);
        final ArrayList<PendingIntent> pis = new ArrayList<>();
        for (int i = 0; i < msgList.size(); i++) {
            // Every part uses the same intent and smsId as request code, so all parts resolve to
            // the same broadcast.
            pis.add(PendingIntent.getBroadcast(mContext, smsId, intent, 0));
        }

        // The null service centre uses the default, and null delivery intents mean delivery
        // reports are not tracked.
        smsManager.sendMultipartTextMessage(
                receiverNumber,
                null,
                msgList,
                pis,
                null);
    }

    private void sendSmsFailure(int smsId) {
        if(smsId != INVALID_SMS_ID) {
            final P2PMessaging.SmsServerContainer.Builder builder = P2PMessaging.SmsServerContainer.newBuilder();
            final P2PMessaging.OutgoingSmsFailure.Builder outgoingSmsFailure = P2PMessaging.OutgoingSmsFailure.newBuilder();
            outgoingSmsFailure.setSmsId(smsId);
            builder.setOutgoingSmsFailure(outgoingSmsFailure);
            // Failures go out with 20, the same value SmsNotificationsManager checks with
            // doesClientSupportEndpoint before forwarding incoming SMS.
            mReplyChannel.sendMessage(20, builder.build());
        }
    }

    @Override
    public int getEndpoint() {
        return sEndpoint;
    }

    @Override
    public int getNewEndpoint() {
        return 0;
    }
}
