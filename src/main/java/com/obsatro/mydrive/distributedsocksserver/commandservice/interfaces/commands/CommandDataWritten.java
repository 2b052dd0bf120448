/*
 * Builds a DATAWRITTEN command whose payload is a two-byte big-endian count of written bytes,
 * encoded from an int and decoded back.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands;

public class CommandDataWritten extends CommandBase {

    public CommandDataWritten(long channelId, CommandSocksTarget target,
            int bytesWritten) {
        this(channelId, target, convertBytesWritten(bytesWritten));
    }

    public CommandDataWritten(long channelId, CommandSocksTarget target,
            byte[] payload) {
        super(channelId, CommandCode.DATAWRITTEN, target, payload);
    }

    public int getBytesWritten() {
        return getBytesWritten(getPayload());
    }

    /**
     * A payload that is null or not exactly two bytes reads as 0; for example {0x01, 0x2C} gives 1
     * << 8 plus 44 = 300.
     */
    public int getBytesWritten(byte[] data) {
        if (data == null || data.length != 2) {
            return 0;
        }

        final int offset = (data[0] & 0xff);
        int result = offset << 8;
        result += (data[1] & 0xff);
        return result;
    }

    /**
     * Only the low 16 bits survive, so 65536 encodes to {0, 0}.
     */
    private static byte[] convertBytesWritten(int bytesWritten) {
        final byte[] result = new byte[2];

        final int highBits = bytesWritten & 0xFF00;
        result[0] = (byte) (highBits >> 8);

        final int lowBits = bytesWritten & 0x00FF;
        result[1] = (byte) lowBits;

        return result;
    }
}
