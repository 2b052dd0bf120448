/*
 * Builds a DATA command that carries the given bytes for one channel and target.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands;

public class CommandData extends CommandBase {

    public CommandData(long channelId, CommandSocksTarget target,
            byte[] payload) {
        super(channelId, CommandCode.DATA, target, payload);
    }

}
