/*
 * Handles messages for new endpoint 51 by parsing each one as an
 * AnswerRejectEndCallClientContainer protocol buffer and turning the set case into a call action
 * on the PhoneCallController. Every controller call gets the Context given at construction. Parse
 * failures are logged and then ignored, and unregistering needs no cleanup.
 */
package com.obsatro.mydrive.notifications.stelvio;

import android.content.Context;

import com.obsatro.mydrive.notifications.callnotifications.PhoneCallController;
import com.obsatro.mydrive.notifications.connection.EndpointHandler;
import com.obsatro.mydrive.notifications.utils.logging.Logger;
import com.obsatro.pnd.p2pmessaging.P2PMessaging;

import java.io.IOException;

public class AnswerRejectEndCallHandler implements EndpointHandler {

    private static final String TAG = "AnswerRejectEndCallHandler";
    private static final int ENDPOINT = 51;
    private final Context mContext;
    private final PhoneCallController phoneCallController;

    /**
     * Both arguments are kept for the handler's lifetime; the context is handed to every
     * controller call.
     */
    public AnswerRejectEndCallHandler(final Context context, final PhoneCallController callController) {
        mContext = context;
        phoneCallController = callController;
    }

    @Override
    public void handleMessage(byte[] message) {

        try {
            // parseFrom throws IOException for malformed bytes, which is caught below so a bad
            // message is logged instead of reaching the caller.
            P2PMessaging.AnswerRejectEndCallClientContainer container =
                    P2PMessaging.AnswerRejectEndCallClientContainer.parseFrom(message);

            // getMsgsCase reports which member of the message's oneof is set; an unset oneof falls
            // to default and is only logged.
            switch (container.getMsgsCase()) {
                case ANSWER_CALL:
                    phoneCallController.genericAnswerCall(mContext);
                    break;
                case REJECT_CALL:
                    phoneCallController.genericRejectCall(mContext);
                    break;
                case END_CALL:
                    phoneCallController.genericRejectCall(mContext);
                    break;

                default:
                    Logger.d("Incoming MessageCase unknown...");
            }
        } catch (IOException e) {
            Logger.e("Error parsing AnswerRejectEndCallHandler message");
        }
        Logger.d("message bytes" + message);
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
    public void onUnregister() {
    }
}
