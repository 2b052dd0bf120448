/*
 * Builds and sends a POST to the association endpoint, with an XML body carrying the muid and
 * optionally the session cookies, then classifies the reply. The request is built lazily on first
 * use and cached in mHttpRequest, so a request passed to the test constructor is sent as it is.
 * Both 201 CREATED and 403 FORBIDDEN count as SUCCESS at this level, and callers tell them apart
 * by the returned status code.
 */
package com.obsatro.mydrive.pndconnection.tasks.request.pnd;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.obsatro.mydrive.connections.connection.AbstractHttpConnection;
import com.obsatro.mydrive.connections.connection.http.HttpFile;
import com.obsatro.mydrive.connections.connection.http.HttpMethod;
import com.obsatro.mydrive.connections.connection.http.HttpReply;
import com.obsatro.mydrive.connections.connection.http.HttpRequest;
import com.obsatro.mydrive.connections.connection.http.HttpSession;
import com.obsatro.mydrive.connections.connection.http.HttpStatusCode;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.pndconnection.xml.pnd.assocrequest.PndAssocRequest;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PndAssocRequestTask extends PndTask {

    private final static String HTTP_PATH = "mpnd/assocrequest";
    /**
     * Overrides PndTask's 10 second default; 45 s becomes 45000 ms in the request.
     */
    private static final int RESPONSE_TIMEOUT_SECONDS = 45;

    private final static HttpMethod HTTP_METHOD = HttpMethod.POST;
    /**
     * A reply with either status counts as a valid answer; any other status becomes
     * INVALID_HTTP_RESPONSE.
     */
    private final static Set<HttpStatusCode> EXPECTED_HTTP_RESPONSE_CODES = ImmutableSet.of(
            HttpStatusCode.CREATED,
            HttpStatusCode.FORBIDDEN
    );

    private final String mMuid;
    private HttpRequest mHttpRequest;
    private List<HttpCookie> mCookies;

    /**
     * Used with an injected connection and a prebuilt request. mMuid stays null, and the cookies
     * are taken from the request's session when it has one; otherwise mCookies stays null.
     */
    PndAssocRequestTask(AbstractHttpConnection httpConnection, HttpRequest httpRequest) {
        super(httpConnection);
        mMuid = null;
        mHttpRequest = httpRequest;
        if (mHttpRequest.session.isPresent()) {
            mCookies = mHttpRequest.session.get().getCookies();
        }
    }


    PndAssocRequestTask(AbstractHttpConnection httpConnection, String muid, List<HttpCookie> cookies) {
        super(httpConnection);
        mMuid = muid;
        mCookies = cookies;
    }

    /**
     * Implicitly runs PndTask's no-argument constructor, which creates a connection from the
     * static configuration.
     */
    private PndAssocRequestTask(String muid, final List<HttpCookie> cookies) {
        mMuid = muid;
        mCookies = cookies;
    }

    public static TaskRequestResult execute(String muid, final List<HttpCookie> cookies) {
        return new PndAssocRequestTask(muid, cookies).executeRequest();
    }

    /**
     * Never throws. A ParseException while building the XML body maps to PARSE_FAILURE. A
     * malformed URL and an absent reply both map to CONNECTION_FAILURE with no status code.
     */
    @VisibleForTesting
    TaskRequestResult executeRequest() {
        try {
            final Optional<HttpReply> reply = execute(createHttpRequest());
            if (reply.isPresent()) {
                return processHttpReply(reply.get());
            } else {
                return processConnectionFailed();
            }
        } catch (ParseException e) {
            return new TaskRequestResult(TaskRequestResultCode.PARSE_FAILURE, null);
        } catch (MalformedURLException e) {
            return processConnectionFailed();
        }
    }

    private TaskRequestResult processHttpReply(HttpReply reply) {
        if (isValidResponseCode(reply)) {
            return new TaskRequestResult(TaskRequestResultCode.SUCCESS, reply.getResponseCode());
        } else {
            return new TaskRequestResult(TaskRequestResultCode.INVALID_HTTP_RESPONSE, reply
                    .getResponseCode());
        }
    }

    private TaskRequestResult processConnectionFailed() {
        return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
    }

    private boolean isValidResponseCode(HttpReply reply) {
        return EXPECTED_HTTP_RESPONSE_CODES.contains(reply.getResponseCode());
    }

    private HttpRequest createHttpRequest() throws MalformedURLException, ParseException {
        if (mHttpRequest == null) {
            mHttpRequest = new HttpRequest();
            mHttpRequest.url = createUrl(new HttpFile(HTTP_PATH));
            mHttpRequest.method = HTTP_METHOD;
            mHttpRequest.requestBody = Optional.of(new PndAssocRequest(mMuid).toXml());
            mHttpRequest.timeoutMillis = Optional.of((int) TimeUnit.SECONDS.toMillis(RESPONSE_TIMEOUT_SECONDS));

            // Without cookies no session is attached. The host name given to HttpSession is a
            // fixed string.
            if (mCookies != null) {
                HttpSession session = new HttpSession(mCookies, "unused host");
                mHttpRequest.session = Optional.of(session);
            }
        }
        return mHttpRequest;
    }

}
