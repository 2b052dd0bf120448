package com.obsatro.mydrive.authentication.model;

/**
 * Error body of a rejected create-account request; its message names the server's exception.
 */
public class TTCreateAccountServicesError {
    private String message;

    public String getMessage() {
        return message;
    }
}
