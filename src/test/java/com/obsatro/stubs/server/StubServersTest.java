package com.obsatro.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;

/** Drives each stand-in server family over HTTP: two inputs must give two computed answers. */
public class StubServersTest {
    private static final MediaType JSON = MediaType.get("application/json");
    private final OkHttpClient http = new OkHttpClient();
    private final Map<String, String> urls = StubServers.start();

    private String call(String method, String url, String body, String... headers) throws Exception {
        Request.Builder request = new Request.Builder().url(url)
                .method(method, body == null ? null : RequestBody.create(body, JSON));
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        try (Response response = http.newCall(request.build()).execute()) {
            return response.code() + " " + response.body().string();
        }
    }

    private String call(String method, String url) throws Exception {
        return call(method, url, null);
    }

    private static JsonObject json(String reply) {
        return JsonParser.parseString(reply.substring(4)).getAsJsonObject();
    }

    /** Creates an account on the services stand-in and signs in on the login stand-in. */
    private String signIn(String email, String password) throws Exception {
        call("POST", urls.get("services") + "mobile/user/account?systemID=MDA_ANDROID",
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        String reply = call("POST", urls.get("login") + "v2/oauth2/access_token",
                "grant_type=password&username=" + email + "&password=" + password, "Authorization", "Basic eDp5");
        return reply.startsWith("200") ? json(reply).get("access_token").getAsString() : null;
    }

    @Test
    public void accountsSignInAndServiceRights() throws Exception {
        String token = signIn("ann@example.org", "secret1");
        assertTrue(call("POST", urls.get("services") + "mobile/user/account?systemID=MDA_ANDROID",
                "{\"email\":\"ann@example.org\",\"password\":\"x\"}").contains("UserNameAlreadyExistsException"));
        assertEquals(null, signIn("ann@example.org", "wrong"));
        String id = json(call("GET", urls.get("login") + "v2/oauth2/tokeninfo?access_token=" + token)).get("ID").getAsString();
        assertNotEquals(id, json(call("GET", urls.get("login") + "v2/oauth2/tokeninfo?access_token="
                + signIn("bob@example.org", "secret2"))).get("ID").getAsString());
        String eu = call("GET", urls.get("services") + "mobile/servicerights/devices/4JK00A1234567", null, "access_token", token);
        String na = call("GET", urls.get("services") + "mobile/servicerights/devices/4JK00B7654321", null, "access_token", token);
        assertTrue(eu.startsWith("200") && eu.contains("region=\"EU\"") && na.contains("region=\"NA\""));
        assertTrue(call("GET", urls.get("services") + "mobile/servicerights/devices/4JK00A1234567", null).startsWith("401"));
    }

    @Test
    public void navCloudSessionsShareFavouritesThroughTheChangeFeed() throws Exception {
        String token = signIn("cloud@example.org", "pw");
        String base = urls.get("navcloud") + "v1/";
        String tag = json(call("GET", base + "agreement/en_GB")).get("tag").getAsString();
        assertNotEquals(tag, json(call("GET", base + "agreement/de_DE")).get("tag").getAsString());
        String session = "{\"oauth\":{\"token\":{\"identifier\":\"" + token + "\"}},\"consent\":{\"selector\":\"en_GB\",\"digest\":\"" + tag + "\"}}";
        String phone = "SessionId " + json(call("POST", base + "sessions", session)).get("access_token").getAsString();
        String device = "SessionId " + json(call("POST", base + "sessions", session)).get("access_token").getAsString();
        assertEquals("200 pong", call("GET", urls.get("navcloud") + "ping", null));
        String favourite = "{\"favorites\":[{\"removed\":false,\"favorite\":{\"id\":\"f1\",\"name\":\"Home\",\"last_modified\":5}}]}";
        assertEquals(1, json(call("POST", base + "favorites/locations", favourite, "Authorization", phone)).getAsJsonArray("favorites").size());
        assertTrue(call("GET", base + "streaming?heartbeat=1000", null, "Authorization", device).contains("\"_type\":\"favorites\""));
        assertEquals("200 \r\n", call("GET", base + "streaming?heartbeat=50", null, "Authorization", device));
        String removal = favourite.replace("false", "true").replace(":5", ":6");
        assertTrue(json(call("POST", base + "favorites/locations", removal, "Authorization", device))
                .getAsJsonArray("favorites").get(0).getAsJsonObject().get("removed").getAsBoolean());
        assertTrue(call("GET", base + "favorites/locations", null, "Authorization", "SessionId nope").startsWith("401"));
    }

    @Test
    public void gorPlansRoutesAndKeepsItineraries() throws Exception {
        String gor = urls.get("gor");
        JsonObject shortRoute = json(call("GET", gor + "V1/planner/nkw/52.37,4.89:52.09,5.12/json?key=k&travelMode=car", null))
                .getAsJsonArray("routes").get(0).getAsJsonObject();
        JsonObject walk = json(call("GET", gor + "V1/planner/nkw/52.37,4.89:51.92,4.47/json?key=k&travelMode=pedestrian", null))
                .getAsJsonArray("routes").get(0).getAsJsonObject();
        int length = shortRoute.get("lengthInMeters").getAsInt();
        assertTrue(length > 34800 && length < 35500);
        assertTrue(walk.get("durationInSeconds").getAsInt() > 10 * shortRoute.get("durationInSeconds").getAsInt());
        assertTrue(call("GET", gor + "V1/planner/nkw/52.37,4.89:48.86,2.34/json?key=k&routeType=thrilling", null).contains("distances over"));

        String token = signIn("routes@example.org", "pw");
        shortRoute.addProperty("name", "To Utrecht");
        String saved = call("POST", gor + "V1/itineraries", shortRoute.toString(), "X_OAUTH_ACCESS_TOKEN", token);
        String id = json(saved).get("id").getAsString();
        assertEquals(1, JsonParser.parseString(call("GET", gor + "V1/itineraries?view=SUMMARY", null,
                "X_OAUTH_ACCESS_TOKEN", token).substring(4)).getAsJsonArray().size());
        assertTrue(call("GET", gor + "V1/itineraries/" + id, null, "X_OAUTH_ACCESS_TOKEN", signIn("other@example.org", "pw")).startsWith("403"));
        assertEquals("200 1", call("DELETE", gor + "V1/itineraries/" + id, null, "X_OAUTH_ACCESS_TOKEN", token));
        assertEquals(2, JsonParser.parseString(call("GET", gor + "V1/itineraries?tag=coastal&maxResults=5", null,
                "X_OAUTH_ACCESS_TOKEN", token).substring(4)).getAsJsonArray().size());
        String cover = JsonParser.parseString(call("GET", gor + "V1/tags/publishing?view=SUMMARY", null, "X_OAUTH_ACCESS_TOKEN", token)
                .substring(4)).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("media").get("reference").getAsString();
        assertTrue(call("GET", cover.replace("%7Bsize%7D", "128x128")).startsWith("200 \uFFFDPNG"));
    }

    @Test
    public void mapSearchReverseGeocodeAndTrafficFollowTheRequest() throws Exception {
        String map = urls.get("map");
        JsonObject cafes = json(call("GET", map + "search/2/search/cafe.json?key=k&lat=48.85&lon=2.33&limit=2&typeahead=true", null));
        assertEquals("Paris", cafes.getAsJsonArray("results").get(0).getAsJsonObject()
                .getAsJsonObject("address").get("municipality").getAsString());
        JsonObject museum = json(call("GET", map + "search/2/search/museum%20london.json?key=k&typeahead=false", null));
        assertEquals("British Museum", museum.getAsJsonArray("results").get(0).getAsJsonObject()
                .getAsJsonObject("poi").get("name").getAsString());
        assertTrue(call("GET", map + "search/2/reverseGeocode/52.0906,5.1214.json?key=k", null).contains("Domplein"));
        assertTrue(call("GET", map + "search/2/reverseGeocode/51.5194,-0.1270.json?key=k", null).contains("Great Russell Street"));
        String amsterdam = call("GET", map + "traffic/services/4/incidentDetails/s2/52.3,4.8,52.4,4.95/12/-1/json?key=k", null);
        String all = call("GET", map + "traffic/services/4/incidentDetails/s2/35,-125,60,15/4/-1/json?key=k", null);
        assertTrue(amsterdam.contains("\"r\":\"A10\"") && !amsterdam.contains("\"A9\""));
        assertTrue(all.contains("\"cpoi\""));
    }
}
