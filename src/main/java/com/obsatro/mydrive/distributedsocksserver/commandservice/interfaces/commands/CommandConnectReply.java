/*
 * Builds a CONNECTREPLY command for a channel and target with the given payload.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands;

public class CommandConnectReply extends CommandBase {

    public CommandConnectReply(long channelId, CommandSocksTarget target,
            byte[] payload) {
        super(channelId, CommandCode.CONNECTREPLY, target, payload);
    }

}
