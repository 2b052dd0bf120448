/*
 * Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk:mapbox-android-sdk 9.2.0): the
 * served SDK draws through a native renderer that cannot load on the JVM, so this plain Java copy
 * keeps only the members the app calls. The user's location on the map: once activated it follows its location
 * engine and keeps the last fix; camera and render modes are only kept.
 */
package com.mapbox.mapboxsdk.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Looper;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;

public final class LocationComponent {
    private static final long UPDATE_INTERVAL_MS = 1000;

    private boolean activated;
    private boolean enabled;
    private int cameraMode;
    private int renderMode;
    private Location lastLocation;
    private LocationEngine engine;

    private final LocationEngineCallback<LocationEngineResult> callback = new LocationEngineCallback<LocationEngineResult>() {
        @Override
        public void onSuccess(LocationEngineResult result) {
            if (result != null && result.getLastLocation() != null) {
                lastLocation = result.getLastLocation();
            }
        }

        @Override
        public void onFailure(Exception exception) {
        }
    };

    @SuppressLint("MissingPermission")
    public void activateLocationComponent(LocationComponentActivationOptions options) {
        activated = true;
        engine = options.locationEngine;
        if (engine != null) {
            engine.getLastLocation(callback);
            engine.requestLocationUpdates(new LocationEngineRequest.Builder(UPDATE_INTERVAL_MS).build(), callback, Looper.getMainLooper());
        }
    }

    public boolean isLocationComponentActivated() {
        return activated;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        if (!activated) {
            throw new IllegalStateException("The location component is not activated");
        }
        this.enabled = enabled;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public Location getLastKnownLocation() {
        return activated ? lastLocation : null;
    }
}
