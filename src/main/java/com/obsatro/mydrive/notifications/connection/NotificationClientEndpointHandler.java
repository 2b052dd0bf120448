/*
 * Handles text-reply requests sent to endpoint 11 by answering the matching active notification on
 * the phone. A NOTIFICATION_TEXT_REPLY message is parsed, and its notification id is looked up
 * through ActiveNotificationLookUp. If that notification accepts replies, the text is passed to
 * NotificationHelper.sendReply. If the notification is gone or takes no reply, a
 * NotificationReplyFailure with the same id goes back through the NotificationReplyChannel. Other
 * message kinds and unparsable bytes are only logged.
 */
package com.obsatro.mydrive.notifications.connection;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.obsatro.mydrive.notifications.ActiveNotificationLookUp;
import com.obsatro.mydrive.notifications.utils.NotificationHelper;
import com.obsatro.mydrive.notifications.utils.logging.Logger;
import com.obsatro.pnd.p2pmessaging.P2PMessaging.NotificationClientContainer;
import com.obsatro.pnd.p2pmessaging.P2PMessaging.NotificationReplyFailure;
import com.obsatro.pnd.p2pmessaging.P2PMessaging.NotificationServerContainer;
import com.obsatro.pnd.p2pmessaging.P2PMessaging.NotificationTextReply;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NotificationClientEndpointHandler implements EndpointHandler {

    private static final int EndpointId = 11;

    private final Context mContext;
    private final ActiveNotificationLookUp mNotificationLookUp;
    private final NotificationReplyChannel mReplyChannel;

    public NotificationClientEndpointHandler(Context context,
                                             ActiveNotificationLookUp notificationLookUp,
                                             NotificationReplyChannel replyChannel) {
        mContext = context;
        mNotificationLookUp = notificationLookUp;
        mReplyChannel = replyChannel;
    }

    @Override
    public void handleMessage(byte[] data) {
        try {
            // Bytes that fail to parse land in the IOException branch, which only logs, so the
            // peer gets no failure report for them.
            NotificationClientContainer container = NotificationClientContainer.parseFrom(data);
            switch (container.getMsgsCase()) {
                case NOTIFICATION_TEXT_REPLY:
                    NotificationTextReply notificationTextReply = container.getNotificationTextReply();
                    // A null result means no active notification has this id. That case and a
                    // notification without reply support both end in a failure report.
                    StatusBarNotification statusBarNotification = mNotificationLookUp.findNotificationFromId(notificationTextReply.getNotificationId());
                    if(statusBarNotification != null) {
                        NotificationHelper notificationHelper = new NotificationHelper(statusBarNotification);
                        if (notificationHelper.isNotificationAllowingReply()) {
                            notificationHelper.sendReply(mContext, notificationTextReply.getMessageContent());
                            Logger.d("Sending notification text reply: " + notificationTextReply.getMessageContent());
                        } else {
                            sendNotificationFailure(notificationTextReply.getNotificationId());
                        }
                    } else {
                        sendNotificationFailure(notificationTextReply.getNotificationId());
                    }

                    break;
                default:
                    Logger.d("No message, or unknown message received");
                    break;
            }
        } catch (IOException e) {
            Logger.e("Error parsing NotificationClientContainer");
        }
    }

    /**
     * An id of -1 is never reported back; sendNotificationFailure drops it silently.
     */
    private static final int INVALID_NOTIFICATION_ID = -1;
    private void sendNotificationFailure(int notificationId) {
        if(notificationId != INVALID_NOTIFICATION_ID) {
            NotificationServerContainer.Builder notificationServerContainerBuilder = NotificationServerContainer.newBuilder();
            NotificationReplyFailure.Builder notificationReplyFailureBuilder = NotificationReplyFailure.newBuilder();
            // The failure reuses the notification id as its reply id, so the peer can match it to
            // the request it sent.
            notificationReplyFailureBuilder.setReplyId(notificationId);
            notificationServerContainerBuilder.setNotificationReplyFailure(notificationReplyFailureBuilder);
            // Failures go out on channel 10 inside a NotificationServerContainer, not on this
            // handler's own endpoint 11.
            mReplyChannel.sendMessage(10, notificationServerContainerBuilder.build());
        }
    }

    @Override
    public int getEndpoint() {
        return EndpointId;
    }

    @Override
    public int getNewEndpoint() {
        return 0;
    }

    @Override
    public void onUnregister() {

    }


}
