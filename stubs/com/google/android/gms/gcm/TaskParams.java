/*
 * Stand-in for Google Play services GCM task scheduling (com.google.android.gms:play-services-gcm,
 * not served here). What a GcmTaskService gets for one run: the task's tag and extras.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {

    private final String tag;
    private final Bundle extras;

    public TaskParams(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
