package com.obsatro.navcloud.client.android;

/** Posted when a ping succeeds after a communication failure while still connected. */
public enum PingedAfterExceptionSucceeded {
    INSTANCE
}
