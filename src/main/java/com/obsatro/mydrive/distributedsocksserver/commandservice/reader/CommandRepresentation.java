/*
 * Mutable record of one frame read from the wire: target, command code, channel, payload length
 * and payload, plus the header size and bitmasks used to split them. The reader keeps one
 * instance, fills it field by field and hands out copies.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice.reader;

import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandSocksTarget;

public class CommandRepresentation {

    /**
     * One command byte, two length bytes and four channel bytes.
     */
    public static final int HEADER_LENGTH = 1 + 2 + 4;
    public static final int COMMAND_BYTESIZE = 1;
    public static final int DATALENGTH_BYTESIZE = 2;
    public static final int CHANNEL_BYTESIZE = 4;

    // use the upper 3 bits of the command byte for the target. For the moment
    // only two different targets are accepted
    public static final int BITMASK_TARGET = 0xE0;

    // use the last 5 bits of the command byte to read the command according to
    // the bitmask
    public static final int BITMASK_COMMAND = 0x1F;

    private int dataLength;
    private byte command;
    private byte[] data;
    private CommandSocksTarget mTarget;
    private long channel;

    public CommandRepresentation() {
        reset();
    }

    /**
     * Allocates a fresh array and copies dataLength bytes, so the copy stays valid after the
     * source is reset or refilled.
     */
    public CommandRepresentation(CommandRepresentation toClone) {
        dataLength = toClone.dataLength;
        command = toClone.command;
        data = new byte[toClone.dataLength];
        mTarget = toClone.mTarget;
        System.arraycopy(toClone.getData(), 0, data, 0, toClone.dataLength);
        channel = toClone.channel;
    }

    /**
     * -1 marks fields as unset; the target is left as it was.
     */
    public void reset() {
        dataLength = -1;
        command = -1;
        data = null;
        channel = -1;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
        // Only allocates when no payload is held; the reader replaces the array later through
        // setData.
        if (data == null) {
            data = new byte[dataLength];
        }
    }

    public byte getCommand() {
        return command;
    }

    public void setCommand(byte command) {
        this.command = command;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getChannel() {
        return channel;
    }

    public void setChannel(long channel) {
        this.channel = channel;
    }

    public CommandSocksTarget getTarget() {
        return mTarget;
    }

    public void setTarget(CommandSocksTarget target) {
        this.mTarget = target;
    }

}
