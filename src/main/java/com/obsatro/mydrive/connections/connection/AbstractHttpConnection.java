/*
 * Runs one HTTP exchange over a connection that a subclass opens, and turns the answer into an
 * HttpReply. execute checks the request and opens the connection. It then configures timeouts,
 * method, content type, session cookies and extra headers, and writes a body if one is given. Next
 * it reads the reply on a separate worker thread while the caller waits on a lock for at most the
 * request timeout. The worker fills a ReplyWrapper that both threads share, and the caller returns
 * whatever reply it holds when woken or timed out. Most failures are logged and become an absent
 * Optional rather than an exception.
 */
package com.obsatro.mydrive.connections.connection;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.obsatro.mydrive.connections.connection.http.HttpMethod;
import com.obsatro.mydrive.connections.connection.http.HttpReply;
import com.obsatro.mydrive.connections.connection.http.HttpRequest;
import com.obsatro.mydrive.connections.connection.http.HttpStatusCode;
import com.obsatro.mydrive.connections.util.Log;
import com.obsatro.mydrive.connections.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import static com.google.common.base.Preconditions.checkArgument;
import static java.lang.String.format;

@Log(tag = "AbstractHttpConnection")
public abstract class AbstractHttpConnection {

    /**
     * Caching and redirects are off for every connection, so a 3xx reply is handed back as it is
     * rather than followed.
     */
    private static final boolean HTTP_USE_CACHE = false;
    private static final boolean HTTP_FOLLOW_REDIRECTS = false;

    /**
     * 10 seconds, i.e. 10000 ms. It serves both as the connect timeout and as the caller's wait
     * for the reply thread when the request has no positive timeout.
     */
    private static final int DEFAULT_RESPONSE_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);

    public static final String HEADER_SET_COOKIE = "Set-Cookie";
    public static final String ENCODING_GZIP = "gzip";

    /**
     * Subclasses decide how the server is reached. Returning absent makes execute return absent
     * without configuring anything.
     */
    abstract protected Optional<HttpURLConnection> openConnection(URL urlArg);

    /**
     * A null request, url or method throws IllegalArgumentException from checkArgument. The result
     * is absent when no connection opens, when the body cannot be written, or when the reply
     * thread fails or runs out of time.
     */
    public Optional<HttpReply> execute(HttpRequest request) {

        checkArgument(request != null, "Request may not be null");
        checkArgument(request.url != null, "request url may not be null");
        checkArgument(request.method != null, "request method may not be null");

        Optional<HttpURLConnection> connection = createConnection(request);
        if (connection.isPresent()) {
            // Without a body the reply is read at once. With one, the reply is read only after the
            // bytes were written successfully.
            if (!request.requestBody.isPresent()) {
                return createHttpReply(connection.get(), getTimeoutMillis(request));
            } else if (writeBody(connection.get(), request.requestBody.get())) {
                return createHttpReply(connection.get(), getTimeoutMillis(request));
            }
        }
        return Optional.absent();
    }

    private static boolean writeBody(HttpURLConnection connection, String requestBody) {
        // Content-Length is taken from the encoded bytes, not the characters, so a character that
        // encodes to several bytes counts several times.
        byte[] bytes = requestBody.getBytes();
        setWriteBodyHeaders(connection, bytes.length);
        return writeBodyData(connection, requestBody, bytes);
    }

    /**
     * An IOException while getting or writing the output stream is logged together with the body
     * text and reported as false, which makes execute give up.
     */
    private static boolean writeBodyData(HttpURLConnection connection, String requestBody, byte[] bytes) {
        try {
            connection.getOutputStream().write(bytes);
        }
        catch (IOException e) {
            Logger.w(e, "Failed to write data: \r\n%s\r\n", requestBody);
            return false;
        }

        return true;
    }

    private static void setWriteBodyHeaders(HttpURLConnection connection, int length) {
        connection.setRequestProperty("charset", "utf-8");
        // Formatting with Locale.ENGLISH keeps the digits ASCII whatever the default locale is; 12
        // bytes gives "12".
        connection.setRequestProperty("Content-Length", format(Locale.ENGLISH, "%d", length));
    }

    /**
     * The lock is held before the worker starts, and the worker must take the same lock to notify.
     * Its notifyAll can therefore only run once wait has released the lock, so a reply that
     * arrives very fast is not missed. The caller then sleeps at most timeoutMillis.
     */
    private static Optional<HttpReply> createHttpReply(HttpURLConnection connection, int timeoutMillis) {
        ReplyWrapper wrapper = new ReplyWrapper();
        final Object lock = new Object();
        synchronized (lock) {
            Thread thread = new Thread(createReplyTask(connection, wrapper, lock),
                    "AbstractHttpConnectionRequestExecutor");
            thread.start();
            try {
                lock.wait(timeoutMillis);
            }
            catch (InterruptedException e) {
                thread.interrupt();
            }
            // isTimeout is still true whenever createReply did not return normally, either because
            // time ran out or because it threw. In both cases the worker is interrupted.
            if (wrapper.isTimeout) {
                thread.interrupt();
            }
        }
        // After a timeout this is normally still the initial absent value, because the worker
        // stores the reply only once createReply has returned.
        return wrapper.reply;
    }

    private static Runnable createReplyTask(HttpURLConnection connection, ReplyWrapper wrapper, Object lock) {

        // The flag is set before the blocking work and cleared only after a reply is stored. Its
        // value therefore tells the waiting caller whether the reply was completed.
        return () -> {
            try {
                wrapper.isTimeout = true;
                wrapper.reply = Optional.of(createReply(connection));
                wrapper.isTimeout = false;
            }
            catch (IOException e) {
                Logger.w(e, "Could not create httpReply");
                wrapper.reply = Optional.absent();
            }
            catch (NullPointerException e) {
                Logger.e(e, "NullPointerException creating httpReply");
                wrapper.reply = Optional.absent();
            }

            // Notifying under the caller's lock wakes it early instead of letting it sleep out the
            // whole timeout.
            synchronized (lock) {
                lock.notifyAll();
            }
        };
    }

    /**
     * getResponseCode sends the request if needed, and an IOException from it goes to the worker's
     * catch. A failure while reading the body only leaves the data null, and the reply is still
     * built with status, encoding, date and cookies.
     */
    private static HttpReply createReply(HttpURLConnection connection) throws IOException {

        // TO-DO: This could cause a block.
        // Especially on a strange response packet.
        HttpReply reply = new HttpReply(connection.getResponseCode(),
                connection.getContentEncoding(),
                getDateFromString(connection.getHeaderField("Date")));
        reply.setData(connection.getContentLength(), readReplyData(connection));
        reply.setCookies(readCookies(connection));

        Logger.v("HttpReply: %s", reply.toString());

        return reply;
    }

    /**
     * Each Set-Cookie value is parsed on its own, and one that HttpCookie.parse rejects is logged
     * and skipped so the others still come through. When there is no such header the list is
     * empty, never null.
     */
    private static List<HttpCookie> readCookies(HttpURLConnection connection) {

        List<HttpCookie> cookies = Lists.newArrayList();
        Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers.containsKey(HEADER_SET_COOKIE)) {
            for (String header : headers.get(HEADER_SET_COOKIE)) {
                try {
                    cookies.addAll(HttpCookie.parse(header));
                }
                catch (IllegalArgumentException e) {
                    Logger.w(e, "Failed to parse cookie header: \r\n%s\r\n", header);
                }
            }
        }

        return cookies;
    }

    /**
     * Returns null when reading throws IOException, so callers of setData must accept null data.
     */
    private static String readReplyData(HttpURLConnection connection) {

        String replyData = null;
        try {
            replyData = readData(connection);
        }
        catch (IOException e) {
            Logger.w(e, "Could not read http reply");
        }

        return replyData;
    }

    private static String readData(HttpURLConnection connection) throws IOException {
        StringBuilder stringBuilder;
        // A Content-Length of 0 yields "" without touching the stream. A positive length only
        // sizes the builder; an unknown length (-1) is read with a default-sized builder.
        int contentLength = connection.getContentLength();
        if (contentLength != 0) {
            stringBuilder = contentLength > 0 ? new StringBuilder(contentLength) : new StringBuilder();
            readToStringBuilder(createBufferedReader(connection), stringBuilder);
        }
        else {
            return "";
        }
        return stringBuilder.toString();
    }

    private static void readToStringBuilder(BufferedReader reader, StringBuilder stringBuilder) throws IOException {
        int c;
        // Characters are copied as they are, so line terminators are kept. For example,
        // "a\nb" stays "a\nb".
        while ((c = reader.read()) != -1) {
            stringBuilder.append((char) c);
        }
    }

    /**
     * Statuses below BAD_REQUEST read the normal stream, unwrapped from gzip only when
     * Content-Encoding is exactly "gzip". Other statuses read the error stream with no gzip
     * handling. Bytes are decoded with the platform default charset. A null error stream makes the
     * InputStreamReader constructor throw NullPointerException, which the reply task catches.
     */
    private static BufferedReader createBufferedReader(HttpURLConnection connection) throws IOException {

        if (connection.getResponseCode() < HttpStatusCode.BAD_REQUEST.getRequestStatus()) {
            InputStream inputStream = connection.getInputStream();
            if (connection.getContentEncoding() != null &&
                    connection.getContentEncoding().equals(ENCODING_GZIP)) {
                inputStream = new GZIPInputStream(inputStream);
            }

            return new BufferedReader(new InputStreamReader(inputStream));
        } else {
            return new BufferedReader(new InputStreamReader((connection.getErrorStream())));
        }
    }

    /**
     * Configuration runs only on a present connection. The connection is returned even if
     * configuring it failed part way.
     */
    private Optional<HttpURLConnection> createConnection(HttpRequest request) {
        Optional<HttpURLConnection> connection = openConnection(request.url);
        if (connection.isPresent()) {
            configureConnection(connection.get(), request);
        }
        return connection;
    }

    /**
     * The request's own headers are applied last, so one named like Content-Type replaces the
     * value set before it. If setRequestMethod throws ProtocolException, the cookie and header
     * steps after it are skipped, but execute still uses the connection.
     */
    private static void configureConnection(HttpURLConnection connection, HttpRequest request) {
        try {
            // Only the connect timeout is set on the connection. Reading is bounded by the
            // caller's wait in createHttpReply, which uses the same value.
            connection.setConnectTimeout(getTimeoutMillis(request));

            connection.setDoOutput(determineOutputByMethod(request.method));
            connection.setDoInput(true);
            connection.setUseCaches(HTTP_USE_CACHE);

            setContentType(connection, request);

            connection.setRequestMethod(request.method.name());
            connection.setInstanceFollowRedirects(HTTP_FOLLOW_REDIRECTS);
            if (sessionHasCookies(request)) {
                connection.addRequestProperty("Cookie", createCookieHeaderValue(request));
            }

            if (request.headers.isPresent()) {
                for (Map.Entry<String, String> header : request.headers.get().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        catch (ProtocolException e) {
            Logger.w(e, "Could not open %s request connection", "GET");
        }
    }

    /**
     * An absent, 0 or -5 timeout gives 10000; 2500 gives 2500.
     */
    private static int getTimeoutMillis(HttpRequest request) {
        if (request.timeoutMillis.isPresent() && request.timeoutMillis.get() > 0) {
            return request.timeoutMillis.get();
        }
        return DEFAULT_RESPONSE_TIMEOUT;
    }

    /**
     * Only a POST with a body gets a Content-Type from here, falling back to
     * "Application/atom+xml" when the request names none.
     */
    private static void setContentType(HttpURLConnection connection, HttpRequest request) {
        if (request.method == HttpMethod.POST && request.requestBody.isPresent()) {
            if (request.contentType.isPresent()) {
                connection.setRequestProperty("Content-Type", request.contentType.get());
            }
            else {
                connection.setRequestProperty("Content-Type", "Application/atom+xml");
            }
        }
    }

    /**
     * Joins the session cookies' string forms with "; " between them and none after the last. With
     * three cookies, i runs 1, 2, 3, and a separator follows only the first two.
     */
    private static String createCookieHeaderValue(HttpRequest request) {
        StringBuilder stringBuilder = new StringBuilder(64);
        int i = 1;
        for (HttpCookie cookie : request.session.get().getCookies()) {
            stringBuilder.append(cookie);
            if (i < request.session.get().getCookies().size()) {
                stringBuilder.append("; ");
            }
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * Guards createCookieHeaderValue, which assumes a present session with a non-empty cookie
     * list.
     */
    private static boolean sessionHasCookies(HttpRequest request) {
        return request.session.isPresent() &&
                request.session.get().getCookies() != null &&
                !request.session.get().getCookies().isEmpty();
    }

    /**
     * Output is enabled for POST only; every other HttpMethod gets false.
     */
    private static boolean determineOutputByMethod(HttpMethod method) {
        switch (method) {
            case POST:
                return true;
            default:
                return false;
        }
    }

    /**
     * Parses the HTTP Date header pattern in English. A new SimpleDateFormat per call means
     * concurrent callers share no formatter state. A null or unparsable string gives absent, and a
     * parse failure is also logged.
     */
    public static Optional<Date> getDateFromString(String dateString) {
        Optional<Date> date = Optional.absent();
        if (dateString != null) {
            try {
                date = Optional.of(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(dateString));
            }
            catch (ParseException e) {
                Logger.w(e, "Failed to parse date string: \r\n%s\r\n", dateString);
            }
        }
        return date;
    }

    /**
     * The holder shared by the caller and the worker thread. reply starts absent, so the caller
     * returns absent unless the worker stored a reply.
     */
    private static class ReplyWrapper {

        public Optional<HttpReply> reply = Optional.absent();
        public boolean isTimeout = false;
    }
}
