/*
 * Immutable description of a repeating network task, built the same way as NetworkOneoffTask but
 * with a period and a flex in place of an execution window. The Builder applies no validation or
 * defaults, so unset fields stay 0, false or null. NetworkTaskManagerImpl copies every getter into
 * a GCM PeriodicTask, so that library applies any limits on these values.
 */
package com.obsatro.mydrive.services.task;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmTaskService;

/**
 * Wrapper for a periodic task which can be schedules with a {@link NetworkTaskManager}.
 */
public final class NetworkPeriodicTask {

    /**
     * These duplicate NetworkOneoffTask's constants and are not linked to them, so changing one
     * set leaves the other unchanged.
     */
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    /**
     * Both values go unchanged to the GCM PeriodicTask builder's setPeriod and setFlex, which take
     * seconds; flex sets how early within each period the run may start.
     */
    private final long mPeriod;
    private final long mFlex;
    private final int mNetworkState;
    private final Class<? extends GcmTaskService> mService;
    private final String mTag;
    private final boolean mIsPersisted;
    private final boolean mUpdateCurrent;
    /**
     * Holds the caller's Bundle by reference, so it is not a snapshot.
     */
    private final Bundle mExtras;

    /**
     * Takes a one-time copy of the builder's fields, so later builder changes do not reach this
     * instance, except through the shared extras Bundle.
     */
    private NetworkPeriodicTask(final Builder builder) {
        mPeriod = builder.mPeriod;
        mFlex = builder.mFlex;
        mNetworkState = builder.mNetworkState;
        mService = builder.mService;
        mTag = builder.mTag;
        mIsPersisted = builder.mIsPersisted;
        mUpdateCurrent = builder.mUpdateCurrent;
        mExtras = builder.mExtras;
    }

    public long getPeriod() {
        return mPeriod;
    }

    public long getFlex() {
        return mFlex;
    }

    public int getNetworkState() {
        return mNetworkState;
    }

    public Class<? extends GcmTaskService> getService() {
        return mService;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isPersisted() {
        return mIsPersisted;
    }

    public boolean isUpdateCurrent() {
        return mUpdateCurrent;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    /**
     * Builder class for building {@link NetworkPeriodicTask} objects.
     */
    public static class Builder {
        private long mPeriod;
        private long mFlex;
        private int mNetworkState;
        private Class<? extends GcmTaskService> mService;
        private String mTag;
        private boolean mIsPersisted;
        private boolean mUpdateCurrent;
        private Bundle mExtras;

        public Builder setPeriod(final long period) {
            mPeriod = period;
            return this;
        }

        public Builder setFlex(long flex) {
            mFlex = flex;
            return this;
        }

        public Builder setNetworkState(final int networkState) {
            mNetworkState = networkState;
            return this;
        }

        public Builder setService(final Class<? extends GcmTaskService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(final String tag) {
            mTag = tag;
            return this;
        }

        public Builder setPersisted(final boolean isPersisted) {
            mIsPersisted = isPersisted;
            return this;
        }

        public Builder setUpdateCurrent(final boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return this;
        }

        public Builder setExtras(final Bundle extras) {
            mExtras = extras;
            return this;
        }

        /**
         * Returns a new task on every call and does not check that the service, tag or period has
         * been set.
         */
        public NetworkPeriodicTask build() {
            return new NetworkPeriodicTask(this);
        }
    }
}
