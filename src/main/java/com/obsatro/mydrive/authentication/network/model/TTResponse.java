package com.obsatro.mydrive.authentication.network.model;

/**
 * The services backend's reply to account requests: a result code and its message.
 */
public class TTResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "TTResponse{code=" + code + ", message=" + message + "}";
    }
}
