package com.obsatro.mydrive.util.logging;

/**
 * Simple logger for dumping contents of binary buffers.
 * 
 * Buffers are dumped using the global Logger object using hex encoding.
 */
public class DataDumper {

    /**
     * To disable or enable the logger.
     */
    static boolean ENABLED = false;

    /**
     * Hex conversion runs only when ENABLED, so a disabled dumper never builds the string. A null
     * buffer throws NullPointerException only while enabled.
     */
    public static void log(final Logger.LogLevel level, final String title, final byte[] buffer) {
        if (ENABLED) {
            dumpString(level, title, toHexString(buffer));
        }
    }

    public static void log(final Logger.LogLevel level, final String title, final String message) {
        if (ENABLED) {
            dumpString(level, title, message);
        }
    }

    private static void dumpString(final Logger.LogLevel level,
                                   final String title,
                                   final String message) {
        String logMessage = String.format("%s: '%s'", title, message);

        // Level w has no case of its own and is handled by the default branch, which logs as a
        // warning.
        switch (level) {
        case d:
            Logger.d(logMessage);
            break;
        case v:
            Logger.v(logMessage);
            break;
        case e:
            Logger.e(logMessage);
            break;
        case i:
            Logger.i(logMessage);
            break;
        default:
            Logger.w(logMessage);
            break;
        }
    }

    /**
     * Convert a byte array to its hex string representation.
     *
     * @param buffer The byte buffer to convert
     * @return A readable string of the byte array
     */
    private static String toHexString(final byte[] buffer) {
        char[] charTable = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        // Each byte becomes two characters, so an empty buffer gives an empty string.
        char[] bufferChars = new char[buffer.length * 2];
        for (int i = 0; i < buffer.length; i++) {
            // Masking maps signed bytes to 0..255, e.g. -1 becomes 255, giving "FF".
            int val = buffer[i] & 0xFF;
            int index = i * 2;
            bufferChars[index] = charTable[val / 16];
            bufferChars[index + 1] = charTable[val % 16];
        }
        return new String(bufferChars);
    }
}
