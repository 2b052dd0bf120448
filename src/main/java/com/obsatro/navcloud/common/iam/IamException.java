package com.obsatro.navcloud.common.iam;

/**
 * The identity provider answered with an unexpected status.
 */
public class IamException extends Exception {

    public IamException(String message, int responseCode) {
        super(message + " (" + responseCode + ")");
    }
}
