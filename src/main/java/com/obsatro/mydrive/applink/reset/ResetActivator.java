/*
 * Once activated, subscribes a single listener to the injected communication device. When the
 * device reports its connection closed, each consumed ImmediateReset callback is invoked in
 * iteration order, and deactivation unsubscribes that same listener.
 */
package com.obsatro.mydrive.applink.reset;

import com.obsatro.mydrive.applink.bluetooth.helpers.EmptyCommunicationSubscription;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.service.ImmediateReset;
import com.obsatro.mydrive.commons.service.Many;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

/**
 * Activator that listens for connectionClosed events and resets all the components of the MyDrive
 * application.
 */
@Component
@Log(tag = "ResetActivator")
public class ResetActivator {

    @Consumes
    public CommunicationDevice commDevice;
    @Consumes
    public Many<ImmediateReset> resetCallbacks;

    /**
     * Kept in a final field so that unsubscribe receives the identical object that subscribe
     * registered.
     */
    private final CommunicationDevice.CommunicationSubscription mSubscription = new
            EmptyCommunicationSubscription() {
                @Override
                public void connectionClosed() {
                    // The base class handler runs before any reset callback.
                    super.connectionClosed();
                    Logger.v("Resetting al registered components");
                    // With no callbacks registered the loop does nothing; an exception from one
                    // reset stops the ones after it.
                    for (ImmediateReset reset : resetCallbacks) {
                        reset.reset();
                    }
                }
            };

    @Activate
    public void registerListener() {
        commDevice.subscribe(mSubscription);
    }

    @Deactivate
    public void unregisterListener() {
        commDevice.unsubscribe(mSubscription);
    }
}
