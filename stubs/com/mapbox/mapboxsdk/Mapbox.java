package com.mapbox.mapboxsdk;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.TelemetryDefinition;

/**
 * Stand-in for the Mapbox Maps SDK's entry point (com.mapbox.mapboxsdk.Mapbox): the SDK's native
 * renderer does not load on the JVM. It keeps the application context and access token the app
 * starts it with; there is no telemetry module, so getTelemetry() answers null.
 */
public final class Mapbox {
    private static Mapbox instance;

    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        }
        return instance;
    }

    public static TelemetryDefinition getTelemetry() {
        return null;
    }
}
