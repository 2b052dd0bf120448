/*
 * Asks the back end to switch the mobile promotion on or off for the stored user and device. The
 * static execute builds a one-shot instance, whose constructor may fail on certificates and whose
 * URL building may fail as malformed; both become CONNECTION_FAILURE. executeRequest builds the
 * GET request once, sends it through the base task and maps the reply. No reply gives
 * CONNECTION_FAILURE, a status in the expected set gives SUCCESS with status, body and server
 * date, and any other status gives INVALID_HTTP_RESPONSE.
 */
package com.obsatro.mydrive.tomtomservices.tasks.request.be;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.obsatro.mydrive.connections.connection.http.HttpMethod;
import com.obsatro.mydrive.connections.connection.http.HttpReply;
import com.obsatro.mydrive.connections.connection.http.HttpRequest;
import com.obsatro.mydrive.connections.connection.http.HttpSession;
import com.obsatro.mydrive.connections.connection.http.HttpStatusCode;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.tomtomservices.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Set;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Class used for activating the mobile promotion
 */
public final class ActivateMobilePromotionRequestTask extends TomTomBackEndTask {

    private final static String HTTP_PATH = "shop/activateMobilePromotion";
    private final static HttpMethod HTTP_METHOD = HttpMethod.GET;
    /**
     * Error statuses such as 401 or 403 are listed here, so they still yield SUCCESS, and callers
     * must read the status code. A 500 is not listed and yields INVALID_HTTP_RESPONSE.
     */
    private static final Set<HttpStatusCode> EXPECTED_RESPONSE_CODES = ImmutableSet.of(
            HttpStatusCode.OK,
            HttpStatusCode.NOT_ACCEPTABLE,
            HttpStatusCode.UNAUTHORIZED,
            HttpStatusCode.BAD_REQUEST,
            HttpStatusCode.FORBIDDEN);

    private final BackEndSession mSession;
    private final boolean mActivate;
    /**
     * Built lazily by createHttpRequest and reused for the life of the instance.
     */
    private HttpRequest mHttpRequest;
    private final Context mContext;

    /**
     * Creates an ActivateMobilePromotionRequestTask.
     */
    private ActivateMobilePromotionRequestTask(Context context,
                                               BackEndSession session,
                                               boolean activate) throws CertificateException {
        super(context);
        mContext = context;
        mSession = session;
        mActivate = activate;
    }

    /**
     * Executes request for activating the mobile promotion
     * @param context
     * @param backEndSession
     * @param activate
     * @return result of request
     */
    public static TaskRequestResult execute(Context context, BackEndSession backEndSession, boolean activate) {
        try {
            return new ActivateMobilePromotionRequestTask(context, backEndSession, activate).executeRequest();
        } catch (CertificateException exception) {
            // Both failures hold for every attempt with this configuration, so no retry is made
            // and the result carries no HTTP status.
            Logger.e("Certificate not valid. connection will never be successful");
            return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
        } catch (MalformedURLException exception) {
            Logger.e("Url used by task not valid. connection will never be successful");
            return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
        }
    }

    private TaskRequestResult executeRequest() throws MalformedURLException {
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
        // Only the first call builds the request; a later call on the same instance returns the
        // same object with the same headers.
        if (mHttpRequest == null) {
            mHttpRequest = new HttpRequest();
            mHttpRequest.url = createUrl();
            mHttpRequest.method = HTTP_METHOD;
            mHttpRequest.session = Optional.<HttpSession> of(mSession);
            mHttpRequest.timeoutMillis = getDefaultBackEndRequestTimeoutMillis();
            mHttpRequest.headers = createHeaders();
        }
        return mHttpRequest;
    }

    private URL createUrl() throws MalformedURLException {
        return new URL(String.format("%s%s", mSession.getHome2Host(), HTTP_PATH));
    }

    private Optional<HashMap<String, String>> createHeaders() {
        final HashMap<String, String> headers = new HashMap<>();
        // A missing email or muid is sent as an empty header value, so the header is always
        // present.
        if (mSession.getUserEmail() != null) {
            headers.put("TT-Param-username", mSession.getUserEmail());
        } else {
            headers.put("TT-Param-username", "");
        }
        if (mSession.getMuid() != null) {
            headers.put("TT-Param-deviceserial", mSession.getMuid());
        } else {
            headers.put("TT-Param-deviceserial", "");
        }
        // Sent as the text "true" or "false".
        headers.put("TT-Param-activate", Boolean.toString(mActivate));
        // The bundle id comes from a string resource, which is why the context is kept.
        headers.put("TT-Param-bundleId", mContext.getString(R.string.app_param_bundle_id));
        headers.put("Accept-Encoding", "gzip");
        return Optional.of(headers);
    }
}
