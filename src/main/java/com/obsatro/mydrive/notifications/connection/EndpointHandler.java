/*
 * Contract for handlers that each take raw message bytes for one endpoint number.
 */
package com.obsatro.mydrive.notifications.connection;

public interface EndpointHandler
{
    void handleMessage(byte[] message);
    int getEndpoint();
    int getNewEndpoint();
    void onUnregister();
}
