/*
 * Builds a CLOSE command for a channel and target, carrying a zero-length payload.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands;

public class CommandClose extends CommandBase {

    public CommandClose(long channelId, CommandSocksTarget target) {
        super(channelId, CommandCode.CLOSE, target, new byte[0]);
    }

}
