/*
 * Immutable description of a one-off network task. The nested Builder collects the execution
 * window, required network state, target GcmTaskService class, tag, persistence and update-current
 * flags, and extras. build() copies these values into final fields that are read through getters.
 * The builder checks nothing, so any field left unset keeps its Java default (0, false or null).
 * NetworkTaskManagerImpl reads the getters to build the library's OneoffTask, so any range checks
 * come from that library.
 */
package com.obsatro.mydrive.services.task;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmTaskService;

/**
 * Wrapper for a oneoff task which can be schedules with a {@link NetworkTaskManager}.
 */
public final class NetworkOneoffTask {

    /**
     * These raw ints go unchanged into the GCM builder's setRequiredNetwork, so their numeric
     * values are exactly what that library receives.
     */
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    /**
     * Both delays are in seconds from the moment of scheduling and are forwarded as given; nothing
     * here checks that the start is not after the end.
     */
    private final long mWindowStartDelaySeconds;
    private final long mWindowEndDelaySeconds;
    private final int mNetworkState;
    private final Class<? extends GcmTaskService> mService;
    private final String mTag;
    private final boolean mIsPersisted;
    private final boolean mUpdateCurrent;
    /**
     * Only the reference is stored, so later edits the caller makes to this Bundle also show up in
     * the built task.
     */
    private final Bundle mExtras;

    /**
     * Copies each builder field once, so setter calls made on the builder after build() do not
     * change this task; only the shared extras Bundle stays linked.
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
     * Builder class for building {@link NetworkOneoffTask} objects.
     */
    public static class Builder {
        private long mWindowStartDelaySeconds;
        private long mWindowEndDelaySeconds;
        private int mNetworkState;
        private Class<? extends GcmTaskService> mService;
        private String mTag;
        private boolean mIsPersisted;
        private boolean mUpdateCurrent;
        private Bundle mExtras;

        /**
         * Both values are seconds after scheduling; for example (0, 30) lets the task run at any
         * point within the next 30 seconds.
         */
        public Builder setExecutionWindow(final long windowStartDelaySeconds,
                                          final long windowEndDelaySeconds) {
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
         * Each call creates a new task from the builder's current state, so one builder can
         * produce several tasks; no required field is enforced here.
         */
        public NetworkOneoffTask build() {
            return new NetworkOneoffTask(this);
        }
    }
}
