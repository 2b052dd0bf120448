package com.obsatro.mydrive.connections.tasks.request;

/**
 * Outcome of a request task.
 */
public enum TaskRequestResultCode {
    SUCCESS,
    CONNECTION_FAILURE,
    INVALID_HTTP_RESPONSE,
    PARSE_FAILURE,
    VALIDATION_FAILURE
}
