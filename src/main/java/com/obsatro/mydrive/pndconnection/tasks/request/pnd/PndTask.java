/*
 * Base for device REST tasks: it supplies a connection built from a shared static configuration,
 * builds request URLs and offers a default timeout. mConfig is read when the no-argument
 * constructor creates a connection and again inside createUrl, so it must be assigned before
 * either happens.
 */
package com.obsatro.mydrive.pndconnection.tasks.request.pnd;

import com.google.common.base.Optional;
import com.obsatro.mydrive.connections.connection.AbstractHttpConnection;
import com.obsatro.mydrive.connections.connection.http.HttpFile;
import com.obsatro.mydrive.connections.tasks.request.RestTask;
import com.obsatro.mydrive.pndconnection.PndRestConfiguration;
import com.obsatro.mydrive.pndconnection.connection.PndConnection;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public abstract class PndTask extends RestTask {

    /**
     * 10 s becomes 10000 ms.
     */
    private static final int DEFAULT_REQUEST_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(10);

    private static final String SCHEME = "http";
    private static final String API = "api";
    private static final String API_VERSION = "2.0";

    public static PndRestConfiguration mConfig;

    protected PndTask() {
        super(createConnection());
    }

    PndTask(AbstractHttpConnection connection) {
        super(connection);
    }

    private static AbstractHttpConnection createConnection() {
        return new PndConnection(mConfig);
    }

    /**
     * As a side effect, adds the api version entry to the file's query string. It then builds an
     * http URL from the configured host, the configured port and the file string.
     */
    protected URL createUrl(HttpFile file) throws MalformedURLException {
        file.getQueryString().put(API, API_VERSION);
        return new URL(SCHEME,
                mConfig.getPndRestHostAsString(),
                mConfig.getPndRestPort().getPortNumber(),
                createFileString(file));
    }

    protected final Optional<Integer> getDefaultPndRequestTimeoutMillis() {
        return Optional.of(DEFAULT_REQUEST_TIMEOUT_MILLIS);
    }

}
