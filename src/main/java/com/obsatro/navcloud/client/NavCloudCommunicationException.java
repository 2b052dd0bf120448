package com.obsatro.navcloud.client;

/**
 * Any failure while talking to NavCloud. Carries the NavCloud error code and the HTTP status when
 * the server gave them (-1 otherwise).
 */
public class NavCloudCommunicationException extends RuntimeException {

    private final int errorCode;
    private final int httpResponseCode;

    public NavCloudCommunicationException(String message) {
        this(message, -1, -1);
    }

    public NavCloudCommunicationException(String message, int httpResponseCode) {
        this(message, -1, httpResponseCode);
    }

    public NavCloudCommunicationException(String message, int errorCode, int httpResponseCode) {
        super(message);
        this.errorCode = errorCode;
        this.httpResponseCode = httpResponseCode;
    }

    public NavCloudCommunicationException(Throwable cause) {
        super(cause);
        this.errorCode = -1;
        this.httpResponseCode = -1;
    }

    /** Sets the cause of the given exception and returns it, keeping its type. */
    public static <T extends NavCloudCommunicationException> T withCause(T exception, Throwable cause) {
        exception.initCause(cause);
        return exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }
}
