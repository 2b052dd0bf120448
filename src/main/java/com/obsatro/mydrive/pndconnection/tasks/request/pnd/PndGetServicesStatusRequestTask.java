/*
 * Fetches the current services status with a GET to the services-status endpoint and parses the
 * reply body into a PndServicesStatus. The request is built lazily and cached, unless the test
 * constructor supplied one. The result starts as CONNECTION_FAILURE and each step overwrites it. A
 * non-200 status or a missing body gives INVALID_HTTP_RESPONSE, an unparseable body gives
 * PARSE_FAILURE, and a parsed body gives SUCCESS with the status attached.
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
import com.obsatro.mydrive.pndconnection.xml.pnd.PndParser;
import com.obsatro.mydrive.pndconnection.xml.pnd.servicesstatus.PndServicesStatus;

import java.net.MalformedURLException;

public class PndGetServicesStatusRequestTask extends PndTask {

    private final static String HTTP_PATH = "mpnd/servicesstatus";
    private final static HttpMethod HTTP_METHOD = HttpMethod.GET;
    private final static HttpStatusCode EXPECTED_HTTP_RESPONSECODE = HttpStatusCode.OK;

    private HttpRequest mHttpRequest;

    public PndGetServicesStatusRequestTask() {
    }

    PndGetServicesStatusRequestTask(AbstractHttpConnection httpConnection, HttpRequest httpRequest) {
        super(httpConnection);
        mHttpRequest = httpRequest;
    }

    /**
     * A malformed URL is reported as CONNECTION_FAILURE instead of being thrown to the caller.
     */
    public static PndGetServicesStatusResult execute() {
        try {
            return new PndGetServicesStatusRequestTask().executeRequest();
        } catch (MalformedURLException e) {
            return new PndGetServicesStatusResult(null, TaskRequestResultCode.CONNECTION_FAILURE, null);
        }
    }

    @VisibleForTesting
    PndGetServicesStatusResult executeRequest() throws MalformedURLException {
        // An absent reply means the connection failed.
        final Optional<HttpReply> reply = execute(createHttpRequest());
        if (reply.isPresent()) {
            return onHttpReply(reply.get());
        } else {
            return onConnectionFailed();
        }
    }

    /**
     * Uses PndTask's 10 second default timeout; createUrl also appends the api version query
     * parameter.
     */
    private HttpRequest createHttpRequest() throws MalformedURLException {
        if (mHttpRequest == null) {
            mHttpRequest = new HttpRequest();
            mHttpRequest.url = createUrl(createHttpFile());
            mHttpRequest.method = HTTP_METHOD;
            mHttpRequest.timeoutMillis = getDefaultPndRequestTimeoutMillis();
        }
        return mHttpRequest;
    }

    private HttpFile createHttpFile() {
        return new HttpFile(HTTP_PATH);
    }

    /**
     * Starts from the default CONNECTION_FAILURE result, and every reply path overwrites the code.
     * The HTTP status is attached last, so it is set even after a parse failure.
     */
    private PndGetServicesStatusResult onHttpReply(HttpReply reply) {
        PndGetServicesStatusResult result = new PndGetServicesStatusResult();
        if (isValidResponseCode(reply)) {
            Optional<String> data = reply.getData();
            if (data.isPresent()) {
                result = parseData(data.get());
            } else {
                // A 200 reply without a body is treated the same as a wrong status code.
                result.resultCode = TaskRequestResultCode.INVALID_HTTP_RESPONSE;
            }
        } else {
            result.resultCode = TaskRequestResultCode.INVALID_HTTP_RESPONSE;
        }
        result.httpStatusCode = Optional.of(reply.getResponseCode());
        return result;
    }

    private boolean isValidResponseCode(HttpReply reply) {
        return EXPECTED_HTTP_RESPONSECODE.equals(reply.getResponseCode());
    }

    private PndGetServicesStatusResult parseData(String data) {
        return createResultOfParsedData(parse(data));
    }

    private Optional<PndServicesStatus> parse(String data) {
        return new PndParser().parseServicesStatus(data);
    }

    /**
     * Example: a body the parser rejects yields an absent Optional, which gives PARSE_FAILURE with
     * servicesStatus left absent.
     */
    private PndGetServicesStatusResult createResultOfParsedData(Optional<PndServicesStatus> servicesStatus) {
        PndGetServicesStatusResult result = new PndGetServicesStatusResult();
        if (servicesStatus.isPresent()) {
            result.servicesStatus = servicesStatus;
            result.resultCode = TaskRequestResultCode.SUCCESS;
        } else {
            result = new PndGetServicesStatusResult();
            result.resultCode = TaskRequestResultCode.PARSE_FAILURE;
        }
        return result;
    }

    private PndGetServicesStatusResult onConnectionFailed() {
        PndGetServicesStatusResult result = new PndGetServicesStatusResult();
        result.resultCode = TaskRequestResultCode.CONNECTION_FAILURE;
        return result;
    }

    public static class PndGetServicesStatusResult extends TaskRequestResult {
        /**
         * Absent unless parsing succeeded. In results built by this task it is present only
         * together with SUCCESS.
         */
        public Optional<PndServicesStatus> servicesStatus = Optional.absent();

        /**
         * A null servicesStatus becomes an absent Optional.
         */
        public PndGetServicesStatusResult(PndServicesStatus servicesStatus,
                                          TaskRequestResultCode resultCode,
                                          HttpStatusCode httpStatus) {
            super(resultCode, httpStatus);
            this.servicesStatus = Optional.fromNullable(servicesStatus);
        }

        /**
         * Defaults to CONNECTION_FAILURE with no status and no HTTP code, so a result that is
         * never updated reads as a failure.
         */
        public PndGetServicesStatusResult() {
            this(null, TaskRequestResultCode.CONNECTION_FAILURE, null);

        }

    }
}
