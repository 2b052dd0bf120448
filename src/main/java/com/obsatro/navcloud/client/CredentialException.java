package com.obsatro.navcloud.client;

/**
 * The credentials were rejected by the identity provider.
 */
public class CredentialException extends Exception {

    public CredentialException(String message, Throwable cause) {
        super(message, cause);
    }
}
