/*
 * Fetches the service rights for the session's device from the back end. execute creates an
 * instance from a context, whose constructor may throw CertificateException. executeRequest then
 * builds a GET request from the session host, a fixed path and the muid, sends it and classifies
 * the reply. No reply is CONNECTION_FAILURE, a listed status is SUCCESS with body and server date,
 * and anything else is INVALID_HTTP_RESPONSE. A package-private constructor takes a ready
 * connection and request instead.
 */
package com.obsatro.mydrive.tomtomservices.tasks.request.be;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.obsatro.mydrive.connections.connection.AbstractHttpConnection;
import com.obsatro.mydrive.connections.connection.http.HttpMethod;
import com.obsatro.mydrive.connections.connection.http.HttpReply;
import com.obsatro.mydrive.connections.connection.http.HttpRequest;
import com.obsatro.mydrive.connections.connection.http.HttpSession;
import com.obsatro.mydrive.connections.connection.http.HttpStatusCode;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.Set;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Class used for execution of checking service rights.
 */
public class GetServiceRequestTask extends TomTomBackEndTask {

    public final static String HTTP_PATH = "mobile/servicerights/devices/";
    private final static HttpMethod HTTP_METHOD = HttpMethod.GET;
    /**
     * Unlike the shop tasks, this set also holds GONE, so a 410 reply counts as SUCCESS and its
     * status must be checked by the caller.
     */
    private static final Set<HttpStatusCode> EXPECTED_RESPONSE_CODES = ImmutableSet.of(
            HttpStatusCode.OK,
            HttpStatusCode.NOT_ACCEPTABLE,
            HttpStatusCode.UNAUTHORIZED,
            HttpStatusCode.BAD_REQUEST,
            HttpStatusCode.FORBIDDEN,
            HttpStatusCode.GONE);

    private final BackEndSession mSession;
    private HttpRequest mHttpRequest;

    /**
     * Because mHttpRequest is set here, createHttpRequest skips building, and executeRequest sends
     * exactly the request given without reading the session's host or muid.
     */
    GetServiceRequestTask(AbstractHttpConnection connection,
                          HttpRequest request,
                          BackEndSession backEndSession) {
        super(connection, request);
        mHttpRequest = request;
        mSession = backEndSession;
    }

    /**
     * Creates a GetServiceRequestTask.
     */
    private GetServiceRequestTask(Context context,
                                  BackEndSession session) throws CertificateException {
        super(context);
        mSession = session;
    }

    /**
     * Executes service request task
     * @param context
     * @param backEndSession
     * @return result of service request
     */
    public static TaskRequestResult execute(Context context, BackEndSession backEndSession) {
        try {
            return new GetServiceRequestTask(context, backEndSession).executeRequest();
        } catch (CertificateException exception) {
            // Raised by the base constructor; the task never gets to send, so the result carries
            // no status.
            Logger.e("Certificate not valid. connection will never be successful");
            return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
        } catch (MalformedURLException exception) {
            Logger.e("Url used by task not valid. connection will never be successful");
            return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
        }
    }

    TaskRequestResult executeRequest() throws MalformedURLException {
        final Optional<HttpReply> httpResponse = execute(createHttpRequest());
        return httpResponse.isPresent() ? onHttpReply(httpResponse.get()) : onConnectionFailed();
    }

    private TaskRequestResult onConnectionFailed() {
        return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
    }

    private TaskRequestResult onHttpReply(HttpReply httpReply) {
        final Optional<HttpStatusCode> statusCode = Optional.of(httpReply.getResponseCode());
        if (responseIsValid(httpReply)) {
            return new TaskRequestResult(
                    TaskRequestResultCode.SUCCESS,
                    statusCode.orNull(),
                    httpReply.getData().orNull(),
                    httpReply.getServerDate());
        }
        return new TaskRequestResult(TaskRequestResultCode.INVALID_HTTP_RESPONSE, statusCode.orNull());
    }

    private boolean responseIsValid(HttpReply httpReply) {
        return EXPECTED_RESPONSE_CODES.contains(httpReply.getResponseCode());
    }

    private HttpRequest createHttpRequest() throws MalformedURLException {
        // No headers are set here, only the URL, method, session and the base class default
        // timeout.
        if (mHttpRequest == null) {
            mHttpRequest = new HttpRequest();
            mHttpRequest.url = createUrl();
            mHttpRequest.method = HTTP_METHOD;
            mHttpRequest.session = Optional.<HttpSession> of(mSession);
            mHttpRequest.timeoutMillis = this.getDefaultBackEndRequestTimeoutMillis();
        }
        return mHttpRequest;
    }

    private URL createUrl() throws MalformedURLException {
        return new URL(String.format("%s%s%s", mSession.getHost(), HTTP_PATH, mSession.getMuid()));
    }
}
