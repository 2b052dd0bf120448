/*
 * Sends text messages requested on endpoint 21 and reports failed sends back to the peer. An
 * OUTGOING_SMS message is split into parts by SmsManager. Each part carries a PendingIntent that
 * fires ACTION_OUTGOING_SMS_SENT with the sms id. The receiver registered in the constructor reads
 * that broadcast's result code and, for the listed error codes, sends an OutgoingSmsFailure on
 * channel 20. Construction registers the receiver and onUnregister removes it, so onUnregister
 * must be called exactly once before the handler is dropped.
 */
package com.obsatro.mydrive.notifications.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.obsatro.mydrive.notifications.connection.EndpointHandler;
import com.obsatro.mydrive.notifications.connection.NotificationReplyChannel;
import com.obsatro.mydrive.notifications.utils.logging.Logger;
import com.obsatro.pnd.p2pmessaging.P2PMessaging.OutgoingSms;
import com.obsatro.pnd.p2pmessaging.P2PMessaging.OutgoingSmsFailure;
import com.obsatro.pnd.p2pmessaging.P2PMessaging.SmsClientContainer;
import com.obsatro.pnd.p2pmessaging.P2PMessaging.SmsServerContainer;

import java.io.IOException;
import java.util.ArrayList;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SmsClientEndpointHandler implements EndpointHandler {

    private static final String ACTION_OUTGOING_SMS_SENT = "com.obsatro.mydrive.ACTION.OUTGOING_SMS_SENT";
    private static final String EXTRA_SMS_ID = "sms_id";
    private static final int ENDPOINT = 21;
    /**
     * Marks a sent-status intent with no id extra; sendSmsFailure reports nothing for it.
     */
    private static final int INVALID_SMS_ID = -1;

    private final Context mContext;
    private final NotificationReplyChannel mReplyChannel;

    private final BroadcastReceiver mSmsStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id travels as an extra on the PendingIntent built in sendSmsMessage and is -1
            // when the extra is absent.
            final int smsId = intent.getIntExtra(EXTRA_SMS_ID, INVALID_SMS_ID);
            // The result code holds the sending outcome that SmsManager sets when it fires the
            // PendingIntent. Each listed error code is logged and reported in the same way.
            switch (getResultCode()) {
                // success
                case Activity.RESULT_OK:
                    Logger.d("Sms message " + smsId + " was sent");
                    break;
                // failures
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Logger.d("Sms message not send, reporting error RESULT_ERROR_GENERIC_FAILURE");
                    sendSmsFailure(smsId);
                    break;
                case SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED:
                    Logger.d("Sms message not send, reporting error RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED");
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
                // Any other code is only logged, and no failure reaches the peer.
                default:
                    Logger.d("Unhandled result in Sms status listener");
            }
        }
    };

    public SmsClientEndpointHandler(Context context, NotificationReplyChannel replyChannel) {
        mContext = context;
        mReplyChannel = replyChannel;
        // Registered here so status broadcasts are heard from the first send onward; onUnregister
        // undoes it.
        mContext.registerReceiver(mSmsStatusReceiver, new IntentFilter(ACTION_OUTGOING_SMS_SENT));
    }

    @Override
    public void handleMessage(byte[] data) {
        try {
            final SmsClientContainer container = SmsClientContainer.parseFrom(data);
            switch (container.getMsgsCase()) {
                case OUTGOING_SMS:
                    //sendSMS
                    OutgoingSms outgoingSMS = container.getOutgoingSms();
                    // Id, number and text go straight through; an unparsable request is only
                    // logged and nothing is reported back.
                    sendSmsMessage(outgoingSMS.getSmsId(), outgoingSMS.getReceiverNumber(), outgoingSMS.getMessageContent());
                    break;
                default:
                    Logger.e("Unknown message received");
                    break;
            }
        } catch (IOException e) {
            Logger.e("Error parsing SmSClientContainer message");
        }
    }

    @Override
    public int getEndpoint() {
        return ENDPOINT;
    }

    @Override
    public int getNewEndpoint() {
        return 0;
    }

    @Override
    public void onUnregister() {
        // Unregistering a receiver that is no longer registered throws, so this must run only once
        // per handler.
        mContext.unregisterReceiver(mSmsStatusReceiver);
    }

    private void sendSmsMessage(int smsId, String receiverNumber, String messageContent) {
        SmsManager smsManager = SmsManager.getDefault();

        Intent intent = new Intent(ACTION_OUTGOING_SMS_SENT);
        intent.putExtra(EXTRA_SMS_ID, smsId);

        // divideMessage splits text longer than one SMS into parts. For example, a 200-character
        // GSM-7 text becomes two parts, because concatenated parts hold up to 153 characters each.
        ArrayList<String> messages = smsManager.divideMessage(messageContent);
        ArrayList<PendingIntent> intents = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            // Request code smsId keeps the PendingIntents of different sends apart, since intents
            // that differ only in extras count as equal. Each part reports its own outcome, so a
            // message with two failing parts sends two failures for the same id.
            intents.add(PendingIntent.getBroadcast(mContext, smsId, intent, 0));
        }

        // The null service centre address uses the default, and the null delivery intents mean
        // only the sending step is tracked, not delivery.
        smsManager.sendMultipartTextMessage(receiverNumber, null, messages, intents, null);
    }

    private void sendSmsFailure(int smsId) {
        // Without a valid id the peer could not match the failure to a request, so nothing is
        // sent.
        if(smsId != INVALID_SMS_ID) {
            SmsServerContainer.Builder smsServerContainerBuilder = SmsServerContainer.newBuilder();
            OutgoingSmsFailure.Builder outgoingSmsFailureBuilder = OutgoingSmsFailure.newBuilder();
            outgoingSmsFailureBuilder.setSmsId(smsId);
            smsServerContainerBuilder.setOutgoingSmsFailure(outgoingSmsFailureBuilder);
            // Failures go on channel 20 inside an SmsServerContainer, not on this handler's
            // endpoint 21.
            mReplyChannel.sendMessage(20, smsServerContainerBuilder.build());
        }
    }
}
