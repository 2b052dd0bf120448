/*
 * Opens connections through a SOCKS proxy at the address given to the constructor, while
 * AbstractHttpConnection handles the exchange itself. A static flag shared by every instance
 * switches all of them to direct connections instead. Failing to open is logged and returns
 * absent.
 */
package com.obsatro.mydrive.connections.connection;

import com.google.common.base.Optional;
import com.obsatro.mydrive.connections.util.Log;
import com.obsatro.mydrive.connections.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

@Log(tag = "SocksConnection")
public class SocksConnection extends AbstractHttpConnection {

    // When true, connections bypass the SOCKS proxy.
    public static boolean IGNORE_SOCKS_FOR_TESTING = false;

    /**
     * Used for every connection unless the static flag is set.
     */
    private final InetSocketAddress mProxyAddress;

    public SocksConnection(InetSocketAddress proxyAddress) {
        mProxyAddress = proxyAddress;
    }

    @Override
    protected Optional<HttpURLConnection> openConnection(URL urlArg) {

        Optional<HttpURLConnection> connection;
        try {
            connection = Optional.of(openProxyConnection(urlArg));
        }
        catch (IOException e) {
            Logger.w(e, "Could not open httpurlconnection through proxy");
            connection = Optional.absent();
        }
        return connection;
    }

    private HttpURLConnection openProxyConnection(URL urlArg)
            throws IOException {
        if (IGNORE_SOCKS_FOR_TESTING) {
            return (HttpURLConnection) urlArg.openConnection();
        }
        else {
            // Proxy rejects a null address with IllegalArgumentException, which is not an
            // IOException and so is not caught by openConnection.
            return (HttpURLConnection) urlArg.openConnection(new Proxy(
                    Proxy.Type.SOCKS, mProxyAddress));
        }
    }
}
