/*
 * Builds a CONNECT command; the copy constructor reuses the source's channel, target and the same
 * payload array reference.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands;

public class CommandConnect extends CommandBase {

    public CommandConnect(long channelId, CommandSocksTarget target,
            byte[] payload) {
        super(channelId, CommandCode.CONNECT, target, payload);
    }

    public CommandConnect(CommandConnect commandConnect) {
        this(commandConnect.getChannelId(), commandConnect.getTarget(),
                commandConnect.getPayload());
    }

}
