package com.obsatro.mydrive.connections.connection.http;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the cookies and back-end host used for requests. Cookies are stored as clones, so later
 * changes to the caller's cookie objects do not reach the session.
 */
public class HttpSession {

    private List<HttpCookie> mCookies;
    private String mHost;

    /**
     * Create an instance.
     *
     * @param cookies       all cookies which should be used on requests
     * @param backEndHost   Address of the server
     */
    public HttpSession(List<HttpCookie> cookies, String backEndHost) {
        Preconditions.checkArgument(cookies != null, "Cookies may not be null");
        Preconditions.checkArgument(backEndHost != null, "Host may not be null");
        // The host must have at least three characters. Shorter strings throw
        // IllegalArgumentException.
        Preconditions.checkArgument(backEndHost.length() > 2, "Host is invalid");

        storeDeepCookiesCopy(cookies);
        mHost = backEndHost;
    }

    public HttpSession(String backEndHost) {
        this(new ArrayList<HttpCookie>(0), backEndHost);
    }

    /**
     * Create an empty instance.
     */
    public HttpSession() {
        // This constructor runs none of the checks and leaves the host empty until setBackEndHost
        // is called.
        mCookies = Lists.newArrayList();
        mHost = "";
    }

    public List<HttpCookie> getCookies() {
        return mCookies;
    }

    public String getHost() {
        return mHost;
    }

    public void setBackEndHost(String host){
        // Not validated here, unlike in the constructor.
        mHost = host;
    }

    /**
     * Updates cookie store.
     */
    public void setCookies(List<HttpCookie> cookies) {
        storeDeepCookiesCopy(cookies);
    }

    /**
     * Sets cookie based on given strings. Useful to set cookie basing on header cookie strings.
     *
     * @param cookieStrings Strings to parse to Cookie and set to internal cookie list
     */
    public void setCookieByStrings(Iterable<String> cookieStrings) {
        // Null input leaves the current cookies untouched, and null entries are skipped. One
        // header string may yield several cookies. If parse throws, setCookies is never reached
        // and the old cookies remain.
        if (cookieStrings != null) {
            List<HttpCookie> cookies = new ArrayList<>();

            for (String cookieString : cookieStrings) {
                if (cookieString != null) {
                    cookies.addAll(HttpCookie.parse(cookieString));
                }
            }

            setCookies(cookies);
        }
    }

    private void storeDeepCookiesCopy(List<HttpCookie> cookies) {
        // Replaces the list with fresh clones. A null list throws NullPointerException.
        mCookies = Lists.newArrayList();
        for (HttpCookie cookie : cookies) {
            mCookies.add((HttpCookie) cookie.clone());
        }
    }

    @Override
    public String toString() {
        return "HttpSession [mCookies=" + mCookies + ", mHost=" + mHost + "]";
    }
}
