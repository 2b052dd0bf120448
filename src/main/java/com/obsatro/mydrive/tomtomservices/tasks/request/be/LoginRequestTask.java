/*
 * Logs the user in by POSTing the credentials as a form-encoded body to the back end's login path,
 * and on an accepted reply stores the returned cookies in the shared BackEndSession. The static
 * execute creates the task from a Context and credentials. executeRequest builds the request once
 * and sends it through the inherited execute, and onHttpReply maps the reply to a
 * TaskRequestResult. A reply counts only when its code is CREATED or FORBIDDEN and it carries
 * cookies. A missing reply, a bad certificate or a malformed URL becomes CONNECTION_FAILURE with
 * no status code.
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
import com.obsatro.mydrive.tomtomservices.datamodel.UserCredentials;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.Set;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

import static com.google.common.base.Optional.of;
import static com.obsatro.mydrive.connections.connection.http.HttpMethod.POST;
import static com.obsatro.mydrive.connections.connection.http.HttpStatusCode.CREATED;
import static com.obsatro.mydrive.connections.connection.http.HttpStatusCode.FORBIDDEN;
import static com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode.INVALID_HTTP_RESPONSE;
import static java.lang.String.format;

@Log(tag = "LoginRequestTask")
public class LoginRequestTask extends TomTomBackEndTask {

    private static final HttpMethod HTTP_METHOD = POST;

    /**
     * Appended to the session host with no separator, so the host has to end with one.
     */
    public static String HTTP_PATH = "mobile/auth/login";

    /**
     * Either code is accepted, but only together with a non-empty cookie set, as checked in
     * responseIsValid.
     */
    private static final Set<HttpStatusCode> EXPECTED_RESPONSE_CODES = ImmutableSet
                                                                               .of(CREATED,
                                                                                   FORBIDDEN);

    private final BackEndSession mSession;

    private HttpRequest mHttpRequest;

    /**
     * Source of the form-encoded body; it is null for a task built by the package-private
     * constructor.
     */
    private final UserCredentials mCredentials;

    /**
     * The injected request is sent as is, so createHttpRequest never builds one and the null
     * credentials are never read.
     */
    LoginRequestTask(@NonNull final AbstractHttpConnection httpConnection,
                     @NonNull final HttpRequest httpRequest,
                     @NonNull final BackEndSession session) {
        super(httpConnection, httpRequest);
        mHttpRequest = httpRequest;
        mSession = session;
        mCredentials = null;
    }

    /**
     * Private, so code outside the class creates these tasks only through the static execute.
     */
    private LoginRequestTask(@NonNull Context context,
                             final BackEndSession session,
                             @NonNull final UserCredentials credentials) throws
                                                                         CertificateException {
        super(context);
        mSession = session;
        mCredentials = credentials;
    }

    public static TaskRequestResult execute(@NonNull final Context context,
                                            @NonNull final BackEndSession session,
                                            @NonNull final UserCredentials credentials) {
        try {
            // CertificateException comes from loading the certificate in the constructor chain,
            // and MalformedURLException from building the URL; both are logged and mapped to
            // CONNECTION_FAILURE with a null code.
            return new LoginRequestTask(context, session, credentials).executeRequest();
        } catch (CertificateException certEx) {
            Logger.e("Certificate not valid. connection will never be successful");
            return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
        } catch (MalformedURLException e) {
            Logger.e("Url used by task not valid. connection will never be successful");
            Logger.e(e.toString());
            return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
        }
    }

    @VisibleForTesting
    TaskRequestResult executeRequest() throws MalformedURLException {
        // An absent reply means no response was received, and it is mapped to CONNECTION_FAILURE.
        final Optional<HttpReply> optionalHttpReply = this.execute(createHttpRequest());

        if (optionalHttpReply.isPresent()) {
            return onHttpReply(optionalHttpReply.get());
        } else {
            return onConnectionFailed();
        }
    }

    private TaskRequestResult onConnectionFailed() {
        return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
    }

    private TaskRequestResult onHttpReply(final HttpReply httpReply) {
        final Optional<HttpStatusCode> httpStatusCode = of(httpReply.getResponseCode());
        if (responseIsValid(httpReply)) {
            // Cookies are written into the session before SUCCESS is returned, so the session
            // already holds them when the caller sees the result; a FORBIDDEN reply with cookies
            // also ends here with SUCCESS and the FORBIDDEN code.
            if (!httpReply.getCookies().isEmpty()) {
                mSession.setCookies(httpReply.getCookies());
                return new TaskRequestResult(TaskRequestResultCode.SUCCESS,
                                             httpStatusCode.orNull());
            } else {
                return new TaskRequestResult(TaskRequestResultCode.VALIDATION_FAILURE,
                                             httpStatusCode.orNull());
            }
        } else {
            // For example, CREATED with no cookies, or any code outside the set, gives
            // INVALID_HTTP_RESPONSE together with that code.
            return new TaskRequestResult(INVALID_HTTP_RESPONSE, httpStatusCode.orNull());
        }
    }

    private boolean responseIsValid(HttpReply reply) {
        return EXPECTED_RESPONSE_CODES.contains(reply.getResponseCode()) &&
                !reply.getCookies().isEmpty();
    }

    private HttpRequest createHttpRequest() throws MalformedURLException {
        // Built only once, and later calls reuse it; the body is the credentials in URL-encoded
        // form to match the content type, and the timeout is the base-class default.
        if (mHttpRequest == null) {
            mHttpRequest = new HttpRequest();
            mHttpRequest.url = createUrl();
            mHttpRequest.method = HTTP_METHOD;
            mHttpRequest.session = of(mSession);
            mHttpRequest.contentType = of("application/x-www-form-urlencoded");
            mHttpRequest.requestBody = of(mCredentials.getUrlEncodedRequestString());
            mHttpRequest.timeoutMillis = getDefaultBackEndRequestTimeoutMillis();
        }
        return mHttpRequest;
    }

    private URL createUrl() throws MalformedURLException {
        return new URL(format("%s%s", mSession.getHost(), HTTP_PATH));
    }
}
