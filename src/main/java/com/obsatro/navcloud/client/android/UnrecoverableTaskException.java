package com.obsatro.navcloud.client.android;

/**
 * A task failed in a way that retrying now cannot mend.
 */
public class UnrecoverableTaskException extends RuntimeException {

    public UnrecoverableTaskException(Throwable cause) {
        super(cause);
    }
}
