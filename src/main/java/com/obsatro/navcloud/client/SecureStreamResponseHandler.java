/*
 * Decodes streaming responses that arrive as encrypted frames, building on the plain stream
 * handler. For frame content, decodeBody decodes an error-status body as one frame and lets the
 * response parser raise the server's error. A successful frame body goes to the inherited
 * asynchronous reader. A bare JSON reply is rejected as unexpected. The reader calls
 * getFragmentPreProcessor, which here runs each raw chunk through a frame stream decoder before
 * lines are split, and any frame decoding failure surfaces as an IOException.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.net.MediaType;
import com.google.common.primitives.Bytes;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.obsatro.navcloud.client.security.FrameCryptoSupport;
import com.obsatro.navcloud.client.security.FrameStreamDecoder;
import com.obsatro.navcloud.client.security.NavCloudFrameEncodingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;

public class SecureStreamResponseHandler extends StreamResponseHandler {

    private final FrameCryptoSupport.Factory decoderFactory;

    public SecureStreamResponseHandler(final FrameCryptoSupport.Factory decoderFactory,
                                       final Gson gson, final StreamCallback callback) {
        super(gson, callback);
        this.decoderFactory = Preconditions.checkNotNull(decoderFactory);
    }

    @Override
    protected ListenableFuture<ServerResponse> decodeBody(final InputStream body, final MediaType contentType)
            throws IOException {
        if (contentType.is(FrameResponseHandler.FRAME)) {
            try {
                // Success means 200 <= code < 300; a 401 or 503, for example, enters this error
                // branch.
                if (getResponseCode() < HttpURLConnection.HTTP_OK || getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    final ResponseParser parser = new ResponseParser(gson);
                    final byte[] rawFrameSequence = ByteStreams.toByteArray(body);

                    // The whole error body is read into memory and decoded as a single frame with
                    // a fresh decoder, separate from the streaming decoder.
                    final byte[] decoded = this.decoderFactory.createDecoder().decodeFrame(rawFrameSequence);
                    final ListenableFuture<ServerResponse> serverResponse = buildServerResponse(
                            decodeJsonBody(new ByteArrayInputStream(decoded), JSON));

                    /* This should throw a server error. */
                    try {
                        // The parser is expected to throw the server's own error. Failures of the
                        // future are replaced with the generic exception, and if parsing returns
                        // normally, the throw below still ends the call.
                        parser.getJsonResponse(serverResponse.get());
                    } catch (ExecutionException e) {
                        throw createGenericServerException();
                    } catch (InterruptedException e) {
                        throw createGenericServerException();
                    }
                    /* Just in case the server error response can't be parsed, have this as a fallback. */
                    throw createGenericServerException();
                }

                // On success the body stays encrypted here; decryption happens chunk by chunk in
                // the fragment preprocessor while the reader thread consumes it.
                return parseResponseBody(body);
            } catch (NavCloudFrameEncodingException e) {
                throw new IOException("Error decoding frame sequence", e);
            }
        }
        else if (contentType.is(JSON)) {
            // A framed stream must not answer with plain JSON, so whatever that JSON contains is
            // reported as unexpected, together with the response code.
            final ResponseParser parser = new ResponseParser(gson);

            try {
                final ListenableFuture<ServerResponse> serverResponse =
                        buildServerResponse(decodeJsonBody(body, contentType));
                /* This should throw a server error as the proper response for streaming should contain a Frame. */
                final String response = parser.getJsonResponse(serverResponse.get()).getAsString();
                final String message = "Unexpected JSON response to streaming request: ";
                throw new NavCloudCommunicationException(message + response, getResponseCode());
            } catch (Exception e) {
                // The deliberate exception above is rethrown unchanged; every other failure is
                // wrapped, with its cause attached.
                if (e instanceof NavCloudCommunicationException) {
                    throw (NavCloudCommunicationException) e;
                } else {
                    final NavCloudCommunicationException communicationException =
                            new NavCloudCommunicationException(
                                    "Failed to obtain streamed server response", getResponseCode());
                    communicationException.initCause(e);
                    throw communicationException;
                }
            }
        }

        // Other content types fall through to the base handling of plain text and unknown types.
        return super.decodeBody(body, contentType);
    }

    @Override
    FragmentPreprocessor getFragmentPreProcessor() {
        // The stream decoder is created once per reader and shared by every process call, so any
        // state it keeps between put calls lasts for the whole stream.
        final FrameStreamDecoder streamDecoder = new FrameStreamDecoder(decoderFactory.createDecoder());

        return new FragmentPreprocessor() {
            @Override
            public byte[] process(final byte[] data, final int length) throws IOException {
                try {
                    // Output of all frames that this chunk yields is joined in order; if put
                    // yields frames of 10 and 6 bytes, 16 bytes come back. If it yields none, the
                    // empty array is returned and the reader's buffer does not grow.
                    byte[] result = EMPTY_ARRAY;
                    for (final byte[] decoded : streamDecoder.put(data, 0, length)) {
                        if (result.length > 0) result = Bytes.concat(result, decoded);
                        else result = decoded;
                    }

                    return result;
                } catch (NavCloudFrameEncodingException e) {
                    throw new IOException("Error decoding frame sequence", e);
                }
            }
        };
    }
}
