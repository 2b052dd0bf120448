/*
 * Opens a SOCKS connection to the proxy endpoint from a PndRestConfiguration; the configuration's
 * REST endpoint is not used here.
 */
package com.obsatro.mydrive.pndconnection.connection;

import com.obsatro.mydrive.connections.connection.SocksConnection;
import com.obsatro.mydrive.pndconnection.PndRestConfiguration;

public class PndConnection extends SocksConnection {

    public PndConnection(final PndRestConfiguration aPndRestConfiguration) {
        super(aPndRestConfiguration.getSocksInetSocketAddress());
    }
}
