package com.obsatro.mydrive.connections.connection.http;

import com.google.common.base.Preconditions;

/**
 * Class representing Http file. Is used for creating a HTTP request.
 */

public class HttpFile {

    private final String mPath;
    private final HttpQueryString mQueryString;

    /**
     * Create an http entity.
     *
     * @param path the file path of where the request is going to be executed
     */
    public HttpFile(String path, HttpQueryString queryString) {
        // A null path or query string throws IllegalArgumentException, so toString never has to
        // handle null.
        Preconditions.checkArgument(path != null);
        Preconditions.checkArgument(queryString != null);
        mPath = path;
        mQueryString = queryString;
    }
    /**
     * An empty query string makes toString return the path alone.
     */
    public HttpFile(String path) {
        this(path, new HttpQueryString());
    }

    /**
     * Return the path of the file
     *
     * @return Path
     */
    public String getPath() {
        return mPath;
    }

    public HttpQueryString getQueryString() {
        return mQueryString;
    }

    @Override
    public String toString() {
        String value;
        // The "?" is added only when there are parameters, e.g. path "/a" with query "x=1" gives
        // "/a?x=1".
        if (!mQueryString.isEmpty()) {
            value = String.format("%s?%s",mPath, mQueryString.toString());
        } else {
            value = mPath;
        }

        return value;
    }
}
