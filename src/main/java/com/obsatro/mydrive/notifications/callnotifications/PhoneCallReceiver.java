/*
 * Turns raw phone-state and outgoing-call broadcasts into call events for subclasses: received,
 * answered, missed, incoming ended, outgoing started and outgoing ended. onReceive maps the
 * telephony state string to a private code and passes it to onCallStateChanged. That method
 * compares the code with the previous state to choose the event. The previous state, start time,
 * direction and number are static, so they persist across broadcasts and receiver instances within
 * the process.
 */
package com.obsatro.mydrive.notifications.callnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

public abstract class PhoneCallReceiver extends BroadcastReceiver {
    /**
     * Private codes, not TelephonyManager's. RINGING_DETAILS marks a ringing broadcast that
     * carried the caller's number.
     */
    private static final int CALL_STATE_IDLE = 0;
    private static final int CALL_STATE_RINGING = 1;
    private static final int CALL_STATE_RINGING_DETAILS = 2;
    private static final int CALL_STATE_OFFHOOK = 3;
    public static String PHONECALL_INTENT_EXTRA_PHONENUMBER = "android.intent.extra.PHONE_NUMBER";
    public static String PHONECALL_OUTGOING_FILTER = "android.intent.action.NEW_OUTGOING_CALL";
    /**
     * Static so the values carry over between onReceive calls; they are lost if the process dies.
     */
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;
    private static int lastState = CALL_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(PHONECALL_OUTGOING_FILTER)) {
            // The outgoing broadcast only records the number; the OFFHOOK state that follows
            // reports the call start.
            savedNumber = intent.getExtras().getString(PHONECALL_INTENT_EXTRA_PHONENUMBER);
        } else {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // A missing or unrecognized state string stays 0, which is treated as idle.
            int state = 0;
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)){
                state = CALL_STATE_IDLE;
            }else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)){
                state = CALL_STATE_OFFHOOK;
            }else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)){
                state = CALL_STATE_RINGING;
                // Ringing may be broadcast more than once, with and without the incoming number,
                // so a non-null number gets its own code.
                if (number != null){
                    state = CALL_STATE_RINGING_DETAILS;
                }
            }
            onCallStateChanged(context, state, number);
        }
    }

    //Derived classes should override these to respond to specific events of interest
    protected abstract void onIncomingCallReceived(Context ctx, String number, Date start);

    protected abstract void onIncomingCallAnswered(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {
        // Repeats of the same state are ignored.
        if(lastState == state){
            return;
        }
        // A ringing broadcast without a number that follows one with a number is dropped, so the
        // call is not reported twice. The reverse order, RINGING then RINGING_DETAILS, fires
        // onIncomingCallReceived a second time, now with the number.
        if (lastState == CALL_STATE_RINGING_DETAILS && state == CALL_STATE_RINGING){
            return;
        }
        switch (state) {
            case CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallReceived(context, number, callStartTime);
                break;
            case CALL_STATE_RINGING_DETAILS:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallReceived(context, savedNumber, callStartTime);
                break;
            case CALL_STATE_OFFHOOK:
                // OFFHOOK straight from idle means this device dialled out. OFFHOOK from either
                // ringing state means the incoming call was answered.
                if(lastState != CALL_STATE_RINGING && lastState != CALL_STATE_RINGING_DETAILS){
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }else {
                    isIncoming = true;
                    callStartTime = new Date();
                    onIncomingCallAnswered(context, savedNumber, callStartTime);
                }

                break;
            case CALL_STATE_IDLE:
                // Idle straight after ringing means the call was never picked up. Otherwise
                // isIncoming chooses which ended event fires, with callStartTime taken at answer
                // or dial.
                if ((lastState == CALL_STATE_RINGING) || (lastState == CALL_STATE_RINGING_DETAILS)) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if(isIncoming){
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else{
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        // Only reached for changes that pass the filters above.
        lastState = state;
    }

}
