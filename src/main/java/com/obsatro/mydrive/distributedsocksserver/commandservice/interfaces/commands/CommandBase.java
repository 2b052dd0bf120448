/*
 * Shared holder for every command type: a channel id, a one-byte command code, a socks target and
 * a payload array, exposed through the Command getters and printed as the code's name plus the
 * channel.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands;

import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.Command;

public class CommandBase implements Command {

    private final long mChannelId;
    private final byte mCommandCode;
    /**
     * Not final so subclasses can replace the payload through setPayload; the array is stored and
     * returned as given, not copied.
     */
    private byte[] mPayload;

    private final CommandSocksTarget mTarget;

    public CommandBase(long channelId, byte commandCode,
            CommandSocksTarget target, byte[] data) {
        mChannelId = channelId;
        mCommandCode = commandCode;
        mTarget = target;
        mPayload = data;
    }

    @Override
    public final long getChannelId() {
        return mChannelId;
    }

    @Override
    public final byte getCommandCode() {
        return mCommandCode;
    }

    protected void setPayload(byte[] payload) {
        this.mPayload = payload;
    }

    @Override
    public final CommandSocksTarget getTarget() {
        return mTarget;
    }

    @Override
    public String toString() {
        return CommandCode.toString(mCommandCode) + " for channel "
                + mChannelId;
    }

    @Override
    public final int getPayloadLength() {
        return mPayload.length;
    }

    @Override
    public final byte[] getPayload() {
        return mPayload;
    }

}
