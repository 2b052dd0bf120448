package com.mapbox.mapboxsdk.maps;

/** Stand-in for the Mapbox Maps SDK's telemetry interface: the one member the app calls. */
public interface TelemetryDefinition {
    void setDebugLoggingEnabled(boolean enabled);
}
