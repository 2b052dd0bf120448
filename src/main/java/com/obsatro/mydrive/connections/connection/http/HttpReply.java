package com.obsatro.mydrive.connections.connection.http;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.net.HttpCookie;
import java.util.Date;
import java.util.List;

/**
 * Reply of a task request. Contains all the information that can be retrieved from the server.
 */

public class HttpReply {
    //The content encoding
    private final String mContentEncoding;

    //Code returned by the server
    private final HttpStatusCode mResponseCode;

    //Data from the server (serialized json goes here)
    private Optional<String> mData = Optional.absent();

    //Cookies from the http session
    private final List<HttpCookie> mCookies = Lists.newArrayList();

    /**
     * Server date returned in HTTP response.
     */
    private final Optional<Date> mServerDate;

    /**
     * Create an HttpReply.
     *
     * @param responseCode The header code returned by the server
     * @param contentEncoding The type of encoding.
     */
    public HttpReply(int responseCode, String contentEncoding, Optional<Date> serverDate) {
        // The int code is mapped once here, and only the mapped HttpStatusCode is kept.
        mResponseCode = HttpStatusCode.of(responseCode);
        mContentEncoding = contentEncoding;
        mServerDate = serverDate;
    }

    /**
     * Return the content encoding used by the server.
     *
     * @return content encoding
     */
    public String getContentEncoding() {
        return mContentEncoding;
    }

    public HttpStatusCode getResponseCode() {
        return mResponseCode;
    }

    /**
     * @param contentLength Content length of the http reply
     * @param data Data as string
     */
    public void setData(int contentLength, String data) {
        // A null body is stored as absent, so getData never returns null.
        mData = Optional.fromNullable(data);
    }

    public Optional<String> getData(){
        return mData;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this reply.
     */
    public List<HttpCookie> getCookies() {
        return mCookies;
    }

    /**
     * Refills the same list instead of replacing it, so a list obtained earlier from getCookies
     * sees the new cookies. Only references are copied, and a null argument throws
     * NullPointerException.
     */
    public void setCookies(List<HttpCookie> cookies) {
        mCookies.clear();
        mCookies.addAll(cookies);
    }

    /**
     * Optional contains time if it was present in HTTP reply headers.
     * @return Time of server from reply headers.
     */
    public Optional<Date> getServerDate() {
        return mServerDate;
    }

    @Override
    public String toString() {
        return "HttpReply [mContentEncoding=" + mContentEncoding
                + ", mResponseCode=" + mResponseCode + ", mData=" + mData.toString()
                + ", mCookies=" + mCookies + "]";
    }
}
