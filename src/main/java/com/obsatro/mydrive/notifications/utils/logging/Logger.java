package com.obsatro.mydrive.notifications.utils.logging;

/**
 * Logging with support for overriding tag when writing log messages
 */
public final class Logger {

    private static final String DEFAULT_LOGTAG = "NOTIFICATION";
    /**
     * Messages whose priority is below this level are dropped. The default is info, so debug and
     * verbose stay off until setLogLevelFromLibrary or LoggingSettings changes it.
     */
    public static LogLevel logLevel = LogLevel.i;

    /**
     * Log level enum
     */
    public enum LogLevel {
        /**
         * DEBUG
         */
        d(0),

        /**
         * VERBOSE
         */
        v(1),

        /**
         * INFO
         */
        i(2),

        /**
         * WARNING
         */
        w(3),

        /**
         * ERROR
         */
        e(4);

        /**
         * This is the rank compared by mayLog. Debug (0) ranks below verbose (1) here, so a level
         * of v still drops debug messages.
         */
        private final int prio;

        LogLevel(int priority) {
            this.prio = priority;
        }

        /**
         * Get priority
         *
         * @return priority
         */
        public int getPrio() {
            return prio;
        }
    }

    /**
     * Private constructor to disable instantiating of this class
     */
    private Logger() {
    }

    /**
     * Send a DEBUG log message
     *
     * @param msg the message you would like logged.
     */
    public static void d(String msg) {
        if (mayLog(LogLevel.d)) {
            android.util.Log.d(getTag(), msg);
        }
    }

    /**
     * Send a DEBUG log message and log the exception.
     *
     * @param t   An exception to log
     * @param msg the message you would like logged.
     */
    public static void d(Throwable t, String msg) {
        if (mayLog(LogLevel.d)) {
            android.util.Log.d(getTag(), msg, t);
        }
    }

    /**
     * Send a DEBUG log message.
     *
     * @param msg  the message you would like logged.
     * @param args printf style arguments
     */
    public static void d(String msg, Object... args) {
        // The level is checked before String.format runs, so nothing is formatted for a message
        // that would be dropped.
        if (mayLog(LogLevel.d)) {
            android.util.Log.d(getTag(), String.format(msg, args));
        }
    }

    /**
     * Send a DEBUG log message and log the exception.
     *
     * @param t    An exception to log
     * @param msg  the message you would like logged.
     * @param args printf style arguments
     */
    public static void d(Throwable t, String msg, Object... args) {
        if (mayLog(LogLevel.d)) {
            android.util.Log.d(getTag(), String.format(msg, args), t);
        }
    }


    /**
     * Send a VERBOSE log message
     *
     * @param msg the message you would like logged.
     */
    public static void v(String msg) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), msg);
        }
    }

    /**
     * Send a VERBOSE log message and log the exception.
     *
     * @param t   An exception to log
     * @param msg the message you would like logged.
     */
    public static void v(Throwable t, String msg) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), msg, t);
        }
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param msg  the message you would like logged.
     * @param args printf style arguments
     */
    public static void v(String msg, Object... args) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), String.format(msg, args));
        }
    }

    /**
     * Send a VERBOSE log message and log the exception.
     *
     * @param t    An exception to log
     * @param msg  the message you would like logged.
     * @param args printf style arguments
     */
    public static void v(Throwable t, String msg, Object... args) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), String.format(msg, args), t);
        }
    }


    /**
     * Send a INFO log message
     *
     * @param msg the message you would like logged.
     */
    public static void i(String msg) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), msg);
        }
    }

    /**
     * Send a INFO log message and log the exception.
     *
     * @param t   An exception to log
     * @param msg the message you would like logged.
     */
    public static void i(Throwable t, String msg) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), msg, t);
        }
    }

    /**
     * Send a INFO log message.
     *
     * @param msg  the message you would like logged.
     * @param args printf style arguments
     */
    public static void i(String msg, Object... args) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), String.format(msg, args));
        }
    }

    /**
     * Send a INFO log message and log the exception.
     *
     * @param t    An exception to log
     * @param msg  the message you would like logged.
     * @param args printf style arguments
     */
    public static void i(Throwable t, String msg, Object... args) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), String.format(msg, args), t);
        }
    }


    /**
     * Send a WARNING log message
     *
     * @param msg the message you would like logged.
     */
    public static void w(String msg) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), msg);
        }
    }

    /**
     * Send a WARNING log message and log the exception.
     *
     * @param t   An exception to log
     * @param msg the message you would like logged.
     */
    public static void w(Throwable t, String msg) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), msg, t);
        }
    }

    /**
     * Send a WARNING log message.
     *
     * @param msg  the message you would like logged.
     * @param args printf style arguments
     */
    public static void w(String msg, Object... args) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), String.format(msg, args));
        }
    }

    /**
     * Send a WARNING log message and log the exception.
     *
     * @param t    An exception to log
     * @param msg  the message you would like logged.
     * @param args printf style arguments
     */
    public static void w(Throwable t, String msg, Object... args) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), String.format(msg, args), t);
        }
    }


    /**
     * Send a ERROR log message
     *
     * @param msg the message you would like logged.
     */
    public static void e(String msg) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), msg);
        }
    }

    /**
     * Send a ERROR log message and log the exception.
     *
     * @param t   An exception to log
     * @param msg the message you would like logged.
     */
    public static void e(Throwable t, String msg) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), msg, t);
        }
    }

    /**
     * Send a ERROR log message.
     *
     * @param msg  the message you would like logged.
     * @param args printf style arguments
     */
    public static void e(String msg, Object... args) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), String.format(msg, args));
        }
    }

    /**
     * Send a ERROR log message and log the exception.
     *
     * @param t    An exception to log
     * @param msg  the message you would like logged.
     * @param args printf style arguments
     */
    public static void e(Throwable t, String msg, Object... args) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), String.format(msg, args), t);
        }
    }

    /**
     * Check if current log level allows logging for the provided level
     *
     * @param msgLogLevel Log level of the message
     * @return <code>true</code> if logging the message is allowed, <code>false</code> otherwise
     */
    static boolean mayLog(LogLevel msgLogLevel) {
        // A message is logged when its priority is at least the current one. For example, at level
        // i (2) a w (3) message passes and a d (0) message is dropped.
        return msgLogLevel.getPrio() >= logLevel.getPrio();
    }

    /**
     * Get the tag of the requesting class either as simple name, or as according annotation
     *
     * @return The tag name to use for the logging
     */
    static String getTag() {
        // Uses the calling class's @Log tag if present, otherwise its simple name, prefixed with
        // "NOTIFICATION-". When no caller is found, the tag is just "NOTIFICATION".
        Class<?> caller = getCallerClass();
        if (caller != null) {
            String tag = getTagByAnnotation(caller);
            if (tag == null) {
                tag = caller.getSimpleName();
            }
            // A tag longer than 22 characters is cut to its first 22. For example, a 30-character
            // name gives a 22-character suffix, while a name of exactly 22 characters passes
            // unchanged. Annotation tags are cut the same way.
            return DEFAULT_LOGTAG + "-" + ((tag.length() > 22) ? tag.substring(0, 22) : tag);
        } else {
            return DEFAULT_LOGTAG;
        }
    }

    /**
     * Get the log tag by annotation value out of providedClass
     *
     * @param providedClass Provided caller class
     * @return The tag name according to annotation, or null if no such annotation exists
     */
    static String getTagByAnnotation(Class<?> providedClass) {
        Log annotation = providedClass.getAnnotation(Log.class);
        if (annotation != null) {
            return annotation.tag();
        }
        return null;
    }

    /**
     * Get caller Class that invoked a log method in this class
     *
     * @return The requesting Class object
     */
    static Class<?> getCallerClass() {
        // Walks the stack outward and returns the first frame that belongs to neither Logger nor
        // java.lang.Thread, which is the class that called a log method.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // skip index 0, which belongs to the stack trace call itself
        for (int i = 1; i < stackTrace.length; i++) {
            StackTraceElement current = stackTrace[i];
            if (isCallerClass(current)) {
                return getCallerClassByStackTraceElement(current);
            }
        }
        return null;
    }

    private static Class<?> getCallerClassByStackTraceElement(StackTraceElement current) {
        try {
            // The class is loaded by name from the frame. If that fails, null is returned and
            // getTag falls back to the plain default tag.
            return Class.forName(current.getClassName());
        } catch (ClassNotFoundException e) {
            if (mayLog(LogLevel.w)) {
                android.util.Log.e(DEFAULT_LOGTAG, "Could not determine log tag for following log statement:", e);
            }
        }
        return null;
    }

    private static boolean isCallerClass(StackTraceElement current) {
        // indexOf(...) != 0 rejects any class name starting with java.lang.Thread, which covers
        // the getStackTrace frame itself.
        return !current.getClassName().equals(Logger.class.getName()) && current.getClassName().indexOf("java.lang.Thread") != 0;
    }

    /**
     * Gets the name of provided class via annotation or plain class name
     *
     * @param dvmClass provided class
     * @param <T>      Generic type of the argument class
     * @return the annotated tag, or the simple class name
     */
    public static <T> String getTag(T dvmClass) {
        // Unlike getTag(), this returns the annotation tag or simple name with no prefix and no
        // length limit. A null argument throws NullPointerException.
        Class<?> clazz = dvmClass.getClass();
        Log annotation = clazz.getAnnotation(Log.class);
        if (annotation != null) {
            return annotation.tag();
        }
        return dvmClass.getClass().getSimpleName();
    }

    /**
     * Overrides the logLevel from library calls
     *
     * @param enableDebugLogging say if the logging should be at debug or info.
     */
    public static void setLogLevelFromLibrary(boolean enableDebugLogging) {
        // Only switches between debug and info, replacing any other level set earlier. The
        // confirmation line is logged at info, so it shows under both settings.
        logLevel = (enableDebugLogging ? LogLevel.d : LogLevel.i);
        i("LogLevel overridden to " + logLevel);
    }

}
