/*
 * Endpoint handler that announces new endpoint 41 but expects no incoming traffic: any message
 * received is only logged at debug level, and unregistering needs no cleanup.
 */
package com.obsatro.mydrive.notifications.stelvio;

import com.obsatro.mydrive.notifications.connection.EndpointHandler;
import com.obsatro.mydrive.notifications.utils.logging.Logger;

public class ActiveCallStateHandler implements EndpointHandler {

    private static final String TAG = "ActiveCallStateHandler";
    private static final int ENDPOINT = 41;

    @Override
    public void handleMessage(byte[] message) {
        Logger.d("Message recieved from activeCallStateHandler - Not expected behaviour");

    }

    @Override
    public int getEndpoint() {
        // Reports 0 for the plain endpoint; the number 41 comes only from getNewEndpoint.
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
