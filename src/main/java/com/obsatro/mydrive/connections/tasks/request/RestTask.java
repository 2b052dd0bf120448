package com.obsatro.mydrive.connections.tasks.request;

import com.google.common.base.Optional;
import com.obsatro.mydrive.connections.connection.AbstractHttpConnection;
import com.obsatro.mydrive.connections.connection.http.HttpFile;
import com.obsatro.mydrive.connections.connection.http.HttpReply;
import com.obsatro.mydrive.connections.connection.http.HttpRequest;

/**
 * RestTask is a helper class to inherit from when doing RESTful web requests.
 */

public abstract class RestTask {

    private final AbstractHttpConnection mConnection;

    /**
     * Initialize your class with an HTTP connection
     *
     * @param connection http connection which is required to perform the web request
     */
    protected RestTask(AbstractHttpConnection connection) {
        mConnection = connection;
    }

    /**
     * Execute the request.
     *
     * @param httpRequest Application layer HTTP request
     * @return Task result
     */
    protected final Optional<HttpReply> execute(HttpRequest httpRequest) {
        // Passes the request to the connection given at construction and returns its Optional as
        // it is.
        return mConnection.execute(httpRequest);
    }

    /**
     * Helper function to use when parameterized URLs are needed
     *
     * @param file The file that is executed
     * @return String which can be used as filepath
     */
    protected static String createFileString(HttpFile file) {
        // Joins path and query like HttpFile.toString and then ensures a leading slash: "a" with
        // "x=1" gives "/a?x=1", and "/a" stays "/a".
        String fileString;
        if (file.getQueryString().isEmpty()) {
            fileString = file.getPath();
        } else {
            fileString = file.getPath() + '?' + file.getQueryString().toString();
        }

        // An empty path with no query stays empty. An empty path with a query becomes "/?x=1".
        if ((!fileString.isEmpty()) && (fileString.charAt(0) != '/')) {
            fileString = '/' + fileString;
        }

        return fileString;
    }

}
