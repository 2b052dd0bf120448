/*
 * Stand-in for Google Play services GCM task scheduling (com.google.android.gms:play-services-gcm,
 * not served here). A task run once, within a window of seconds from now.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {

    private final long windowStart;
    /**
     * Kept and returned only: GcmNetworkManager here starts the task at windowStart, while Play
     * services may run it at any time inside the window.
     */
    private final long windowEnd;

    private OneoffTask(Builder b) {
        super(b.service, b.tag, b.requiredNetwork, b.requiresCharging, b.extras, b.updateCurrent, b.persisted);
        if (b.windowStart < 0 || b.windowEnd < b.windowStart) {
            throw new IllegalArgumentException("bad execution window " + b.windowStart + ".." + b.windowEnd);
        }
        windowStart = b.windowStart;
        windowEnd = b.windowEnd;
    }

    public long getWindowStart() {
        return windowStart;
    }

    public long getWindowEnd() {
        return windowEnd;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        /**
         * Stored but never checked by GcmNetworkManager here; Play services holds such a task
         * until the device charges.
         */
        private boolean requiresCharging;
        private Bundle extras;
        private boolean updateCurrent;
        private boolean persisted;
        private long windowStart = -1;
        private long windowEnd = -1;

        public Builder setService(Class<? extends GcmTaskService> service) { this.service = service; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setRequiredNetwork(int requiredNetwork) { this.requiredNetwork = requiredNetwork; return this; }
        public Builder setRequiresCharging(boolean requiresCharging) { this.requiresCharging = requiresCharging; return this; }
        public Builder setExtras(Bundle extras) { this.extras = extras; return this; }
        public Builder setUpdateCurrent(boolean updateCurrent) { this.updateCurrent = updateCurrent; return this; }
        public Builder setPersisted(boolean persisted) { this.persisted = persisted; return this; }

        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            this.windowStart = windowStartDelaySeconds;
            this.windowEnd = windowEndDelaySeconds;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
