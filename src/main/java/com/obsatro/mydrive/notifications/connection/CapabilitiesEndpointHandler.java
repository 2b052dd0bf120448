/*
 * Parses capability messages sent to endpoint 1 and keeps the client's list of supported endpoints
 * so other code can query it with doesClientSupportEndpoint. Each ENDPOINT_CAPABILITY message
 * replaces the whole stored list. Other message kinds and unparsable bytes are only logged and
 * leave the previous list in place.
 */
package com.obsatro.mydrive.notifications.connection;

import com.obsatro.mydrive.notifications.utils.logging.Logger;
import com.obsatro.pnd.p2pmessaging.P2PMessaging.CapabilityContainer;
import com.obsatro.pnd.p2pmessaging.P2PMessaging.EndpointCapability;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CapabilitiesEndpointHandler implements EndpointHandler {

    private static final int ENDPOINT = 1;
    /**
     * Starts empty, so any query made before the first capability message returns false instead of
     * failing.
     */
    private List<EndpointCapability.SupportedEndpoint> mClientSupportedEndpoints = Collections.emptyList();

    @Override
    public void handleMessage(byte[] message) {
        try {
            CapabilityContainer container = CapabilityContainer.parseFrom(message);
            switch (container.getMsgsCase()) {
                case ENDPOINT_CAPABILITY:
                    EndpointCapability epc = container.getEndpointCapability();
                    // Replaces the list rather than adding to it, so only the most recent
                    // message's entries count.
                    mClientSupportedEndpoints = epc.getSupportedEndpointList();
                    for (EndpointCapability.SupportedEndpoint se: mClientSupportedEndpoints) {
                        Logger.d("Client capabilities received-" + se.getEndpointNumber() + ":" + se.getNewEndpointNumber());
                    }
                    break;
                default:
                    Logger.e("Unknown message received");
                    break;
            }
        } catch (IOException e) {
            Logger.e("Error parsing CapabilityContainer");
        }
    }

    @Override
    public int getEndpoint() {
        return ENDPOINT;
    }

    @Override
    public int getNewEndpoint() {
        return 0;
    }

    /**
     * An entry with endpoint number 0 matches on its new endpoint number instead. For example,
     * entry (0, 35) matches 35 only, while entry (11, 35) matches 11 only.
     */
    public boolean doesClientSupportEndpoint(int endpoint) {
        for (EndpointCapability.SupportedEndpoint supportedEndpoint : mClientSupportedEndpoints) {
            if (supportedEndpoint.getEndpointNumber().getNumber() == 0) { // endpoint number 0: compare the new endpoint number
                if (supportedEndpoint.getNewEndpointNumber().getNumber() == endpoint ) {
                    return true;
                }
            } else {
                if (supportedEndpoint.getEndpointNumber().getNumber() == endpoint) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onUnregister() {

    }
}
