package com.obsatro.navcloud.common.iam;

/**
 * The identity provider rejected the credentials.
 */
public class BadCredentialException extends Exception {

    public BadCredentialException(String message) {
        super(message);
    }
}
