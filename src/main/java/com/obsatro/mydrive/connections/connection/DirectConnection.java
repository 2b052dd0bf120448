/*
 * Opens a connection straight to the URL with no proxy and leaves the exchange to
 * AbstractHttpConnection. An IOException while opening is logged and becomes absent. The cast
 * requires an http or https URL.
 */
package com.obsatro.mydrive.connections.connection;

import com.google.common.base.Optional;
import com.obsatro.mydrive.connections.util.Log;
import com.obsatro.mydrive.connections.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@Log(tag = "DirectConnection")
public class DirectConnection extends AbstractHttpConnection {

    @Override
    protected Optional<HttpURLConnection> openConnection(URL urlArg) {
        Optional<HttpURLConnection> connection;
        try {
            connection = Optional.of((HttpURLConnection) urlArg.openConnection());
        }
        catch (IOException e) {
            Logger.w(e, "Could not open direct http connection");
            connection = Optional.absent();
        }
        return connection;
    }
}
