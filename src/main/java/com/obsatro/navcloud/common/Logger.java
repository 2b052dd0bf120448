package com.obsatro.navcloud.common;

/** The logging the common (platform independent) code needs. */
public interface Logger {
    boolean isDebugEnabled();

    void debug(String message);

    void debug(String message, Exception e);

    void warn(String message, Exception e);

    void info(String message);
}
