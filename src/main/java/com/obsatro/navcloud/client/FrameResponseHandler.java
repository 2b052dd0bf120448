/*
 * Decodes server response bodies. Bodies of the frame media type pass through a frame decoder
 * before JSON parsing, and every other type is left to JsonResponseHandler. A frame body is read
 * fully into memory and decoded by a decoder created from the factory for each response. The
 * result is parsed as UTF-8 JSON and wrapped into a ServerResponse by the inherited
 * buildServerResponse. Frame decoding failures surface as IOException.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.google.common.net.MediaType;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obsatro.navcloud.client.security.FrameCryptoSupport;
import com.obsatro.navcloud.client.security.NavCloudFrameEncodingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Decoding support for HTTP responses containing NavCloud data frames.
 *
 * An "application/vnd.tomtom.navcloud" body is decoded to JSON and turned into a {@link ServerResponse};
 * other bodies are handled by {@link JsonResponseHandler}.
 */
@ParametersAreNonnullByDefault
public class FrameResponseHandler extends JsonResponseHandler {

    // Frame MIME type.
    public static final MediaType FRAME = MediaType.create("application", "vnd.tomtom.navcloud");

    private final FrameCryptoSupport.Factory decoderFactory;

    /**
     * Creates a response handler.
     *
     * @param decoderFactory A decoder factory.
     * @param gson           Object graph deserializer.
     */
    public FrameResponseHandler(final FrameCryptoSupport.Factory decoderFactory, final Gson gson) {
        super(gson);
        // A null factory fails here at construction instead of on the first frame response.
        this.decoderFactory = Preconditions.checkNotNull(decoderFactory);
    }

    @Override
    protected ListenableFuture<ServerResponse> decodeBody(final InputStream body, final MediaType mediaType) throws IOException {
        return mediaType.is(FRAME) ? decodeFrameBody(body) : super.decodeBody(body, mediaType);
    }

    private ListenableFuture<ServerResponse> decodeFrameBody(final InputStream body) throws IOException {
        final byte[] bytes = ByteStreams.toByteArray(body);
        try {
            final byte[] decodedBytes = decoderFactory.createDecoder().decodeFrame(bytes);
            final Closer closer = Closer.create();
            final JsonElement element;
            try {
                // The decoded bytes are always parsed as UTF-8 JSON, whatever charset the response
                // declared.
                element = super.decodeJsonBody(closer.register(new ByteArrayInputStream(decodedBytes)), MediaType.JSON_UTF_8);
            }
            finally {
                closer.close();
            }
            // Unlike the parent's JSON path, this result goes straight to buildServerResponse
            // without the 409 body check in validateBody.
            return buildServerResponse(element);
        }
        catch (final NavCloudFrameEncodingException ex) {
            // Wrapping the decoding error lets callers handle a single IOException type for both
            // read and decode failures.
            throw new IOException("Error decoding response from the server.", ex);
        }
    }

}
