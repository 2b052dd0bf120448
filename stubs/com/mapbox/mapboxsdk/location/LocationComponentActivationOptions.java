/*
 * Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk:mapbox-android-sdk 9.2.0): the
 * served SDK draws through a native renderer that cannot load on the JVM, so this plain Java copy
 * keeps only the members the app calls. What the location component is started with: style, engine and options.
 */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {
    final LocationEngine locationEngine;
    final LocationComponentOptions options;

    private LocationComponentActivationOptions(Builder builder) {
        locationEngine = builder.locationEngine != null || !builder.useDefaultLocationEngine
                ? builder.locationEngine : LocationEngineProvider.getBestLocationEngine(builder.context);
        options = builder.options;
    }

    public static Builder builder(Context context, Style style) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private boolean useDefaultLocationEngine = true;
        private LocationEngine locationEngine;
        private LocationComponentOptions options;

        Builder(Context context) {
            this.context = context;
        }

        public Builder useDefaultLocationEngine(boolean use) {
            useDefaultLocationEngine = use;
            return this;
        }

        public Builder locationEngine(LocationEngine engine) {
            locationEngine = engine;
            return this;
        }

        public Builder locationComponentOptions(LocationComponentOptions options) {
            this.options = options;
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(this);
        }
    }
}
