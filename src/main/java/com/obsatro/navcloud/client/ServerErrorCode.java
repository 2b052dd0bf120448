/*
 * Maps the numeric error codes that the client reacts to onto enum constants. ERRORS is built once
 * from values() for lookup by code; for example, ERRORS.get(7003) gives InvalidToken, and a code
 * not listed gives null. Each constant needs a distinct code, because the map builder rejects
 * duplicate keys when it builds.
 */
package com.obsatro.navcloud.client;

import com.google.common.collect.ImmutableMap;

/**
 * Enumeration with error codes that have a specific meaning to the client.
 */
public enum ServerErrorCode {
    InvalidPrivacyConsent(7100),
    SessionExpired(7002),
    InvalidToken(7003),
    WrongQueryParam(8204),
    WaypointsLimitExceeded(8205),
    TrackNotFound(8501),
    TrackAlreadyDeleted(8503);

    /**
     * Enum static fields are initialized after the constants, so values() already holds every
     * constant when this map is built.
     */
    public static final ImmutableMap<Integer, ServerErrorCode> ERRORS = buildErrorMap();
    private final int serverCode;
    private static final ImmutableMap<Integer, ServerErrorCode> buildErrorMap() {
        ImmutableMap.Builder<Integer, ServerErrorCode> mapBuilder = ImmutableMap.builder();
        for (ServerErrorCode code : values()) {
            mapBuilder.put(code.getServerCode(), code);
        }
        return mapBuilder.build();
    }

    ServerErrorCode(final int serverCode) {
        this.serverCode = serverCode;
    }

    public int getServerCode() {
        return serverCode;
    }
}
