/*
 * Sends a GET to the hello endpoint with a 4 second timeout, logs the reply body and parses it
 * into a PndHello. A 200 reply with a non-empty body is parsed and checked with isValid. That
 * gives SUCCESS, VALIDATION_FAILURE or PARSE_FAILURE, each with the HTTP status attached. The
 * request is built lazily and cached, and the test constructor can inject both the connection and
 * the request.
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
import com.obsatro.mydrive.pndconnection.xml.pnd.hello.PndHello;

import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

import com.obsatro.mydrive.commons.logging.DataDumper;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "PndHelloTask")
public class PndHelloRequestTask extends PndTask {

    private final static String HTTP_PATH = "sa/hello";
    private final static HttpMethod HTTP_METHOD = HttpMethod.GET;
    private final static HttpStatusCode EXPECTED_HTTP_RESPONSECODE = HttpStatusCode.OK;

    private HttpRequest mHttpRequest;

    /**
     * Relies on PndTask's no-argument constructor to create a connection from the static
     * configuration.
     */
    private PndHelloRequestTask() {
    }

    PndHelloRequestTask(AbstractHttpConnection httpConnection, HttpRequest httpRequest) {
        super(httpConnection);
        mHttpRequest = httpRequest;
    }

    /**
     * A malformed URL is logged as a warning and reported as CONNECTION_FAILURE.
     */
    public static PndHelloResult execute() {
        try {
            return new PndHelloRequestTask().executeRequest();
        } catch (MalformedURLException e) {
            Logger.w(e, "Could not create url");
            return new PndHelloResult(null, TaskRequestResultCode.CONNECTION_FAILURE, null);
        }
    }

    @VisibleForTesting
    PndHelloResult executeRequest() throws MalformedURLException {
        // An absent reply means the connection failed; it maps to CONNECTION_FAILURE with no
        // status.
        final Optional<HttpReply> reply = execute(createHttpRequest());
        if (reply.isPresent()) {
            return onHttpReply(reply.get());
        } else {
            return onConnectionFailed();
        }
    }

    private HttpRequest createHttpRequest() throws MalformedURLException {
        if (mHttpRequest == null) {
            mHttpRequest = new HttpRequest();
            mHttpRequest.url = createUrl(createHttpFile());
            mHttpRequest.method = HTTP_METHOD;
            // Shorter than PndTask's 10 second default: 4 s becomes 4000 ms.
            mHttpRequest.timeoutMillis = Optional.of((int) TimeUnit.SECONDS.toMillis(4));
        }
        return mHttpRequest;
    }

    private HttpFile createHttpFile() {
        return new HttpFile(HTTP_PATH);
    }

    private PndHelloResult onHttpReply(HttpReply reply) {
        if (isValidResponseCode(reply)) {
            Optional<String> data = reply.getData();
            // A 200 reply with a missing or empty body is a VALIDATION_FAILURE, not a parse
            // failure, and it carries no HTTP status.
            if (data.isPresent() && !data.get().isEmpty()) {
                return parseData(data.get(), reply);
            }
            return new PndHelloResult(null, TaskRequestResultCode.VALIDATION_FAILURE, null);

        }
        // Any status other than 200 gives INVALID_HTTP_RESPONSE. Unlike the parsed paths, this one
        // does not keep the received status code.
        return new PndHelloResult(null, TaskRequestResultCode.INVALID_HTTP_RESPONSE, null);
    }

    private boolean isValidResponseCode(HttpReply reply) {
        return EXPECTED_HTTP_RESPONSECODE.equals(reply.getResponseCode());
    }

    private PndHelloResult parseData(String data, HttpReply reply) {
        // The raw body is logged at debug level before parsing, so it is visible even when parsing
        // fails.
        log(data);
        return createResultOfParsedData(parse(data), reply);
    }

    private Optional<PndHello> parse(String data) {
        return new PndParser().parseHello(data);
    }

    private PndHelloResult createResultOfParsedData(final Optional<PndHello> pndHello,
                                                    final HttpReply reply) {
        HttpStatusCode httpStatusCode = reply.getResponseCode();
        if (pndHello.isPresent()) {
            // A parsed hello that fails isValid is still returned alongside VALIDATION_FAILURE, so
            // callers can inspect it.
            if (pndHello.get().isValid()) {
                return new PndHelloResult(pndHello.get(), TaskRequestResultCode.SUCCESS,
                        httpStatusCode);
            } else {
                return new PndHelloResult(pndHello.get(),
                        TaskRequestResultCode.VALIDATION_FAILURE, httpStatusCode);
            }
        } else {
            return new PndHelloResult(null, TaskRequestResultCode.PARSE_FAILURE, httpStatusCode);
        }
    }

    private void log(String data) {
        Logger.d("Received reply on hello pnd message");
        DataDumper.log(Logger.LogLevel.d, "Received reply on hello pnd message", data);
    }

    private PndHelloResult onConnectionFailed() {
        return new PndHelloResult(null, TaskRequestResultCode.CONNECTION_FAILURE, null);
    }

    public static class PndHelloResult extends TaskRequestResult {
        /**
         * Present only when a body was parsed: always with SUCCESS, and with VALIDATION_FAILURE
         * when isValid failed. It is absent in every other outcome.
         */
        public final Optional<PndHello> hello;

        public PndHelloResult(PndHello hello,
                              TaskRequestResultCode resultCode,
                              HttpStatusCode httpStatus) {
            super(resultCode, httpStatus);
            this.hello = Optional.fromNullable(hello);
        }
    }
}
