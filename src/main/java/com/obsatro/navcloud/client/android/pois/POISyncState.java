package com.obsatro.navcloud.client.android.pois;

import com.obsatro.navcloud.client.android.SyncState;

/** How far POI files are synchronised. */
public enum POISyncState implements SyncState {
    NO_SYNC, DELETE_ONLY, FULL_SYNC
}
