package com.obsatro.navcloud.client;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.google.common.net.MediaType;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decoding support for HTTP responses with JSON and plain text bodies.
 *
 * <p>A JsonResponseHandler decodes a received "application/json" or "text/plain" MIME body
 * and creates a matching {@link ServerResponse} instance.</p>
 */
@ParametersAreNonnullByDefault
public class JsonResponseHandler extends ResponseHandler<ServerResponse> {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonResponseHandler.class);

    /**
     * Declared without parameters, so is() also matches application/json that carries a charset.
     */
    protected static final MediaType JSON = MediaType.create("application", "json");

    protected final Gson gson;

    /**
     * Creates a response handler.
     *
     * @param gson Object graph deserializer.
     */
    public JsonResponseHandler(final Gson gson) {
        this.gson = Preconditions.checkNotNull(gson);
    }

    protected ListenableFuture<ServerResponse> buildServerResponse(@Nullable final JsonElement obj)
    {
        final ImmutableMap<String, List<String>> headers = getHeaders();

        // Must run after the response headers are available; otherwise this throws
        // IllegalStateException.
        Preconditions.checkState(headers != null);
        return Futures.<ServerResponse> immediateFuture(new ServerResponse(getResponseCode(), headers, obj));
    }

    // Checks the state of the body received from the server, and takes appropriate actions:
    // 409 response with InvalidPrivacyConsent error code -> throw a NavCloudPrivacyConsentException
    // 409 response without above error code -> throw a NavCloudCommunicationException
    // Any other body doesn't generate an exception
    private void validateBody(final JsonElement obj) throws NavCloudCommunicationException
    {
        // Only 409 is checked here; other status codes reach the caller inside the response.
        if (getResponseCode() == HttpURLConnection.HTTP_CONFLICT)
        {
            final int errorCode = getErrorCode(obj);
            // Any code that does not map to InvalidPrivacyConsent gives the generic conflict
            // exception. This includes -1, used when the body has no error.code.
            if (ServerErrorCode.ERRORS.get(errorCode) == ServerErrorCode.InvalidPrivacyConsent)
            {
                throw new NavCloudPrivacyConsentException();
            }

            throw new NavCloudCommunicationException("Unexpected conflict", errorCode, HttpURLConnection.HTTP_CONFLICT);
        }
    }

    /**
     * Decodes a potential JSON or text body into a server response.
     * <p>When {@code contentType} is an unknown MIME type, the response carries no body.</p>
     *
     * @param body        Potential String body content.
     * @param contentType Actual response body media type.
     * @return The server response with the body, if applicable.
     * @throws IOException Error handling the body.
     */
    @Override
    protected ListenableFuture<ServerResponse> decodeBody(final InputStream body, final MediaType contentType) throws IOException {
        final JsonElement obj;

        if (contentType.is(JSON)) {
            obj = decodeJsonBody(body, contentType);
        }
        else if (contentType.is(MediaType.PLAIN_TEXT_UTF_8.withoutParameters())) {
            obj = decodeTextBody(body);
        }
        else {
            LOGGER.warn("Unknown response type from server: {}", contentType);
            // A null body skips validation, so a 409 with an unknown content type is not raised
            // here.
            obj = null;
        }
        if (obj != null) {
            validateBody(obj);
        }
        return buildServerResponse(obj);
    }

    protected JsonElement decodeJsonBody(final InputStream body, final MediaType contentType) throws IOException {
        return decodeJsonBody(this.gson, body, contentType);
    }

    static JsonElement decodeJsonBody(final Gson jsonSerializer, final InputStream body, final MediaType contentType) throws IOException {
        final Closer closer = Closer.create();
        try {
            // Uses the charset from the content type, or UTF-8 when none is given.
            final Charset charset = contentType.charset().or(Charsets.UTF_8);
            final Reader streamReader = closer.register(new InputStreamReader(body, charset));
            // The closer closes both readers, which also closes the body stream.
            return jsonSerializer.fromJson(closer.register(new JsonReader(streamReader)), JsonElement.class);
        }
        finally {
            closer.close();
        }
    }

    protected static JsonObject decodeTextBody(final InputStream body) throws IOException {
        final String text = new String(ByteStreams.toByteArray(body), Charsets.UTF_8);
        final JsonObject obj = new JsonObject();
        // Plain text is wrapped as {"text_plain_result": text}, so callers always get a JSON
        // object.
        obj.addProperty("text_plain_result", text);
        return obj;
    }

    /**
     * Follows the keys one level per key and returns null when a step is not an object or a key is
     * missing. The last key may hold any element type. At least one key is required.
     */
    private static @Nullable JsonElement getPath(final JsonElement from, final Iterator<String> collections) {

        Preconditions.checkArgument(collections.hasNext());

        if (!from.isJsonObject())
            return null;

        final JsonElement child = from.getAsJsonObject().get(collections.next());

        if (!collections.hasNext())
            return child;

        if (child == null || !child.isJsonObject()) {
            return null;
        }
        return getPath(child.getAsJsonObject(), collections);
    }

    private static int getErrorCode(@Nullable final JsonElement obj) {

        if (obj != null) {
            final JsonElement codeElement = getPath(obj, ImmutableList.<String> of("error", "code").iterator());

            if (codeElement != null && codeElement.isJsonPrimitive()) {
                // A primitive that is not numeric, such as a boolean or a non-numeric string,
                // makes this throw.
                return codeElement.getAsInt();
            }
        }

        // -1 means no error code was found.
        return -1;
    }
}
