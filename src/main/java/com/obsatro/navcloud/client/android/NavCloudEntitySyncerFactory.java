package com.obsatro.navcloud.client.android;

/**
 * Creates the syncer of one entity type, and gives that entity's value before any session.
 */
interface NavCloudEntitySyncerFactory<T extends com.obsatro.navcloud.client.domain.NavCloudEntity<?>> {
    NavCloudEntitySyncer<T> create();

    T getInitialValue();
}
