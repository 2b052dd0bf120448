/*
 * Immutable description of a one-time network task: run window, required network state, target
 * GcmTaskService, tag, persistence, replace flag and extras. Values are set on the nested Builder
 * and copied in by build(). NetworkTaskManagerImpl.scheduleOneoffTask turns them into a GCM
 * OneoffTask.
 */
package com.obsatro.mydrive.task;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.Task;

public final class NetworkOneoffTask {

    /**
     * These re-export the GCM network-state values, so callers can pass them to setNetworkState
     * without referring to Task.
     */
    public static final int NETWORK_STATE_CONNECTED = Task.NETWORK_STATE_CONNECTED;
    public static final int NETWORK_STATE_UNMETERED = Task.NETWORK_STATE_UNMETERED;
    public static final int NETWORK_STATE_ANY = Task.NETWORK_STATE_ANY;

    private final long mWindowStartDelaySeconds;
    private final long mWindowEndDelaySeconds;
    private final int mNetworkState;
    private final String mTag;
    private final boolean mIsPersisted;
    private final boolean mUpdateCurrent;
    private final Class<? extends GcmTaskService> mService;
    private final Bundle mExtras;

    /**
     * Each builder field is copied at build time, so later builder changes do not affect this
     * task; the extras Bundle keeps the same reference.
     */
    private NetworkOneoffTask(final Builder builder) {
        mWindowStartDelaySeconds = builder.mWindowStartDelaySeconds;
        mWindowEndDelaySeconds = builder.mWindowEndDelaySeconds;
        mNetworkState = builder.mNetworkState;
        mService = builder.mService;
        mTag = builder.mTag;
        mIsPersisted = builder.mIsPersisted;
        mUpdateCurrent = builder.mUpdateCurrent;
        mExtras = builder.mExtras;
    }

    public long getWindowStartDelaySeconds() {
        return mWindowStartDelaySeconds;
    }

    public long getWindowEndDelaySeconds() {
        return mWindowEndDelaySeconds;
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
     * Any setter that is not called leaves its field at 0, false or null, and build() performs no
     * checks.
     */
    public static class Builder {
        private long mWindowStartDelaySeconds;
        private long mWindowEndDelaySeconds;
        private int mNetworkState;
        private String mTag;
        private boolean mIsPersisted;
        private boolean mUpdateCurrent;
        private Class<? extends GcmTaskService> mService;
        private Bundle mExtras;

        /**
         * Start and end are delays in seconds from scheduling, passed unchanged to
         * OneoffTask.Builder.setExecutionWindow.
         */
        public Builder setExecutionWindow(final long windowStartDelaySeconds, final long windowEndDelaySeconds) {
            mWindowStartDelaySeconds = windowStartDelaySeconds;
            mWindowEndDelaySeconds = windowEndDelaySeconds;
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

        /**
         * When true, scheduling replaces an existing task with the same tag and service instead of
         * keeping it.
         */
        public Builder setUpdateCurrent(final boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return this;
        }

        public Builder setExtras(final Bundle extras) {
            mExtras = extras;
            return this;
        }

        public NetworkOneoffTask build() {
            return new NetworkOneoffTask(this);
        }
    }
}
