package com.obsatro.navcloud.client.android;

/** Marker for the synchronisation states of a sync manager. */
public interface SyncState {
}
