/*
 * Receives answer, reject and end-call requests from a connected peer on endpoint 31. Each request
 * is parsed as an AnswerRejectEndCallClientContainer and handed to PhoneCallController with the
 * stored context. Rejecting and ending go through the same generic reject path.
 */
package com.obsatro.mydrive.notifications.callnotifications;

import android.content.Context;

import com.obsatro.mydrive.notifications.connection.EndpointHandler;
import com.obsatro.mydrive.notifications.utils.logging.Logger;
import com.obsatro.pnd.p2pmessaging.P2PMessaging;

import java.io.IOException;

public class PhoneCallAnsweringHandler implements EndpointHandler {
    private static final int ENDPOINT = 31; //answer/reject call
    private final Context mContext;
    private final PhoneCallController phoneCallController;

    public PhoneCallAnsweringHandler(Context context, PhoneCallController phoneCallController) {
        mContext = context;
        this.phoneCallController = phoneCallController;
    }

    @Override
    public int getEndpoint() {
        // The real id, 31, is reported by getNewEndpoint.
        return 0;
    }

    @Override
    public int getNewEndpoint() {
        return ENDPOINT;
    }

    @Override
    public void handleMessage(byte[] message) {
        try {
            P2PMessaging.AnswerRejectEndCallClientContainer answerCallMsg = P2PMessaging.AnswerRejectEndCallClientContainer.parseFrom(message);
            switch(answerCallMsg.getMsgsCase()){
                case ANSWER_CALL:
                    phoneCallController.genericAnswerCall(mContext);

                    break;
                case REJECT_CALL:
                    phoneCallController.genericRejectCall(mContext);

                    break;
                // Ending an active call uses the same call as declining a ringing one.
                case END_CALL:
                    phoneCallController.genericRejectCall(mContext);
                    break;
                default:
                    // A container with no case set is only logged.
                    Logger.d("Incoming MessageCase unknown...");
                    break;
            }
        } catch (IOException ex) {
            // On a parse failure the message is dropped and no controller method runs.
            Logger.e("Error parsing PhoneCallAnsweringHandler message");
        }
        // Runs whether or not parsing succeeded.
        Logger.d("message bytes" + message);
    }

    @Override
    public void onUnregister() {

    }

}
