/*
 * Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk:mapbox-android-sdk 9.2.0): the
 * served SDK draws through a native renderer that cannot load on the JVM, so this plain Java copy
 * keeps only the members the app calls. How the user's location is drawn: its icon and whether it greys out when stale.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public final class LocationComponentOptions {
    final int foregroundDrawable;
    final boolean enableStaleState;

    private LocationComponentOptions(Builder builder) {
        foregroundDrawable = builder.foregroundDrawable;
        enableStaleState = builder.enableStaleState;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private int foregroundDrawable;
        private boolean enableStaleState = true;

        public Builder foregroundDrawable(int drawableRes) {
            foregroundDrawable = drawableRes;
            return this;
        }

        public Builder enableStaleState(boolean enabled) {
            enableStaleState = enabled;
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions(this);
        }
    }
}
