/*
 * Stand-in for Google Play services GCM task scheduling (com.google.android.gms:play-services-gcm,
 * not served here). A task run every period seconds, at most flex seconds early.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public class PeriodicTask extends Task {

    private final long period;
    private final long flex;

    private PeriodicTask(Builder b) {
        super(b.service, b.tag, b.requiredNetwork, b.requiresCharging, b.extras, b.updateCurrent, b.persisted);
        if (b.period <= 0) {
            throw new IllegalArgumentException("a periodic task needs a period");
        }
        period = b.period;
        flex = b.flex < 0 ? b.period / 10 : Math.min(b.flex, b.period);
    }

    public long getPeriod() {
        return period;
    }

    public long getFlex() {
        return flex;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        /**
         * Stored only: GcmNetworkManager here never checks charging, while Play services runs such
         * a task only while the device is charging.
         */
        private boolean requiresCharging;
        private Bundle extras;
        private boolean updateCurrent;
        private boolean persisted;
        private long period = -1;
        private long flex = -1;

        public Builder setService(Class<? extends GcmTaskService> service) { this.service = service; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setRequiredNetwork(int requiredNetwork) { this.requiredNetwork = requiredNetwork; return this; }
        public Builder setRequiresCharging(boolean requiresCharging) { this.requiresCharging = requiresCharging; return this; }
        public Builder setExtras(Bundle extras) { this.extras = extras; return this; }
        public Builder setUpdateCurrent(boolean updateCurrent) { this.updateCurrent = updateCurrent; return this; }
        public Builder setPersisted(boolean persisted) { this.persisted = persisted; return this; }
        public Builder setPeriod(long periodSeconds) { this.period = periodSeconds; return this; }
        public Builder setFlex(long flexSeconds) { this.flex = flexSeconds; return this; }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
