package com.obsatro.mydrive.connections.network.errorhandling;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Exception describing a failed HTTP call or failed data parsing.
 */
public class RetrofitException extends RuntimeException {

    private static final long serialVersionUID = 5169721359L;

    private final String url;
    private final Response response;
    private final Kind kind;
    private final Retrofit retrofit;
    private final Integer httpCode;

    public static RetrofitException httpError(String url, Response response, Retrofit retrofit) {
        // The message is "<code> <reason>", e.g. "404 Not Found", which the constructor parses
        // back into httpCode 404.
        String message = response.code() + " " + response.message();
        return new RetrofitException(message, url, response, Kind.HTTP, null, retrofit);
    }

    public static RetrofitException networkError(IOException exception) {
        // Network and unexpected errors carry no url, response or Retrofit, so those getters
        // return null for them.
        return new RetrofitException(exception.getMessage(), null, null, Kind.NETWORK, exception, null);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, null, Kind.UNEXPECTED, exception, null);
    }

    private RetrofitException(String message, String url, Response response, Kind kind, Throwable exception, Retrofit retrofit) {
        super(message, exception);
        this.url = url;
        this.response = response;
        this.kind = kind;
        this.retrofit = retrofit;
        Integer code;
        // Only the first three characters are read: "503 Service Unavailable" gives 503. A null
        // message, a message shorter than three characters, or one starting with non-digits like
        // "timeout" gives -1.
        try {
            // The HTTP status code is the first three characters of the message, if present
            if (message != null && message.length() >= 3) {
                code = Integer.valueOf(message.substring(0, 3));
            } else {
                code = -1;
            }
        } catch (NumberFormatException ex) {
            code = -1;
        }
        httpCode = code;
    }

    /**
     * The request URL which produced the error.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Response object containing status code, headers, body, etc.
     */
    public Response getResponse() {
        return response;
    }

    /**
     * The event kind which triggered this error.
     */
    public Kind getKind() {
        return kind;
    }

    /**
     * The Retrofit this request was executed on
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    public <T> T getErrorBodyAs(Class<T> type) throws IOException {
        // Returns null when there is no response or error body, which is always the case for
        // NETWORK and UNEXPECTED errors.
        if (response == null || response.errorBody() == null) {
            return null;
        }
        // The converter comes from this call's Retrofit instance, so it decodes with the same
        // converters the service used. An OkHttp body can be consumed only once, so a second call
        // may not see the same content.
        Converter<ResponseBody, T> converter = retrofit.responseBodyConverter(type, new Annotation[0]);
        return converter.convert(response.errorBody());
    }

    public Integer getHttpCode() {
        return httpCode;
    }

    /**
     * Identifies the event kind which triggered a {@link RetrofitException}.
     */
    public enum Kind {
        /**
         * An {@link IOException} occurred while communicating to the server.
         */
        NETWORK,
        /**
         * An HTTP error status code was received from the server.
         */
        HTTP,
        /**
         * An internal error occurred while attempting to execute a request.
         */
        UNEXPECTED
    }
}
