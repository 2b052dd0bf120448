/*
 * Two states telling whether track synchronisation is off or full.
 */
package com.obsatro.navcloud.client.android.tracks;

import com.obsatro.navcloud.client.android.SyncState;

/** Whether tracks are synchronised. */
public enum TrackSyncState implements SyncState {
    NO_SYNC, FULL_SYNC
}
