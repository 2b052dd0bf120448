/*
 * Enum-backed single holder for the storage listener. set is package-private while get is public,
 * and get returns null until set has run.
 */
package com.obsatro.mydrive;

import com.obsatro.navcloud.client.StubAuthenticatedSession;

public enum StorageListenerProvider {
    INSTANCE;

    private StubAuthenticatedSession.StorageListener mStorageListener;

    void set(StubAuthenticatedSession.StorageListener newListener) {
        mStorageListener = newListener;
    }

    public StubAuthenticatedSession.StorageListener get() {
        return mStorageListener;
    }
}
