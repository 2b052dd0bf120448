/*
 * Connects event-bus requests to the authenticated session. Handlers run off the posting thread,
 * because greenrobot EventBus delivers onEventAsync methods on a background thread. Results and
 * failures go back onto the same bus for other subscribers. Registering as sticky means requests
 * posted before construction are handled as soon as this object exists. close must be called to
 * stop receiving events.
 */
package com.obsatro.navcloud.client.android;

import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.NavCloudAuthorizationException;
import com.obsatro.navcloud.client.NavCloudCommunicationException;
import com.obsatro.navcloud.client.NavCloudDeviceNotRegisteredException;
import com.obsatro.navcloud.client.NavCloudFetchProfileException;

import de.greenrobot.event.EventBus;

import java.io.Closeable;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class EventHelper implements Closeable {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventHelper.class);

    final AuthenticatedSession session;
    final EventBus eventBus;

    public EventHelper(final AuthenticatedSession session, final EventBus eventBus) {
        this.session = Preconditions.checkNotNull(session);
        this.eventBus = Preconditions.checkNotNull(eventBus);
        // Holding the bus monitor keeps this registration from interleaving with other code that
        // synchronizes on the same bus instance.
        synchronized (this.eventBus) {
            this.eventBus.registerSticky(this);
        }
    }

    @Override
    public void close() {
        eventBus.unregister(this);
    }

    public void onEventAsync(final FetchProfile event) {
        // The sticky request is removed first, so a helper registered later does not replay an
        // already handled fetch.
        eventBus.removeStickyEvent(event);
        try {
            final byte[] profileArchive = session.fetchProfileArchive();
            eventBus.post(new Profile(profileArchive));
        } catch (final NavCloudCommunicationException e) {
            LOGGER.warn("Failure on trying to get the profileDate from the server: ", e);
            // Authorization failures are posted unchanged. Other communication failures are posted
            // through withCause, which pairs a NavCloudFetchProfileException with the original
            // error.
            if (e instanceof NavCloudAuthorizationException) {
                eventBus.post(e);
            } else {
                eventBus.post(NavCloudCommunicationException.withCause(
                        new NavCloudFetchProfileException("Exception occurred during fetching user data"), e));
            }
        }
    }

    public void onEventAsync(final CurrentDeviceCoordinates event) {
        try {
            session.setCurrentDeviceCoordinates(event.getCoordinates());
        } catch (final NavCloudDeviceNotRegisteredException e) {
            LOGGER.warn("Update for device coordinates posted while there is no device registered "
                    + "in the current session; Ignoring");
        } catch (final NavCloudCommunicationException e) {
            eventBus.post(e);
        }
    }

    public void onEventAsync(final DeleteCurrentDeviceCoordinates event) {
        try {
            session.deleteCurrentDeviceCoordinates();
        } catch (final NavCloudDeviceNotRegisteredException e) {
            LOGGER.warn("Remove of device coordinates triggered while there is no device registered "
                    + "in the current session; Ignoring");
        } catch (final NavCloudCommunicationException e) {
            eventBus.post(e);
        }
    }
}
