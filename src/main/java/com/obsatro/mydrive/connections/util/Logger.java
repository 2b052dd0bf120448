package com.obsatro.mydrive.connections.util;

/**
 * 
 * This is wrapper for android.util.Log class, with some additional functionality regarding automatic log tag detection
 * via calling java.lang.Thread stack trace.
 * <p>
 * To set custom tag for class, just annotate this class with {@link Log} annotation
 * <p>
 * To set applications wide logger level, use {@link #setLogLevelFromLibrary(boolean)} method.
 * 
 */
public final class Logger {

    /**
     * Tag used when no calling class can be resolved from the stack.
     */
    private static final String DEFAULT_LOGTAG = "Unknown Class";
    
    // defaults to `info` level. In debug, set by calling setLogLevelFromLibrary method.
    public static LogLevel logLevel = LogLevel.i;

    //CHECKSTYLE:OFF
    /**
     * 
     * list of supported log levels.
     */
    public enum LogLevel {
        /** debug. */
        d(0),
        
        /** verbose. */
        v(1),
        
        /** info. */
        i(2),
        
        /** warning. */
        w(3),
        
        /** error. */
        e(4);

        /**
         * Only the relative order of prio matters, because mayLog compares it against the
         * threshold's prio.
         */
        private final int prio;

        private LogLevel(int prio) {
            this.prio = prio;
        }

        /**
         * get priority of log level.
         * 
         * @return priority
         */
        public int getPrio() {
            return prio;
        }
    }

    // CHECKSTYLE:ON
    private Logger() {
        // to prevent initialisation of utility class
    }

    /**
     * @param message
     *            message to be logged
     */
    public static void d(String message) {
        if (mayLog(LogLevel.d)) {
            // getTag walks the whole stack trace, so it is only called after the level check
            // passes.
            android.util.Log.d(getTag(), message);
        }
    }

    /**
     * @param e
     *            throwable object
     * @param message
     *            message to be logged
     */
    public static void d(Throwable e, String message) {
        if (mayLog(LogLevel.d)) {
            android.util.Log.d(getTag(), message, e);
        }
    }

    /**
     * @param message
     *            message to be logged
     * @param params
     *            objects used for formatting message
     */
    public static void d(String message, Object... params) {
        if (mayLog(LogLevel.d)) {
            // String.format runs only for enabled levels, so suppressed calls cost no formatting.
            // A message that does not match its params throws here.
            android.util.Log.d(getTag(), String.format(message, params));
        }
    }

    /**
     * @param e
     *            throwable object
     * @param message
     *            message to be logged
     * @param params
     *            objects used for formatting message
     */
    public static void d(Throwable e, String message, Object... params) {
        if (mayLog(LogLevel.d)) {
            android.util.Log.d(getTag(), String.format(message, params), e);
        }
    }

    /**
     * @param message
     *            message to be logged
     */
    public static void v(String message) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), message);
        }
    }

    /**
     * @param e
     *            throwable object
     * @param message
     *            message to be logged
     */
    public static void v(Throwable e, String message) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), message, e);
        }
    }

    /**
     * @param message
     *            message to be logged
     * @param params
     *            objects used for formatting message
     */
    public static void v(String message, Object... params) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), String.format(message, params));
        }
    }

    /**
     * @param e
     *            throwable object
     * @param message
     *            message to be logged
     * @param params
     *            objects used for formatting message
     */
    public static void v(Throwable e, String message, Object... params) {
        if (mayLog(LogLevel.v)) {
            android.util.Log.v(getTag(), String.format(message, params), e);
        }
    }

    /**
     * @param message
     *            message to be logged
     */
    public static void i(String message) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), message);
        }
    }

    /**
     * @param e
     *            throwable object
     * @param message
     *            message to be logged
     */
    public static void i(Throwable e, String message) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), message, e);
        }
    }

    /**
     * @param message
     *            message to be logged
     * @param params
     *            objects used for formatting message
     */
    public static void i(String message, Object... params) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), String.format(message, params));
        }
    }

    /**
     * @param e
     *            throwable object
     * @param message
     *            message to be logged
     * @param params
     *            objects used for formatting message
     */
    public static void i(Throwable e, String message, Object... params) {
        if (mayLog(LogLevel.i)) {
            android.util.Log.i(getTag(), String.format(message, params), e);
        }
    }

    /**
     * @param message
     *            message to be logged
     */
    public static void w(String message) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), message);
        }
    }

    /**
     * @param e
     *            throwable object
     * @param message
     *            message to be logged
     */
    public static void w(Throwable e, String message) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), message, e);
        }
    }

    /**
     * @param message
     *            message to be logged
     * @param params
     *            objects used for formatting message
     */
    public static void w(String message, Object... params) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), String.format(message, params));
        }
    }

    /**
     * @param e
     *            throwable object
     * @param message
     *            message to be logged
     * @param params
     *            objects used for formatting message
     */
    public static void w(Throwable e, String message, Object... params) {
        if (mayLog(LogLevel.w)) {
            android.util.Log.w(getTag(), String.format(message, params), e);
        }
    }

    /**
     * @param message
     *            message to be logged
     */
    public static void e(String message) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), message);
        }
    }

    /**
     * @param e
     *            throwable object
     * @param message
     *            message to be logged
     */
    public static void e(Throwable e, String message) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), message, e);
        }
    }

    /**
     * @param message
     *            message to be logged
     * @param params
     *            objects used for formatting message
     */
    public static void e(String message, Object... params) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), String.format(message, params));
        }
    }

    /**
     * @param e
     *            throwable object
     * @param message
     *            message to be logged
     * @param params
     *            objects used for formatting message
     */
    public static void e(Throwable e, String message, Object... params) {
        if (mayLog(LogLevel.e)) {
            android.util.Log.e(getTag(), String.format(message, params), e);

        }
    }

    /**
     * is logging allowed.
     * @param level
     *            {@link LogLevel} for which we're inspecting
     * @return true or false
     */
    static boolean mayLog(LogLevel level) {
        // A level is logged when its prio is at or above the threshold's prio. With the default i
        // (2), d (0) and v (1) are dropped, while i (2), w (3) and e (4) pass. With threshold d,
        // every level passes.
        return level.getPrio() >= Logger.logLevel.getPrio();
    }

    /**
     * Returns current log tag which is found by traversing thread stack and looking for method which called
     * {@link Logger}. Once this method is found, tag is determinated for this class, via passed Annotation {@link Log}
     */
    static String getTag() {
        Class<?> callerClass = getCallerClass();
        if (callerClass != null) {
            // A tag from the Log annotation takes precedence over the caller's simple class name.
            return getTagByAnnotation(callerClass) != null ? getTagByAnnotation(callerClass) : callerClass
                    .getSimpleName();
        } else {
            // Reached when no frame outside Logger and Thread exists or the caller class could not
            // be loaded.
            return DEFAULT_LOGTAG;
        }
    }

    /**
     * Determinate log tag by Annotation {@link Log}.
     * 
     * @param caller
     *            class which called
     * @return log tag or null if annotation is not found.
     */
    static String getTagByAnnotation(Class<?> caller) {
        Log logTag = caller.getAnnotation(Log.class);
        if (logTag != null) {
            return logTag.tag();
        } else {
            return null;
        }

    }

    /**
     * Finds the first class name that called us and is not one of the classes in this logging module.
     */
    static Class<?> getCallerClass() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // the first element belongs to the stack trace retrieval itself
        for (int index = 1; index < stackTrace.length; index++) {
            StackTraceElement stackTraceElement = stackTrace[index];
            // Only frames of Logger itself and of classes whose name starts with
            // "java.lang.Thread" are skipped. The first other frame is taken as the class that
            // called a logging method.
            if (isCallerClass(stackTraceElement)) {
                return getCallerClassByStackTraceElement(stackTraceElement);
            }
        }
        return null;
    }

    private static Class<?> getCallerClassByStackTraceElement(StackTraceElement element) {
        try {
            // Class.forName resolves the name with Logger's own class loader. A class it cannot
            // load makes getTag fall back to the default tag.
            return Class.forName(element.getClassName());
        } catch (ClassNotFoundException e) {
            if (mayLog(LogLevel.w)) {
                android.util.Log.e(DEFAULT_LOGTAG, "Could not determine log tag for following log statement:", e);
            }
            return null;
        }
    }

    private static boolean isCallerClass(StackTraceElement element) {
        // indexOf(...) != 0 means the name does not start with "java.lang.Thread". Logger is
        // matched exactly, so its nested classes are not skipped.
        return !element.getClassName().equals(Logger.class.getName())
                && element.getClassName().indexOf("java.lang.Thread") != 0;
    }

    /**
     * Get log tag by reading {@link Log} annotation
     * 
     * @param object
     *            any object
     * @param <T>
     *            any object
     * @return log tag for passed class
     */
    public static <T> String getTag(T object) {
        // Unlike getTag(), this uses the runtime class of the passed object instead of the stack.
        // A null argument throws NullPointerException.
        Log logTag = object.getClass().getAnnotation(Log.class);
        return logTag != null ? logTag.tag() : object.getClass().getSimpleName();
    }
    
    /**
     * Sets log level from library.
     * 
     * @param isDebugEnabled true to allow every log level
     */
    public static void setLogLevelFromLibrary(boolean isDebugEnabled) {
        // Debug lowers the threshold to d so every level logs. Otherwise the threshold returns to
        // i, which suppresses d and v again.
        Logger.logLevel = isDebugEnabled ? LogLevel.d : LogLevel.i;
        // This message is at info level, so it is emitted in both modes.
        Logger.i("LogLevel overridden to " + Logger.logLevel);
    }

}
