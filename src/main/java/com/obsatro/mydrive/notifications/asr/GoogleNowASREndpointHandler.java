/*
 * Bridges voice-recognition requests from a connected peer to the phone's own voice activity.
 * handleMessage parses each incoming byte array as an ASR client container. A start request wakes
 * the screen and launches a voice activity, and a stop request brings the host activity back to
 * the front. Each outcome is reported to the peer as a started or stopped status on endpoint 70,
 * but only when the capabilities handler says the peer supports that endpoint.
 */
package com.obsatro.mydrive.notifications.asr;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.obsatro.mydrive.notifications.connection.CapabilitiesEndpointHandler;
import com.obsatro.mydrive.notifications.connection.EndpointHandler;
import com.obsatro.mydrive.notifications.connection.NotificationReplyChannel;
import com.obsatro.mydrive.notifications.utils.logging.Logger;
import com.obsatro.pnd.p2pmessaging.P2PMessaging;

import java.io.IOException;

public class GoogleNowASREndpointHandler implements EndpointHandler {
    /**
     * Endpoint id reported by getNewEndpoint; getEndpoint reports 0 instead.
     */
    private static final int ENDPOINT = 61;
    private static final String TAG = GoogleNowASREndpointHandler.class.getSimpleName();
    private final Context mContext;
    private final NotificationReplyChannel mNotificationReplyChannel;
    private final CapabilitiesEndpointHandler mCapabilitiesEndpointHandler;

    public GoogleNowASREndpointHandler(Context context, NotificationReplyChannel notificationReplyChannel, CapabilitiesEndpointHandler capabilitiesEndpointHandler) {
        mContext = context;
        mNotificationReplyChannel = notificationReplyChannel;
        mCapabilitiesEndpointHandler = capabilitiesEndpointHandler;
    }

    @Override
    public int getEndpoint() {
        return 0;
    }

    @Override
    public int getNewEndpoint() {
        return ENDPOINT;
    }

    @Override
    public void handleMessage(byte[] message) {
        try {
            // A malformed payload makes protobuf throw InvalidProtocolBufferException, an
            // IOException subclass, so it lands in the catch below and is only logged.
            P2PMessaging.SmartPhoneAsrClientContainer smartPhoneAsrClientContainer = P2PMessaging.SmartPhoneAsrClientContainer.parseFrom(message);
            switch (smartPhoneAsrClientContainer.getMsgsCase()){
                case START_ASR:
                    startGoogleNow(true, mContext);
                    break;
                case STOP_ASR:
                    bringingApplicationBackToFront();
                    break;
                // Containers with neither case set end up here and get no status reply.
                default:
                    Logger.e("Unknown message received");
                    break;
            }
        } catch (IOException ex) {
            Logger.e("Error handling message, messagebytes");
        }
    }

    private void bringingApplicationBackToFront() {

        // The target is the runtime class of mContext itself, so this relaunches whatever
        // component the handler was constructed with.
        Intent intent = new Intent(mContext, mContext.getClass());
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance instead of creating a new one and
        // drops anything stacked above it in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pIntent.send();

        } catch (PendingIntent.CanceledException e) {
            Logger.e("Failed to bring application to front");
        }

        // The stopped status goes out even when the send above was cancelled.
        sendGoogleNowASRstatus(ASRStatus.STOPPED);
    }


    /**
     * Chooses the voice action by device state. Example: keyguard locked with a PIN gives
     * deviceIsLocked true and isInteractive false, so ACTION_VOICE_COMMAND is used with
     * EXTRA_SECURE true. Screen off with no keyguard also uses ACTION_VOICE_COMMAND, but with
     * EXTRA_SECURE false. Unlocked with the screen on uses ACTION_WEB_SEARCH.
     */
    private void startGoogleNow(boolean shouldWake, Context context){
        final PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // A missing KeyguardManager counts as unlocked.
        final boolean deviceIsLocked = myKM != null && myKM.isKeyguardLocked();
        final boolean isInteractive = !deviceIsLocked && powerManager.isScreenOn();

        Intent intent;
        if(isInteractive){
            intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        } else {
            intent = new Intent(Intent.ACTION_VOICE_COMMAND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // myKM is non-null whenever deviceIsLocked is true, and the && short-circuits before
            // isKeyguardSecure otherwise.
            intent.putExtra("android.speech.extras.EXTRA_SECURE", deviceIsLocked && myKM.isKeyguardSecure());
        }

        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
        // for a while afterwards, so holding the lock only around startActivity is enough to show
        // the activity.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "GoogleNowWakeLock");
        if(shouldWake){
            wakeLock.acquire();
        }

        try {
            // NEW_TASK is needed to start an activity from a context that may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
            // STARTED is reported as soon as the launch call returns, not when recognition
            // actually begins.
            sendGoogleNowASRstatus(ASRStatus.STARTED);
        } catch (ActivityNotFoundException | ClassCastException e) {

            // When no activity handles the action, the peer is told STOPPED so it does not wait
            // for a session that never opened.
            sendGoogleNowASRstatus(ASRStatus.STOPPED);
            Log.w(TAG, "Google Now Failed to start - " + e);
        } finally {
            // Release is guarded by the same flag as acquire, because releasing a
            // reference-counted wake lock that is not held throws.
            if(shouldWake){
                wakeLock.release();
            }
        }

    }
    private void sendGoogleNowASRstatus(ASRStatus asrstatus) {

        // Status is only sent to clients supporting the ASR status endpoint (70)
        if (!mCapabilitiesEndpointHandler.doesClientSupportEndpoint(70)) {
            return;
        } 

        // Each status becomes an empty AsrStarted or AsrStopped message wrapped in a status server
        // container and sent on endpoint 70.
        P2PMessaging.AsrStarted asrStarted;
        P2PMessaging.AsrStopped asrStopped;

        switch (asrstatus) {
            case STARTED :
                asrStarted = P2PMessaging.AsrStarted.newBuilder().build();
                P2PMessaging.SmartPhoneAsrStatusServerContainer startedContainer = P2PMessaging.SmartPhoneAsrStatusServerContainer.newBuilder().setAsrStarted(asrStarted).build();
                mNotificationReplyChannel.sendMessage(70, startedContainer);

                break;
            // FAILED produces the same stopped message as STOPPED.
            case FAILED:
            case STOPPED :
                asrStopped = P2PMessaging.AsrStopped.newBuilder().build();
                P2PMessaging.SmartPhoneAsrStatusServerContainer stoppedContainer = P2PMessaging.SmartPhoneAsrStatusServerContainer.newBuilder().setAsrStopped(asrStopped).build();
                mNotificationReplyChannel.sendMessage(70, stoppedContainer);
                break;
        }
    }


    /**
     * Statuses reported back to the peer; only STARTED and STOPPED are passed in here.
     */
    enum ASRStatus {
        FAILED,STARTED,STOPPED
    }

    /**
     * No listeners or locks outlive a message, so unregistering has nothing to release.
     */
    @Override
    public void onUnregister() {

    }
}
