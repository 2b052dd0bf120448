/*
 * Reads a long-lived streaming HTTP response as CRLF-terminated JSON lines and passes them to a
 * callback. decodeBody turns error statuses and text replies into exceptions, and lets unknown
 * types finish at once with null. For a successful JSON response it starts an AsyncReader on a new
 * thread and returns a future that completes when the stream ends or fails. The reader runs each
 * chunk through the overridable fragment preprocessor, appends it to a carry-over buffer and
 * splits off complete lines. Non-empty lines go to onJsonObject and empty lines to onHeartBeat.
 * The future also acts as the stop signal, since cancelling it ends the loops.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.google.common.net.MediaType;
import com.google.common.primitives.Bytes;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamResponseHandler extends JsonResponseHandler {

    /**
     * This is the number of bytes asked for per read; one line may span several reads, and one
     * read may hold several lines.
     */
    private static final int MAX_READ_SIZE = 1024;
    protected static final byte[] EMPTY_ARRAY = new byte[0];
    private static final Logger LOGGER = LoggerFactory.getLogger(StreamResponseHandler.class);
    /**
     * CR LF (13, 10) ends every line, including empty heartbeat lines.
     */
    private static final byte[] LINE_SEP = new byte[] { 13, 10 };
    private final StreamCallback callback;

    public StreamResponseHandler(final Gson gson, final StreamCallback callback) {
        super(gson);
        this.callback = Preconditions.checkNotNull(callback);
    }

    @Override
    protected ListenableFuture<ServerResponse> decodeBody(final InputStream body, final MediaType contentType)
            throws IOException {
        ListenableFuture<ServerResponse> result = null;

        if (contentType.is(JSON)) {
            // Any status outside 200 to 299 is treated as a failure to start the stream.
            if (getResponseCode() < HttpURLConnection.HTTP_OK || getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                final ResponseParser parser = new ResponseParser(gson);
                // The error body is read fully before parsing, because the stream is not consumed
                // further afterwards.
                final byte[] rawResponse = ByteStreams.toByteArray(body);
                final ListenableFuture<ServerResponse> serverResponse = buildServerResponse(
                        decodeJsonBody(new ByteArrayInputStream(rawResponse), JSON));

                try {
                    /* This should throw a server error. */
                    parser.getJsonResponse(serverResponse.get());
                } catch (ExecutionException e) {
                    throw createGenericServerException();
                } catch (InterruptedException e) {
                    throw createGenericServerException();
                }
                /* Just in case the server error response can't be parsed, have this as a fallback. */
                throw createGenericServerException();
            }

            // Returns at once; reading goes on in the background, and the future reports the end.
            return parseResponseBody(body);
        }
        else if (contentType.is(MediaType.PLAIN_TEXT_UTF_8.withoutParameters())) {
            final String message = "Unexpected text response to streaming request: ";
            throw new NavCloudCommunicationException(message + decodeTextBody(body).toString(), getResponseCode());
        }
        else {
            // An unknown type is not treated as an error: the caller gets a future that already
            // holds null, and no reader thread starts.
            LOGGER.warn("Unknown response type from server: {}", contentType);
            final SettableFuture<ServerResponse> emptyResult = SettableFuture.create();
            emptyResult.set(null);
            result = emptyResult;
        }

        return result;
    }

    FragmentPreprocessor getFragmentPreProcessor() {
        return new FragmentPreprocessor() {
            @Override
            public byte[] process(final byte[] data, final int length) {
                // Copies just the bytes read, since the data array is overwritten by the next
                // read.
                return Arrays.copyOfRange(data, 0, length);
            }
        };
    }

    NavCloudServerException createGenericServerException() {
        return new NavCloudServerException("Failed to initiate streaming connection", getResponseCode());
    }

    ListenableFuture<ServerResponse> parseResponseBody(InputStream body) throws IOException {
        final SettableFuture<ServerResponse> result = SettableFuture.create();

        // The thread is never joined; the returned future is the only handle for completion,
        // failure and cancellation.
        new Thread(new AsyncReader(body, result), "Async stream reader").start();

        return result;
    }

    public interface StreamCallback {
        void onJsonObject(final JsonObject jsonObject);
        void onHeartBeat(final Future<?> future);
    }

    interface FragmentPreprocessor {
        byte[] process(byte[] data, int length) throws IOException;
    }

    @ParametersAreNonnullByDefault
    class AsyncReader implements Runnable {

        private final InputStream inputStream;
        private final SettableFuture<?> controller;

        public AsyncReader(final InputStream inputStream,
                           final SettableFuture<?> controller) {
            this.inputStream = Preconditions.checkNotNull(inputStream);
            this.controller = Preconditions.checkNotNull(controller);
        }

        @Override
        public void run() {
            try {
                // data is reused for every read, while buffer holds the bytes that follow the last
                // separator found.
                byte[] data = new byte[MAX_READ_SIZE];
                byte[] buffer = EMPTY_ARRAY;

                final FragmentPreprocessor fragmentPreprocessor = getFragmentPreProcessor();

                while (!controller.isCancelled()) {
                    final int length = inputStream.read(data);
                    // End of stream completes the future normally with null.
                    if (length == -1) {
                        controller.set(null);
                        break;
                    }
                    final byte[] fragment = fragmentPreprocessor.process(data, length);
                    // New bytes are appended after any partial line left over from earlier reads.
                    if (buffer.length > 0) buffer = Bytes.concat(buffer, fragment);
                    else buffer = fragment;

                    buffer = processReceivedData(buffer);
                }

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Async reader finished. (Cancelled: {})", controller.isCancelled());
                }
            } catch (SocketTimeoutException e) {
                controller.setException(NavCloudCommunicationException.withCause(
                        new NavCloudConnectionTimeoutException(), e));
            } catch (IOException e) {
                controller.setException(NavCloudCommunicationException.withCause(
                        new NavCloudConnectionException("Error reading streaming response"), e));
            } catch (Throwable e) {
                LOGGER.debug("Streaming aborted due to exception", e);
                controller.setException(e);
            }
        }

        private byte[] processReceivedData(byte[] buffer) throws IOException {
            if (!controller.isCancelled()) {
                while (!controller.isCancelled()) {
                    // Example: with the bytes {"a":1} CR LF CR LF {"b in the buffer, the index is
                    // 7, so 7 bytes are decoded and 9 removed. The next index is 0, a heartbeat,
                    // so 2 are removed. The leftover {"b has no separator and is kept for the next
                    // read.
                    final int lineSeparatorIndex = Bytes.indexOf(buffer, LINE_SEP);

                    if (lineSeparatorIndex == -1) {
                        /* No full line read yet. */
                        break;
                    }
                    else if (lineSeparatorIndex > 0) {
                        final JsonElement jsonElement = decodeLine(buffer, 0, lineSeparatorIndex);
                        // JSON arrays and primitives on a line are skipped without notice.
                        if (jsonElement.isJsonObject()) {
                            callback.onJsonObject(jsonElement.getAsJsonObject());
                        }
                    } else {
                        /* Heartbeat */
                        callback.onHeartBeat(controller);
                    }

                    final int chunkSize = lineSeparatorIndex + LINE_SEP.length;
                    buffer = Arrays.copyOfRange(buffer, chunkSize, buffer.length);

                    // A callback can stop the stream by interrupting its own thread. The future is
                    // then cancelled without interruption, which ends this loop and the read loop.
                    if (Thread.currentThread().isInterrupted()) {
                        LOGGER.debug("Callback interrupted thread; will stop reading.");
                        controller.cancel(false);
                    }
                }
            }

            return buffer;
        }

        private JsonElement decodeLine(final byte[] chunk, final int offset, final int length) throws IOException {
            // Closer closes the stream on both the normal and the failing path, and rethrows the
            // original failure.
            final Closer closer = Closer.create();
            try {
                final ByteArrayInputStream in = closer.register(
                        new ByteArrayInputStream(chunk, offset, length));
                return decodeJsonBody(gson, in, MediaType.JSON_UTF_8);
            } catch (Throwable e) {
                throw closer.rethrow(e);
            } finally {
                closer.close();
            }
        }
    }
}
