package com.obsatro.mydrive.commons.events;

/**
 * States of the login procedure (LoginProcedureModel).
 */
public enum LoginProcedureState {
    IDLE,
    LOGGING_IN,
    SUCCESS,
    ERROR_USERNAME_PASSWORD,
    SERVICE_UNAVAILABLE
}
