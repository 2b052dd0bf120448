/*
 * Endpoint handler that announces new endpoint 31 but expects no incoming messages: anything
 * received is only logged at debug level, and unregistering does nothing.
 */
package com.obsatro.mydrive.notifications.stelvio;

import com.obsatro.mydrive.notifications.connection.EndpointHandler;
import com.obsatro.mydrive.notifications.utils.logging.Logger;

public class IncomingMissedCallClientHandler implements EndpointHandler {

    private static final String TAG = "IncomingMissedCallClientHandler";
    private static final int ENDPOINT = 31;

    @Override
    public void handleMessage(byte[] message) {
        Logger.d("Message recieved from IncomingMissedCallClientHandler - Not expected behaviour");
    }

    @Override
    public int getEndpoint() {
        // Reports 0 for the plain endpoint; 31 is exposed only through getNewEndpoint.
        return 0;
    }

    @Override
    public int getNewEndpoint() {
        return ENDPOINT;
    }

    @Override
    public void onUnregister() {
    }
}
