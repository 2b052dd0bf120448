/*
 * Carries the outcome of a task request: a result code, an optional HTTP status, optional body
 * data and an optional server date. The two-argument constructor leaves data absent and serverDate
 * null rather than absent, so callers must check it for null.
 */
package com.obsatro.mydrive.connections.tasks.request;

import com.google.common.base.Optional;
import com.obsatro.mydrive.connections.connection.http.HttpStatusCode;

import java.util.Date;

/**
 * Result of a task request.
 */
public class TaskRequestResult {

    public TaskRequestResultCode resultCode;
    public Optional<HttpStatusCode> httpStatusCode;
    private Optional<String> data;
    public final Optional<Date> serverDate;

    public TaskRequestResult(TaskRequestResultCode result,
            HttpStatusCode statusCode,
            String data,
            Optional<Date> serverDate) {
        this.resultCode = result;
        // fromNullable turns a null status into absent instead of throwing.
        this.httpStatusCode = Optional.fromNullable(statusCode);
        this.data = Optional.fromNullable(data);
        this.serverDate = serverDate;
    }

    public TaskRequestResult(TaskRequestResultCode result, HttpStatusCode statusCode) {
        this(result, statusCode, null, null);
    }

    public TaskRequestResultCode getResultCode() {
        return resultCode;
    }

    public Optional<HttpStatusCode> getHttpStatusCode() {
        return httpStatusCode;
    }

    public Optional<String> getData() {
        return data;
    }

    public void setData(Optional<String> data) {
        this.data = data;
    }

    public Optional<Date> getServerDate() {
        return serverDate;
    }
}
