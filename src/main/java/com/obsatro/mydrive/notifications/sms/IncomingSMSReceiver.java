/*
 * Receives incoming SMS broadcasts, joins the parts from each sender, and re-broadcasts one local
 * ACTION_SMS_RECEIVED intent per sender with the number and text as extras. On KitKat and newer,
 * messages come from Telephony. On older versions they are decoded from the raw "pdus" extra. A
 * missing bundle or pdus array gives null, and then nothing is broadcast.
 */
package com.obsatro.mydrive.notifications.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncomingSMSReceiver extends BroadcastReceiver {

    public static final String ACTION_SMS_RECEIVED = "com.obsatro.mydrive.SMS_RECEIVED";
    public static final String EXTRA_SENDER_NUMBER = "sender";
    public static final String EXTRA_MESSAGE = "message";

    public IncomingSMSReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages;
        // Telephony.Sms.Intents.getMessagesFromIntent exists only from API 19, so older devices
        // decode the PDUs by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        else
            messages = extractMessagesFromPDUs(intent);

        if (messages != null) {
            // Keyed by sender, so every part from the same address in this intent is appended in
            // array order. For example, parts "Hel" and "lo" from one number become "Hello".
            Map<String, String> senderMessageMap = new HashMap<>(messages.length);

            for (SmsMessage message : messages) {
                String sender = message.getOriginatingAddress();
                String body = message.getMessageBody();

                if (senderMessageMap.containsKey(sender)) {
                    // concatenating multipart messages
                    String previousPart = senderMessageMap.get(sender);
                    senderMessageMap.put(sender, previousPart + body);
                } else {
                    senderMessageMap.put(sender, body);
                }
            }

            // HashMap iteration order is not fixed, so broadcasts for different senders go out in
            // no set order.
            for (Map.Entry<String, String> senderMessage : senderMessageMap.entrySet()) {
                // LocalBroadcastManager keeps the re-sent message inside this app's process.
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                Intent senderIntent = new Intent(ACTION_SMS_RECEIVED);
                senderIntent.putExtra(EXTRA_SENDER_NUMBER, senderMessage.getKey());
                senderIntent.putExtra(EXTRA_MESSAGE, senderMessage.getValue());
                broadcastManager.sendBroadcast(senderIntent);
            }
        }
    }

    private static SmsMessage[] extractMessagesFromPDUs(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Each entry of the "pdus" extra must be a byte array for the cast below.
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus != null) {
                List<SmsMessage> messages = new ArrayList<>(pdus.length);
                for (Object pdu : pdus) {
                    messages.add(SmsMessage.createFromPdu((byte[]) pdu));
                }
                return messages.toArray(new SmsMessage[messages.size()]);
            }
        }
        // A null return tells onReceive to broadcast nothing.
        return null;
    }
}
