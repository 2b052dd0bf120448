/*
 * Asks the back end whether the session's user is associated with a device, using a GET to a path
 * built from the session's muid, and turns the reply into a TaskRequestResult. The static execute
 * builds a task from a Context, whose certificate setup may fail. executeRequest then builds the
 * request once, sends it through the inherited execute and maps the reply by its status code. A
 * missing reply, a certificate error or a bad URL each become CONNECTION_FAILURE with no status
 * code. Any reply whose code is in the expected set is SUCCESS, so callers read the actual answer
 * from the returned code.
 */
package com.obsatro.mydrive.tomtomservices.tasks.request.be;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.obsatro.mydrive.connections.connection.AbstractHttpConnection;
import com.obsatro.mydrive.connections.connection.http.HttpMethod;
import com.obsatro.mydrive.connections.connection.http.HttpReply;
import com.obsatro.mydrive.connections.connection.http.HttpRequest;
import com.obsatro.mydrive.connections.connection.http.HttpStatusCode;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Set;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

import static com.google.common.base.Optional.of;
import static com.obsatro.mydrive.connections.connection.http.HttpMethod.GET;
import static com.obsatro.mydrive.connections.connection.http.HttpStatusCode.GONE;
import static com.obsatro.mydrive.connections.connection.http.HttpStatusCode.NOT_FOUND;
import static com.obsatro.mydrive.connections.connection.http.HttpStatusCode.NO_CONTENT;
import static com.obsatro.mydrive.connections.connection.http.HttpStatusCode.OK;
import static com.obsatro.mydrive.connections.connection.http.HttpStatusCode.UNAUTHORIZED;
import static com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode.CONNECTION_FAILURE;
import static com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode.INVALID_HTTP_RESPONSE;
import static java.lang.String.format;

@Log(tag = "IsUserDeviceAssociatedRequestTask")
public class IsUserDeviceAssociatedRequestTask extends TomTomBackEndTask {

    /**
     * Formatted with the session's muid and appended straight after the host, so the host has to
     * end with a path separator.
     */
    private static final String HTTP_PATH = "mobile/user/devices/%s";

    private static final HttpMethod HTTP_METHOD = GET;

    /**
     * These codes count as an answer rather than an error; a NOT_FOUND or GONE reply still yields
     * SUCCESS, carrying that code for the caller to interpret.
     */
    private static final Set<HttpStatusCode> EXPECTED_HTTP_RESPONSE_CODES = ImmutableSet.of(OK,
                                                                                            NO_CONTENT,
                                                                                            UNAUTHORIZED,
                                                                                            NOT_FOUND, GONE);

    private final BackEndSession mSession;

    /**
     * Built lazily by createHttpRequest, or injected by the package-private constructor so that a
     * test can supply a prepared request, which is then sent unchanged.
     */
    private HttpRequest mHttpRequest;

    IsUserDeviceAssociatedRequestTask(final AbstractHttpConnection abstractHttpConnection,
                                      final HttpRequest httpRequest,
                                      final BackEndSession session) {
        super(abstractHttpConnection, httpRequest);
        mHttpRequest = httpRequest;
        mSession = session;
    }

    public IsUserDeviceAssociatedRequestTask(@NonNull Context context,
                                             BackEndSession session) throws
                                                                     CertificateException {
        super(context);
        mSession = session;
    }

    public static TaskRequestResult execute(@NonNull Context context,
                                            BackEndSession session) {
        // MalformedURLException from building the URL is an IOException, so it lands in the first
        // catch; both failures give CONNECTION_FAILURE with a null code.
        try {
            return new IsUserDeviceAssociatedRequestTask(context, session).executeRequest();
        } catch (IOException e) {
            Logger.w(e, "Could not getServiceRightsObservable IsUserDeviceAssociatedRequest");
            return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
        } catch (CertificateException e) {
            Logger.w(e, "Could not getServiceRightsObservable IsUserDeviceAssociatedRequest");
            return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
        }
    }

    @VisibleForTesting
    TaskRequestResult executeRequest() throws MalformedURLException {
        // The inherited execute returns an absent Optional when no reply arrives, which is
        // reported as a connection failure rather than an invalid response.
        final Optional<HttpReply> optionalHttpReply = execute(createHttpRequest());
        if (optionalHttpReply.isPresent()) {
            return onHttpReply(optionalHttpReply.get());
        } else {
            return onConnectionFailed();
        }
    }

    private HttpRequest createHttpRequest() throws MalformedURLException {
        // Only the first call builds the request; later calls, or a task given a request through
        // its constructor, reuse the same object.
        if (mHttpRequest == null) {
            mHttpRequest = new HttpRequest();
            mHttpRequest.url = createUrl();
            mHttpRequest.method = HTTP_METHOD;
            mHttpRequest.session = of(mSession);
            mHttpRequest.timeoutMillis = getDefaultBackEndRequestTimeoutMillis();
            mHttpRequest.headers =  getUserAssociatedHeader();
        }
        return mHttpRequest;
    }

    @NonNull
    private Optional<HashMap<String, String>> getUserAssociatedHeader() {
        HashMap<String, String> headers = new HashMap<>(1);
        headers.put("Accept", "application/vnd.tomtom.mad+json;version=1.0");
        return Optional.of(headers);
    }

    private URL createUrl() throws MalformedURLException {
        // For host H and muid M the URL is H followed by mobile/user/devices/M, with no separator
        // inserted between them.
        return new URL(format("%s%s", mSession.getHost(), createFileString()));
    }

    protected String createFileString() {
        return String.format(HTTP_PATH, mSession.getMuid());
    }

    private TaskRequestResult onHttpReply(final HttpReply httpReply) {
        // Optional.of rejects null, so a reply without a response code would throw here instead of
        // producing a null code.
        final Optional<HttpStatusCode> httpStatusCode = of(httpReply.getResponseCode());
        if (responseIsValid(httpReply)) {
            // For example, a reply with UNAUTHORIZED gives SUCCESS plus UNAUTHORIZED, while
            // FORBIDDEN, which is not in the set, gives INVALID_HTTP_RESPONSE plus FORBIDDEN.
            return new TaskRequestResult(TaskRequestResultCode.SUCCESS, httpStatusCode.orNull());
        } else {
            return new TaskRequestResult(INVALID_HTTP_RESPONSE, httpStatusCode.orNull());
        }
    }

    private boolean responseIsValid(HttpReply reply) {
        return EXPECTED_HTTP_RESPONSE_CODES.contains(reply.getResponseCode());
    }

    private TaskRequestResult onConnectionFailed() {
        return new TaskRequestResult(CONNECTION_FAILURE, null);
    }
}
