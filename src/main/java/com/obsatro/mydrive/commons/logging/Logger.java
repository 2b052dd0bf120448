/*
 * Static facade over android.util.Log that filters messages by one global minimum level and
 * derives each tag from the calling class. Every level method checks mayLog before formatting, so
 * String.format only runs for messages that will be written. The tag comes from walking the
 * current stack to the first frame outside Logger and Thread, loading that class, and taking its
 * Log annotation tag, else its simple name, else a fixed fallback. logLevel is a public mutable
 * static written by LoggingSettings and setLogLevelFromLibrary, so every caller shares it.
 */
package com.obsatro.mydrive.commons.logging;

public final class Logger
{
    private static final String DEFAULT_LOGTAG = "Unknown Class";

    /**
     * Minimum level that passes mayLog; with the default i (prio 2), d and v messages are dropped.
     */
    public static LogLevel logLevel = LogLevel.i;

    private Logger()
    {
        // not to be instantiated
    }

    public static void d(String message)
    {
        if (mayLog(LogLevel.d))
        {
            android.util.Log.d(getTag(), message);
        }
    }

    public static void d(Throwable exception, String message)
    {
        if (mayLog(LogLevel.d))
        {
            android.util.Log.d(getTag(), message, exception);
        }
    }

    public static void d(String message, Object... arguments)
    {
        if (mayLog(LogLevel.d))
        {
            // Formatting happens only after the level check, so filtered calls cost no formatting,
            // and a format/argument mismatch only throws when the level passes.
            android.util.Log.d(getTag(), String.format(message, arguments));
        }
    }

    public static void d(Throwable exception, String message, Object... arguments)
    {
        if (mayLog(LogLevel.d))
        {
            android.util.Log.d(getTag(), String.format(message, arguments), exception);
        }
    }

    public static void v(String message)
    {
        if (mayLog(LogLevel.v))
        {
            android.util.Log.v(getTag(), message);
        }
    }

    public static void v(Throwable exception, String message)
    {
        if (mayLog(LogLevel.v))
        {
            android.util.Log.v(getTag(), message, exception);
        }
    }

    public static void v(String message, Object... arguments)
    {
        if (mayLog(LogLevel.v))
        {
            android.util.Log.v(getTag(), String.format(message, arguments));
        }
    }

    public static void v(Throwable exception, String message, Object... arguments)
    {
        if (mayLog(LogLevel.v))
        {
            android.util.Log.v(getTag(), String.format(message, arguments), exception);
        }
    }

    public static void i(String message)
    {
        if (mayLog(LogLevel.i))
        {
            android.util.Log.i(getTag(), message);
        }
    }

    public static void i(Throwable exception, String message)
    {
        if (mayLog(LogLevel.i))
        {
            android.util.Log.i(getTag(), message, exception);
        }
    }

    public static void i(String message, Object... arguments)
    {
        if (mayLog(LogLevel.i))
        {
            android.util.Log.i(getTag(), String.format(message, arguments));
        }
    }

    public static void i(Throwable exception, String message, Object... arguments)
    {
        if (mayLog(LogLevel.i))
        {
            android.util.Log.i(getTag(), String.format(message, arguments), exception);
        }
    }

    public static void w(String message)
    {
        if (mayLog(LogLevel.w))
        {
            android.util.Log.w(getTag(), message);
        }
    }

    public static void w(Throwable exception, String message)
    {
        if (mayLog(LogLevel.w))
        {
            android.util.Log.w(getTag(), message, exception);
        }
    }

    public static void w(String message, Object... arguments)
    {
        if (mayLog(LogLevel.w))
        {
            android.util.Log.w(getTag(), String.format(message, arguments));
        }
    }

    public static void w(Throwable exception, String message, Object... arguments)
    {
        if (mayLog(LogLevel.w))
        {
            android.util.Log.w(getTag(), String.format(message, arguments), exception);
        }
    }

    public static void e(String message)
    {
        if (mayLog(LogLevel.e))
        {
            android.util.Log.e(getTag(), message);
        }
    }

    public static void e(Throwable exception, String message)
    {
        if (mayLog(LogLevel.e))
        {
            android.util.Log.e(getTag(), message, exception);
        }
    }

    public static void e(String message, Object... arguments)
    {
        if (mayLog(LogLevel.e))
        {
            android.util.Log.e(getTag(), String.format(message, arguments));
        }
    }

    public static void e(Throwable exception, String message, Object... arguments)
    {
        if (mayLog(LogLevel.e))
        {
            android.util.Log.e(getTag(), String.format(message, arguments), exception);
        }
    }

    static boolean mayLog(LogLevel level)
    {
        // Example: with logLevel w (3), e (4) and w (3) pass, while i (2) is dropped.
        return (level.getPrio() >= logLevel.getPrio());
    }

    static String getTag()
    {
        String result = null;

        Class<?> loggerClass = getCallerClass();
        if (loggerClass != null)
        {
            result = getTagByAnnotation(loggerClass);
            if (result == null)
            {
                result = loggerClass.getSimpleName();
            }
        }

        // result is still null when no caller frame was found or its class could not be loaded.
        if (result == null)
        {
            result = DEFAULT_LOGTAG;
        }

        return result;
    }

    static String getTagByAnnotation(Class<?> loggerClass)
    {
        String result = null;

        Log logTagAnnotation = loggerClass.getAnnotation(Log.class);
        if (logTagAnnotation != null)
        {
            result = logTagAnnotation.tag();
        }

        return result;
    }

    static Class<?> getCallerClass()
    {
        Class<?> result = null;

        StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        for (int i = 1; i < stacktrace.length; i++)
        {
            StackTraceElement stackTraceElement = stacktrace[i];

            // Index 0 is skipped, and frames of Logger itself or of classes whose names start with
            // java.lang.Thread are passed over, so the first remaining frame is the code that
            // called a Logger method.
            if (isCallerClass(stackTraceElement))
            {
                result = getCallerClassByStackTraceElement(stackTraceElement);
                break;
            }
        }

        return result;
    }

    private static Class<?> getCallerClassByStackTraceElement(StackTraceElement stackTraceElement)
    {
        try
        {
            // Class.forName resolves through Logger's own class loader, so a caller class not
            // visible to it ends in the catch branch.
            return Class.forName(stackTraceElement.getClassName());
        }
        catch (ClassNotFoundException e)
        {
            if (mayLog(LogLevel.w))
            {
                // Writes straight to android.util.Log with the fixed tag; going through Logger
                // here would run getTag again and re-enter this same lookup.
                android.util.Log.e(DEFAULT_LOGTAG, "Could not determine log tag for following log statement:",
                        e);
            }
            return null;
        }
    }

    private static boolean isCallerClass(StackTraceElement stackTraceElement)
    {
        // The prefix test excludes any class name beginning with java.lang.Thread, not only Thread
        // itself.
        return (!stackTraceElement.getClassName().equals(Logger.class.getName()) &&
                stackTraceElement.getClassName().indexOf("java.lang.Thread") != 0);
    }

    public enum LogLevel
    {
        /**
         * d ranks below v, so level d admits every message, while level v admits all but d.
         */
        d(0), v(1), i(2), w(3), e(4);

        private final int prio;

        LogLevel(int prio)
        {
            this.prio = prio;
        }

        public int getPrio()
        {
            return prio;
        }
    }

    public static <T> String getTag(T object)
    {
        // Works from the given object's class rather than the stack; the annotation tag overrides
        // the simple name, and a null object throws from getClass.
        String result = object.getClass().getSimpleName();

        Log logTagAnnotation = object.getClass().getAnnotation(Log.class);
        if (logTagAnnotation != null)
        {
            result = logTagAnnotation.tag();
        }

        return result;
    }

    public static void setLogLevelFromLibrary(boolean debug)
    {
        // true selects d, the lowest priority, so everything is logged; false selects i. The
        // confirmation is logged at i, so it passes in both cases.
        logLevel = debug ? LogLevel.d : LogLevel.i;
        i("LogLevel overridden to " + logLevel);
    }
}
