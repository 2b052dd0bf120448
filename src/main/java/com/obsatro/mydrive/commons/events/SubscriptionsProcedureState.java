package com.obsatro.mydrive.commons.events;

/**
 * States of the subscriptions retrieval (SubscriptionsProcedureModel).
 */
public enum SubscriptionsProcedureState {
    IDLE,
    RETRIEVING,
    RETRIEVED,
    WRONG_DATA_FORMAT,
    CACHE_ERROR,
    SERVICE_UNAVAILABLE
}
