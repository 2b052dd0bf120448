package com.obsatro.mydrive.connections.connection.http;

import com.google.common.base.Optional;

import java.net.URL;
import java.util.Map;

/**
 * An application-level HTTP request, filled in field by field by the tasks and run by an
 * AbstractHttpConnection.
 */
public class HttpRequest {
    public URL url;
    public HttpMethod method;
    public Optional<HttpSession> session = Optional.absent();
    public Optional<Integer> timeoutMillis = Optional.absent();
    public Optional<? extends Map<String, String>> headers = Optional.absent();
    public Optional<String> requestBody = Optional.absent();
    public Optional<String> contentType = Optional.absent();
}
