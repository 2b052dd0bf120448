package com.obsatro.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in helper shared by the stand-in servers in this package (no outside counterpart): JSON and
 * text replies, form and query parsing, the shipped data files, great-circle distances.
 */
final class Replies {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final double EARTH_RADIUS_M = 6371008.8;

    private Replies() {
    }

    static MockResponse json(int code, Object body) {
        String text = body instanceof String ? (String) body : GSON.toJson(body);
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
    }

    static MockResponse text(int code, String body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    static JsonObject error(int code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("description", description);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }

    static JsonElement body(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
    }

    /** Parses "a=1&b=2" (form bodies and raw query strings), decoding each value. */
    static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(key), decode(value));
        }
        return values;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** The path without the query, split on '/', empty parts dropped. */
    static String[] segments(RecordedRequest request) {
        String path = request.getPath();
        int q = path.indexOf('?');
        String bare = q < 0 ? path : path.substring(0, q);
        return bare.replaceAll("^/+", "").split("/+");
    }

    static Map<String, String> query(RecordedRequest request) {
        String path = request.getPath();
        int q = path.indexOf('?');
        return form(q < 0 ? "" : path.substring(q + 1));
    }

    static JsonObject resource(String name) {
        try (Reader reader = new InputStreamReader(
                Replies.class.getResourceAsStream("/stubs/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data file missing: stubs/" + name, e);
        }
    }

    /** Great-circle (haversine) distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
