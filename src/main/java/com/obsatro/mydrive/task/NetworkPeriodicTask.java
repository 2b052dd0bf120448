/*
 * Immutable description of a recurring network task: period, flex, required network state, target
 * GcmTaskService, tag, persistence, replace flag and extras. The nested Builder collects the
 * values and build() copies them in. NetworkTaskManagerImpl.schedulePeriodicTask turns them into a
 * GCM PeriodicTask.
 */
package com.obsatro.mydrive.task;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.Task;

public final class NetworkPeriodicTask {

    /**
     * These are the same GCM network-state values as in NetworkOneoffTask, re-exported for
     * setNetworkState.
     */
    public static final int NETWORK_STATE_CONNECTED = Task.NETWORK_STATE_CONNECTED;
    public static final int NETWORK_STATE_UNMETERED = Task.NETWORK_STATE_UNMETERED;
    public static final int NETWORK_STATE_ANY = Task.NETWORK_STATE_ANY;

    /**
     * Period and flex are passed unchanged to PeriodicTask.Builder.setPeriod and setFlex, so they
     * use that builder's units.
     */
    private final long mPeriod;
    private final long mFlex;
    private final int mNetworkState;
    private final String mTag;
    private final boolean mIsPersisted;
    private final boolean mUpdateCurrent;
    private final Class<? extends GcmTaskService> mService;
    private final Bundle mExtras;

    /**
     * Fields are copied at build time; the extras Bundle reference is shared with the builder.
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
     * Unset fields default to 0, false or null, and build() validates nothing.
     */
    public static class Builder {
        private long mPeriod;
        private long mFlex;
        private int mNetworkState;
        private String mTag;
        private boolean mIsPersisted;
        private boolean mUpdateCurrent;
        private Class<? extends GcmTaskService> mService;
        private Bundle mExtras;

        public Builder setPeriod(final long period) {
            mPeriod = period;
            return this;
        }

        public Builder setFlex(final long flex) {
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

        public Builder setPersisted(final boolean persisted) {
            mIsPersisted = persisted;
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

        public NetworkPeriodicTask build() {
            return new NetworkPeriodicTask(this);
        }
    }
}
