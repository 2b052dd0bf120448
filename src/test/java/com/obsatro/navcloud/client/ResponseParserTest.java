/*
 * Feeds hand-built ServerResponse values to ResponseParser.getJsonResponse. A success code gets
 * back the very body object. Error codes raise NavCloudCommunicationException, or its subclass
 * NavCloudAuthorizationException for a 401 with an error code, carrying the HTTP code and the code
 * and text from the body's "error" object.
 */
package com.obsatro.navcloud.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;

/** How NavCloud error replies turn into exceptions. */
public class ResponseParserTest {

    private final ResponseParser parser = new ResponseParser(new Gson());

    /**
     * Builds a reply with no headers; a null json gives a null body.
     */
    private static ServerResponse reply(int code, String json) {
        return new ServerResponse(code, ImmutableMap.of(), json == null ? null : JsonParser.parseString(json));
    }

    /**
     * Returns the thrown exception. The AssertionError is thrown outside the try, so the catch
     * cannot swallow it.
     */
    private NavCloudCommunicationException failure(ServerResponse response) {
        try {
            parser.getJsonResponse(response);
        } catch (NavCloudCommunicationException e) {
            return e;
        }
        throw new AssertionError("no exception");
    }

    @Test
    public void successReturnsBody() {
        JsonElement body = JsonParser.parseString("{\"a\":1}");
        // Any code the parser treats as success, here 204, returns the same instance, not a copy;
        // assertSame checks this.
        assertSame(body, parser.getJsonResponse(new ServerResponse(204, ImmutableMap.of(), body)));
    }

    @Test
    public void unauthorizedWithCodeIsAnAuthorizationFailure() {
        // The exact class is compared, so this proves the subclass is chosen for a 401 that has an
        // error code.
        NavCloudCommunicationException e = failure(reply(401, "{\"error\":{\"code\":17,\"description\":\"expired\"}}"));
        assertEquals(NavCloudAuthorizationException.class, e.getClass());
        assertEquals(17, e.getErrorCode());
        assertEquals(401, e.getHttpResponseCode());
    }

    @Test
    public void errorCarriesDescriptionReasonAndCodes() {
        NavCloudCommunicationException e = failure(
                reply(400, "{\"error\":{\"code\":3,\"description\":\"Bad\"},\"reason\":\"Quota\"}"));
        assertEquals(NavCloudCommunicationException.class, e.getClass());
        // Worked example: description "Bad" and reason "Quota" give the message "Bad, Reason =
        // Quota".
        assertEquals("Bad, Reason = Quota", e.getMessage());
        assertEquals(3, e.getErrorCode());
        assertEquals(400, e.getHttpResponseCode());
    }

    @Test
    public void redirectsAndBodilessOrCodelessErrorsFail() {
        // A redirect counts as failure, and an error with no code still reports its HTTP status.
        assertEquals(302, failure(reply(302, "{\"error\":{\"description\":\"moved\"}}")).getHttpResponseCode());
        // A body that is an array, not an object, still fails with the HTTP code.
        assertEquals(401, failure(reply(401, "[1]")).getHttpResponseCode());
        try {
            parser.getJsonResponse(reply(500, null));
            fail();
        } catch (NavCloudCommunicationException e) {
            // With no body at all the exception carries -1, not the reply's 500.
            assertEquals(-1, e.getHttpResponseCode());
        }
    }
}
