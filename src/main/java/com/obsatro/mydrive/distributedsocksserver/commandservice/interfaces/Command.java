package com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces;

import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandSocksTarget;

/**
 * One frame of the command channel to the device: a command code (CommandCode) for a channel of
 * the proxy or the service side, with its payload.
 */
public interface Command {
    long getChannelId();

    byte getCommandCode();

    CommandSocksTarget getTarget();

    int getPayloadLength();

    byte[] getPayload();
}
