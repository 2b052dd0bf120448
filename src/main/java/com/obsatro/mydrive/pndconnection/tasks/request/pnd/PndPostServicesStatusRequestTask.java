/*
 * Posts a services-status document, built from a device id and a live-services flag, to the
 * services-status endpoint and reports whether the server answered 200 OK. The request has an
 * atom+xml content type and PndTask's default timeout. It is built lazily and cached, so a request
 * injected through the test constructor is sent unchanged. The reply body is not read; only the
 * status code decides between SUCCESS and INVALID_HTTP_RESPONSE.
 */
package com.obsatro.mydrive.pndconnection.tasks.request.pnd;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.obsatro.mydrive.connections.connection.AbstractHttpConnection;
import com.obsatro.mydrive.connections.connection.http.HttpFile;
import com.obsatro.mydrive.connections.connection.http.HttpMethod;
import com.obsatro.mydrive.connections.connection.http.HttpReply;
import com.obsatro.mydrive.connections.connection.http.HttpRequest;
import com.obsatro.mydrive.connections.connection.http.HttpStatusCode;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.pndconnection.xml.pnd.servicesstatus.PndServicesStatus;

import java.net.MalformedURLException;
import java.text.ParseException;

public class PndPostServicesStatusRequestTask extends PndTask {

    private final static String HTTP_PATH = "mpnd/servicesstatus";
    private final static HttpMethod HTTP_METHOD = HttpMethod.POST;
    private final static HttpStatusCode EXPECTED_HTTP_RESPONSECODE = HttpStatusCode.OK;

    private HttpRequest mHttpRequest;
    private String mDeviceId;
    private boolean mLiveServicesEnabled;

    /**
     * A malformed URL is reported as CONNECTION_FAILURE. SleepingPromotionsTask passes its muid
     * here as the device id.
     */
    public static TaskRequestResult execute(String deviceId, boolean liveServicesEnabled) {
        try {
            return new PndPostServicesStatusRequestTask(deviceId, liveServicesEnabled).executeRequest();
        } catch (MalformedURLException e) {
            return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
        }
    }

    /**
     * Serialising the XML body can throw ParseException, which maps to PARSE_FAILURE with no HTTP
     * status.
     */
    @VisibleForTesting
    TaskRequestResult executeRequest() throws MalformedURLException {
        try {
            final Optional<HttpReply> reply = execute(createHttpRequest());
            if (reply.isPresent()) {
                return onHttpReply(reply.get());
            } else {
                return onConnectionFailed();
            }
        } catch (ParseException e) {
            return new TaskRequestResult(TaskRequestResultCode.PARSE_FAILURE, null);
        }
    }

    private HttpRequest createHttpRequest() throws MalformedURLException, ParseException {
        if (mHttpRequest == null) {
            mHttpRequest = new HttpRequest();
            mHttpRequest.url = createUrl(createHttpFile());
            mHttpRequest.method = HTTP_METHOD;
            mHttpRequest.contentType = Optional.of("Application/atom+xml");
            mHttpRequest.requestBody = Optional.of(createXml());
            mHttpRequest.timeoutMillis = getDefaultPndRequestTimeoutMillis();
        }
        return mHttpRequest;
    }

    /**
     * The boolean that SleepingPromotionsTask passes as the sleeping-promotions flag is written
     * here as the document's live-services flag.
     */
    private String createXml()
            throws ParseException {
        return new PndServicesStatus(mDeviceId, mLiveServicesEnabled).toXml();
    }

    private HttpFile createHttpFile() {
        return new HttpFile(HTTP_PATH);
    }

    /**
     * Implicitly runs PndTask's no-argument constructor, creating a connection from the static
     * configuration.
     */
    private PndPostServicesStatusRequestTask(String deviceId, boolean liveServicesEnabled) {
        mDeviceId = deviceId;
        mLiveServicesEnabled = liveServicesEnabled;
    }

    /**
     * Test constructor: the device id stays null and the flag stays false. This only matters when
     * the injected request is null and a body must be built.
     */
    PndPostServicesStatusRequestTask(AbstractHttpConnection httpConnection, HttpRequest httpRequest) {
        super(httpConnection);
        mHttpRequest = httpRequest;
    }

    /**
     * Any status other than 200, including other 2xx codes, gives INVALID_HTTP_RESPONSE, and the
     * received code is kept.
     */
    private TaskRequestResult onHttpReply(HttpReply reply) {
        if (isValidResponseCode(reply)) {
            return new TaskRequestResult(TaskRequestResultCode.SUCCESS, reply.getResponseCode());
        } else {
            return new TaskRequestResult(TaskRequestResultCode.INVALID_HTTP_RESPONSE, reply
                    .getResponseCode());
        }
    }

    private boolean isValidResponseCode(HttpReply reply) {
        return EXPECTED_HTTP_RESPONSECODE.equals(reply.getResponseCode());
    }

    private TaskRequestResult onConnectionFailed() {
        return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
    }

}
