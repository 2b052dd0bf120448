/*
 * Holds an on/off switch for each Feature. The constructor copies values from the given map and
 * uses each feature's default when one is absent. setEnabled can change a switch afterwards. Every
 * feature has an entry after construction, so isEnabled never unboxes a null for a non-null
 * feature.
 */
package com.obsatro.navcloud.client.android;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FeatureConfiguration {

    public static enum Feature {
        POI_SYNC(true),
        POI_DOWNLOAD(false),
        TRACK_SYNC(false);

        private final boolean enabledByDefault;

        private static final Set<String> ALLVALUES;

        static {
            // The name set lets contains test a raw string without the exception valueOf throws.
            // The match is case-sensitive: "POI_SYNC" matches but "poi_sync" does not.
            ALLVALUES = new HashSet<>();
            for (final Feature feature : values()) {
                ALLVALUES.add(feature.name());
            }
        }

        public static boolean contains(final String featureName) {
            return ALLVALUES.contains(featureName);
        }

        Feature(final boolean enabledByDefault) {
            this.enabledByDefault = enabledByDefault;
        }

        public boolean isEnabledByDefault() {
            return enabledByDefault;
        }
    }

    /**
     * A concurrent map lets threads read and change flags without extra locking.
     */
    private final Map<Feature, Boolean> featuresEnabled = Maps.newConcurrentMap();

    public FeatureConfiguration(final Map<Feature, Boolean> featuresEnabled) {
        Preconditions.checkNotNull(featuresEnabled);

        for (final Feature feature : Feature.values()) {
            // Example: given {TRACK_SYNC=true}, the result is POI_SYNC true (default),
            // POI_DOWNLOAD false (default) and TRACK_SYNC true (given).
            Boolean enabled = featuresEnabled.get(feature);
            this.featuresEnabled.put(feature, enabled == null ? feature.isEnabledByDefault() : enabled);
        }
    }


    public void setEnabled(final Feature feature, final boolean enabled) {
        this.featuresEnabled.put(feature, enabled);
    }

    public boolean isEnabled(final Feature feature) {
        return this.featuresEnabled.get(feature);
    }

}
