/*
 * Stand-in for Google Play services GCM task scheduling (com.google.android.gms:play-services-gcm,
 * not served here). A task to run by a GcmTaskService: its service, tag, extras and conditions.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Unlike the real Task, this stub does not implement Parcelable.
 */
public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    final String serviceName;
    final String tag;
    final int requiredNetwork;
    /**
     * Stored but has no getter in this stub, unlike the real Task, which exposes it through
     * getRequiresCharging.
     */
    final boolean requiresCharging;
    final Bundle extras;
    final boolean updateCurrent;
    final boolean persisted;

    Task(Class<? extends GcmTaskService> service, String tag, int requiredNetwork, boolean requiresCharging,
         Bundle extras, boolean updateCurrent, boolean persisted) {
        if (service == null || tag == null) {
            throw new IllegalArgumentException("a task needs a service and a tag");
        }
        this.serviceName = service.getName();
        this.tag = tag;
        this.requiredNetwork = requiredNetwork;
        this.requiresCharging = requiresCharging;
        this.extras = extras;
        this.updateCurrent = updateCurrent;
        this.persisted = persisted;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public int getRequiredNetwork() {
        return requiredNetwork;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isUpdateCurrent() {
        return updateCurrent;
    }

    public boolean isPersisted() {
        return persisted;
    }
}
