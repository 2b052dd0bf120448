package com.obsatro.mydrive.notifications.utils.logging;

/**
 * Logging utility class to dump data in hex format
 */
public class DataDumper {

  /**
   * Off by default, and LoggingSettings can switch it on from stored preferences. While it is off,
   * nothing is formatted or logged.
   */
  static boolean ENABLED = false;

  /**
   * Log data as hex string
   *
   * @param logLevel Level of log
   * @param tag      tag to identify log
   * @param data     data to dump
   */
  public static void log(Logger.LogLevel logLevel, String tag, byte[] data) {
    if (ENABLED) {
      dumpString(logLevel, tag, toHexString(data));
    }
  }

  /**
   * Log String data
   *
   * @param logLevel Level of log
   * @param tag      tag to identify log
   * @param data     data as String
   */
  public static void log(Logger.LogLevel logLevel, String tag, String data) {
    if (ENABLED) {
      dumpString(logLevel, tag, data);
    }
  }

  private static void dumpString(Logger.LogLevel logLevel, String tag, String dataString) {
    String message = String.format("%s: '%s'", tag, dataString);
    switch (logLevel) {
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
      // Warning and any other level both go to Logger.w.
      case w:
      default:
        Logger.w(message);
        break;
    }
  }

  private static String toHexString(byte[] bytes) {
    final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    char[] hexChars = new char[bytes.length * 2];
    int v;
    for (int j = 0; j < bytes.length; j++) {
      // Masking with 0xFF maps negative bytes into 0..255. For example, byte -1 gives 255, written
      // "FF", and byte 10 gives "0A". The output is always twice the input length.
      v = bytes[j] & 0xFF;
      hexChars[j * 2] = hexArray[v / 16];
      hexChars[j * 2 + 1] = hexArray[v % 16];
    }
    return new String(hexChars);
  }
}
