package com.obsatro.navcloud.client.android;

import com.obsatro.navcloud.client.domain.NavCloudEntity;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class UpdateHelper<T extends NavCloudEntity<?>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateHelper.class);

    @Nullable
    private T lastUpdate;
    /**
     * Updates announced through assumeLastUpdate; each entry is used up by one matching
     * getChangeType call.
     */
    private final Set<T> pendingSuppressions = new HashSet<T>();

    /**
     * Returns the last seen update.
     */
    @Nullable
    public synchronized T getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Sets the last update.
     */
    protected synchronized void setLastUpdate(@Nullable final T lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Returns what kind of change the given update is compared to the last seen one.
     * A suppressed update is consumed without becoming the last update.
     */
    public synchronized ChangeType getChangeType(final T update) {
        final ChangeType changeType;

        // Matched by equals and hashCode; a suppressed update gives NONE and leaves lastUpdate as
        // it was.
        if (pendingSuppressions.remove(update)) {
            LOGGER.debug("Update suppressed: {}", update);
            changeType = ChangeType.NONE;
        } else {
            if (update.equals(lastUpdate)) {
                LOGGER.debug("Update already seen: {}", update);
                changeType = ChangeType.NONE;
            } else if (lastUpdate != null && lastUpdate.getValue().equals(update.getValue())) {
                LOGGER.debug("Update only changes metadata: {}", update);
                changeType = ChangeType.METADATA;
            } else {
                LOGGER.debug("New update: {}", update);
                changeType = ChangeType.METADATA_AND_VALUE;
            }

            // Stored even when the result is NONE.
            lastUpdate = update;
        }

        return changeType;
    }

    /**
     * Assumes the given update is the last one, optionally suppressing its next notification.
     */
    public synchronized void assumeLastUpdate(final T update, final boolean suppress) {
        LOGGER.debug("Assuming last update: {} (will {} suppress)", update, suppress ? "also" : "not");

        lastUpdate = update;
        if (suppress) {
            // A set, so assuming the same update twice still suppresses only one notification.
            pendingSuppressions.add(update);
        }
    }
}
