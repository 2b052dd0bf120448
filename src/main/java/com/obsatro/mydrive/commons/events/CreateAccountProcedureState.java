package com.obsatro.mydrive.commons.events;

/**
 * States of the create-account procedure (CreateAccountProcedureModel).
 */
public enum CreateAccountProcedureState {
    IDLE,
    CREATING,
    SUCCESS,
    USER_EXISTS,
    CREATED_NOT_LOGGED_IN,
    SERVICE_UNAVAILABLE
}
