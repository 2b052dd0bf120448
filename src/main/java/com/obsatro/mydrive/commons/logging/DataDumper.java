/*
 * Writes titled data dumps through Logger, but only while the package-private ENABLED flag is set;
 * LoggingSettings can switch it on from preferences. Byte arrays are first turned into uppercase
 * hex text, and both overloads then share one formatting and level-dispatch path.
 */
package com.obsatro.mydrive.commons.logging;

public class DataDumper
{
    /**
     * Package-private and non-final so LoggingSettings can overwrite it; while false, both log
     * overloads return without formatting anything.
     */
    static boolean ENABLED = false;

    public static void log(Logger.LogLevel level, String title, byte[] data)
    {
        if (ENABLED)
        {
            dumpString(level, title, toHexString(data));
        }
    }

    public static void log(Logger.LogLevel level, String title, String data)
    {
        if (ENABLED)
        {
            dumpString(level, title, data);
        }
    }

    private static void dumpString(Logger.LogLevel level, String title, String dataString)
    {
        String message = String.format("%s: '%s'", title, dataString);

        // The w level has no case of its own and reaches Logger.w through the default branch.
        switch (level)
        {
            case d:
                Logger.d(message);
                break;
            case e:
                Logger.e(message);
                break;
            case v:
                Logger.v(message);
                break;
            case i:
                Logger.i(message);
                break;
            default:
                Logger.w(message);
                break;
        }
    }

    private static String toHexString(byte[] data)
    {

        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
                'F'};
        char[] hexChars = new char[data.length * 2];
        for (int j = 0; j < data.length; j++)
        {
            // Masking turns the signed byte into 0..255, e.g. byte -81 becomes 175, giving 'A'
            // (175/16=10) then 'F' (175%16=15); an empty array yields an empty string.
            int v = data[j] & 0xFF;
            hexChars[j * 2] = digits[v / 16];
            hexChars[j * 2 + 1] = digits[v % 16];
        }
        return new String(hexChars);
    }
}
