/*
 * Defines the five command codes 0x01 to 0x05, maps a code to a readable name for logging and
 * checks whether a code is valid.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands;

public class CommandCode {

    public static final byte CONNECT = 0x01;

    public static final byte CONNECTREPLY = 0x02;

    public static final byte DATA = 0x03;

    public static final byte DATAWRITTEN = 0x04;

    public static final byte CLOSE = 0x05;

    /**
     * Unmatched codes fall to the default and print their decimal value, so 0x1F gives unknown
     * command '31'.
     */
    public static String toString(byte commandCode) {
        switch (commandCode) {
        case CommandCode.CONNECT:
            return "Connect";
        case CommandCode.CONNECTREPLY:
            return "ConnectReply";
        case CommandCode.DATA:
            return "DATA";
        case CommandCode.DATAWRITTEN:
            return "DATAWRITTEN";
        case CommandCode.CLOSE:
            return "CLOSE";
        default:
            return "unknown command '" + commandCode + "'";
        }
    }

    /**
     * Accepts 1 through 5, exactly the range of the defined constants.
     */
    public static boolean isValid(byte commandCode) {
        return (commandCode > 0 && commandCode < 6);
    }

}
