package com.obsatro.mydrive.util.logging;

/**
 * Logger class which can be used for logging.
 */
public final class Logger {

    private static final String DEFAULT_LOGTAG = "APPLINK";

    /**
     * Log levels, sorted from lowest to highest priority.
     */
    public enum LogLevel {
        /**
         * Priorities decide filtering in mayLog. Here d ranks below v, so a level of v suppresses
         * debug messages.
         */
        d(0),
        v(1),
        i(2),
        w(3),
        e(4);

        private final int prio;

        LogLevel(final int prio) {
            this.prio = prio;
        }

        public int getPrio() {
            return prio;
        }
    }

    private Logger() {
        // Restrict instantiation
    }

    /**
     * Current log level settings, default: info. Can be read from LoggingSettings.
     */
    public static LogLevel logLevel = LogLevel.i;

    /**
     * Log with 'debug', message is only shown if logLevel is set to debug or lower.
     * 
     * @param msg String to log
     */
    public static void d(final String msg) {
        if (mayLog(LogLevel.d)) {
            android.util.Log.d(getTag(), msg);
        }
    }

    /**
     * Log with 'debug', message is only shown if logLevel is set to debug or lower.
     * 
     * @param e Exception to log
     * @param msg String to log
     */
    public static void d(final Throwable e, final String msg) {
        if (mayLog(LogLevel.d)) {
            android.util.Log.d(getTag(), msg, e);
        }
    }

    /**
     * Log with 'debug', message is only shown if logLevel is set to debug or lower.
     * 
     * @param fmt String format to log
     * @param args  String arguments
     */
    public static void d(final String fmt, final Object... args) {
        // The level check comes before String.format, so filtered messages are never formatted.
        if (mayLog(LogLevel.d)) {
            android.util.Log.d(getTag(), String.format(fmt, args));
        }
    }

    /**
     * Log with 'debug', message is only shown if logLevel is set to debug or lower.
     * 
     * @param e Exception to log
     * @param fmt String format to log
     * @param args  String arguments
     */
    public static void d(final Throwable e, final String fmt, final Object... args) {
        if (mayLog(LogLevel.d)) {
            android.util.Log.d(getTag(), String.format(fmt, args), e);
        }
    }

    /**
     * Log with 'verbose', message is only shown if logLevel is set to verbose or lower.
     * 
     * @param msg String to log
     */
    public static void v(final String msg) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), msg);
        }
    }

    /**
     * Log with 'verbose', message is only shown if logLevel is set to verbose or lower.
     * 
     * @param e Exception to log
     * @param msg String to log
     */
    public static void v(final Throwable e, final String msg) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), msg, e);
        }
    }

    /**
     * Log with 'verbose', message is only shown if logLevel is set to verbose or lower.
     * 
     * @param fmt String format to log
     * @param args  String arguments
     */
    public static void v(final String fmt, final Object... args) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), String.format(fmt, args));
        }
    }

    /**
     * Log with 'verbose', message is only shown if logLevel is set to verbose or lower.
     * 
     * @param e Exception to log
     * @param fmt String format to log
     * @param args  String arguments
     */
    public static void v(final Throwable e, final String fmt, final Object... args) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), String.format(fmt, args), e);
        }
    }

    /**
     * Log with 'info', message is only shown if logLevel is set to info or lower.
     * 
     * @param msg String to log
     */
    public static void i(final String msg) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), msg);
        }
    }

    /**
     * Log with 'info', message is only shown if logLevel is set to info or lower.
     * 
     * @param e Exception to log
     * @param msg String to log
     */
    public static void i(final Throwable e, final String msg) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), msg, e);
        }
    }

    /**
     * Log with 'info', message is only shown if logLevel is set to info or lower.
     * 
     * @param fmt String format to log
     * @param args  String arguments
     */
    public static void i(final String fmt, final Object... args) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), String.format(fmt, args));
        }
    }

    /**
     * Log with 'info', message is only shown if logLevel is set to info or lower.
     * 
     * @param e Exception to log
     * @param fmt String format to log
     * @param args  String arguments
     */
    public static void i(final Throwable e, final String fmt, final Object... args) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), String.format(fmt, args), e);
        }
    }

    /**
     * Log with 'warning', message is only shown if logLevel is set to warning or lower.
     * 
     * @param msg String to log
     */
    public static void w(final String msg) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), msg);
        }
    }

    /**
     * Log with 'warning', message is only shown if logLevel is set to warning or lower.
     * 
     * @param e Exception to log
     * @param msg String to log
     */
    public static void w(final Throwable e, final String msg) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), msg, e);
        }
    }

    /**
     * Log with 'warning', message is only shown if logLevel is set to warning or lower.
     * 
     * @param fmt String format to log
     * @param args  String arguments
     */
    public static void w(final String fmt, final Object... args) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), String.format(fmt, args));
        }
    }

    /**
     * Log with 'warning', message is only shown if logLevel is set to warning or lower.
     * 
     * @param e Exception to log
     * @param fmt String format to log
     * @param args  String arguments
     */
    public static void w(final Throwable e, final String fmt, final Object... args) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), String.format(fmt, args), e);
        }
    }

    /**
     * Log with 'error', message is only shown if logLevel is set to error or lower.
     * 
     * @param msg String to log
     */
    public static void e(final String msg) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), msg);
        }
    }

    /**
     * Log with 'error', message is only shown if logLevel is set to error or lower.
     * 
     * @param e Exception to log
     * @param msg String to log
     */
    public static void e(final Throwable e, final String msg) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), msg, e);
        }
    }

    /**
     * Log with 'error', message is only shown if logLevel is set to error or lower.
     * 
     * @param fmt String format to log
     * @param args  String arguments
     */
    public static void e(final String fmt, final Object... args) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), String.format(fmt, args));
        }
    }

    /**
     * Log with 'error', message is only shown if logLevel is set to error or lower.
     * 
     * @param e Exception to log
     * @param fmt String format to log
     * @param args  String arguments
     */
    public static void e(final Throwable e, final String fmt, final Object... args) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), String.format(fmt, args), e);
        }
    }

    /**
     * Returns true if the system is allowed to log the specified log level.
     * 
     * @param level Logging level
     * @return Level loggable by configured level
     */
    static boolean mayLog(final LogLevel level) {
        // A message passes when its priority is at or above the configured one. For example, with
        // logLevel i (2), i, w and e pass, while d and v are dropped.
        return level.getPrio() >= logLevel.getPrio();
    }

    /**
     * Retrieve the tag for the calling class.
     * 
     * @return The calling class as log tag, or the default tag if invalid.
     */
    static String getTag() {
        // Every logged message walks the current stack to find its tag, so each call pays that
        // cost.
        Class<?> clazz = getCallerClass();

        if (clazz != null) {
            // The annotation tag overrides the class's simple name. An anonymous class has an
            // empty simple name and gets only the prefix and dash.
            String tag = getTagByAnnotation(clazz);

            if (tag == null) {
                tag = clazz.getSimpleName();
            }

            // Names longer than 22 characters keep their first 22. A 25-character name gives a
            // 30-character tag, as does a 22-character name, which is kept whole.
            tag = DEFAULT_LOGTAG + "-" + (tag.length() > 22 ? tag.substring(0, 22) : tag);

            return tag;
        } else {
            // If no caller frame is found, the bare default tag is used.
            return DEFAULT_LOGTAG;
        }
    }

    /**
     * Retrieve the tag where {@link Log} annotation is added.
     * 
     * @param c Class to check for Tag annotation
     * @return Tag or null if Annotation is not added.
     */
    static String getTagByAnnotation(final Class<?> c) {
        Log tag = c.getAnnotation(Log.class);
        if (tag != null) {
            return tag.tag();
        }
        return null;
    }

    /**
     * Retrieve the calling class from the current thread's stack.
     * 
     * @return The {@link Class}-Object of the caller or null if invalid.
     */
    static Class<?> getCallerClass() {
        // Logger's own frames and java.lang.Thread frames are skipped, so the first remaining
        // frame is the caller. DataDumper frames are not skipped, so dumped data is tagged with
        // DataDumper's name.
        StackTraceElement[] stackTraceArray = Thread.currentThread().getStackTrace();

        for (int stackTraceItemCtr = 1; stackTraceItemCtr < stackTraceArray.length; stackTraceItemCtr++) {
            StackTraceElement currentStackItem = stackTraceArray[stackTraceItemCtr];

            if (isCallerClass(currentStackItem)) {
                return getCallerClassByStackTraceElement(currentStackItem);
            }
        }

        return null;
    }

    private static Class<?> getCallerClassByStackTraceElement(
            final StackTraceElement stackTraceElement) {
        try {
            return Class.forName(stackTraceElement.getClassName());
        } catch (ClassNotFoundException e) {
            // This logs through android.util.Log with the fixed tag rather than Logger's methods,
            // which would repeat the same failing lookup. On failure the caller falls back to the
            // default tag.
            if (mayLog(LogLevel.w)) {
                android.util.Log.e(DEFAULT_LOGTAG,
                        "Could not determine log tag for following log statement:", e);
            }
            return null;
        }
    }

    private static boolean isCallerClass(final StackTraceElement stackTraceElement) {
        // indexOf(...) == 0 is a prefix test, so any class name starting with java.lang.Thread is
        // also skipped.
        return !stackTraceElement.getClassName().equals(Logger.class.getName())
                && stackTraceElement.getClassName().indexOf("java.lang.Thread") != 0;
    }

    /**
     * Get the Log Tag by object.
     * 
     * @param t Object
     * @return The default tag or custom tag
     */
    public static <T> String getTag(final T t) {
        // Unlike getTag(), this adds no prefix and does no truncation. A null argument throws
        // NullPointerException.
        Log annotation = t.getClass().getAnnotation(Log.class);
        return annotation != null ? annotation.tag() : t.getClass().getSimpleName();
    }

    public static void setLogLevelFromLibrary(final boolean debugSet) {
        // This replaces any level read from preferences: true selects debug, false selects info.
        logLevel = debugSet ? LogLevel.d : LogLevel.i;

        // This is logged at info, so it shows under both levels set above.
        Logger.i("LogLevel overridden to " + logLevel);
    }
}
