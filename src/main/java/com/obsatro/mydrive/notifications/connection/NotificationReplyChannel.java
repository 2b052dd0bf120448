/*
 * Outbound path that handlers use to send a protobuf message on a numbered channel.
 */
package com.obsatro.mydrive.notifications.connection;

import com.google.protobuf.Message;

public interface NotificationReplyChannel {
    void sendMessage(int channelID, Message message);
}
