/*
 * Keeps the effective settings of a routing reply as a list of key and value entries, with
 * toString methods that print them for logs.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings the routing server used for a request, as key/value pairs.
 */
public class Report {
    /**
     * Starts as an empty list, so a reply without settings gives an empty list rather than null.
     */
    @Expose
    private List<Setting> effectiveSettings = new ArrayList<>();

    public List<Setting> getEffectiveSettings() {
        return effectiveSettings;
    }

    @Override
    public String toString() {
        return "Report{effectiveSettings=" + effectiveSettings + '}';
    }

    public static class Setting {
        @Expose
        private String key;
        @Expose
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // With the list's own toString this prints, for example,
            // Report{effectiveSettings=[k1=v1, k2=v2]}.
            return key + "=" + value;
        }
    }
}
