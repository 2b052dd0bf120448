package com.obsatro.navcloud.client.android;

import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.CrdtSet;

/** Treats every update of a {@link CrdtSet} that is synchronized with the server as a change of metadata and value. */
public class CrdtUpdateHelper<T extends CrdtSet<?, ?, ?>> extends UpdateHelper<T> {
    @Override
    public synchronized ChangeType getChangeType(T newValue) {
        Preconditions.checkNotNull(newValue);

        // Every non-null value is reported as METADATA_AND_VALUE.
        return ChangeType.METADATA_AND_VALUE;
    }

    @Override
    public synchronized void assumeLastUpdate(T newValue, boolean withValueChanges) {
        // withValueChanges is ignored and the last update is always replaced.
        setLastUpdate(newValue);
    }
}
