package com.obsatro.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the NavCloud server in the plain (non-secure) protocol that
 * com.obsatro.navcloud.client.NavCloudClient and NavCloudSession speak: GET /ping ("pong") and
 * /timestamp at the host root; under /v1: agreement/{selector}, POST sessions (checks the OAuth
 * token against the sign-in stand-in and the consent digest against the agreement), DELETE
 * sessions/current, favorites/locations (GET, POST merges the CRDT set per favourite id, newest
 * last_modified wins, a removal wins a tie), routes/active (GET, PUT; a route put without a
 * destination clears the user's; no route is answered 404 with an error, which the client raises as
 * a NavCloudCommunicationException carrying 404: it parses no entity without a destination or route
 * attributes; the GOR stand-in's active route is this one, see
 * {@link #setActiveRoute(String, JsonObject)}), profile, forgetme, and the
 * change feed streaming?heartbeat=ms: a long poll that answers the changes other sessions of the
 * same user made as CRLF-ended JSON lines with "_type", or an empty line (heartbeat) when none came.
 * Calls under /v1 other than agreement and sessions need "Authorization: SessionId id".
 */
public final class NavCloudDispatcher extends Dispatcher {
    private static final int WAYPOINT_LIMIT = 50;
    private static final long MAX_POLL_MILLIS = 1000; // short: the client waits for the headers on its one executor

    private static final class Session {
        final String id = UUID.randomUUID().toString();
        final String userId;
        final BlockingQueue<JsonObject> changes = new LinkedBlockingQueue<>();

        Session(String userId) {
            this.userId = userId;
        }
    }

    private static final class UserData {
        final Map<String, JsonObject> favorites = new LinkedHashMap<>();
        int favoritesVersion;
        long favoritesChanged;
        JsonObject activeRoute;
        int routeVersion;
    }

    private final Accounts accounts;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, UserData> users = new ConcurrentHashMap<>();

    public NavCloudDispatcher(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        String[] path = Replies.segments(request);
        String method = request.getMethod();
        if (path.length == 1 && "ping".equals(path[0])) {
            return Replies.text(200, "pong");
        }
        if (path.length == 1 && "timestamp".equals(path[0])) {
            return Replies.text(200, String.valueOf(System.currentTimeMillis()));
        }
        if (path.length < 2) {
            return Replies.json(404, Replies.error(404, "No such resource: " + request.getPath()));
        }
        String resource = String.join("/", Arrays.copyOfRange(path, 1, path.length));
        if (resource.startsWith("agreement/")) {
            String selector = resource.substring("agreement/".length());
            JsonObject agreement = new JsonObject();
            agreement.addProperty("body", agreementBody(selector));
            agreement.addProperty("tag", digest(agreementBody(selector)));
            return Replies.json(200, agreement);
        }
        if ("sessions".equals(resource) && "POST".equals(method)) {
            return createSession(Replies.body(request).getAsJsonObject(), request);
        }
        String auth = request.getHeader("Authorization");
        Session session = auth != null && auth.startsWith("SessionId ")
                ? sessions.get(auth.substring("SessionId ".length())) : null;
        if (session == null) {
            return Replies.json(401, Replies.error(7002, "Session expired or unknown"));
        }
        UserData data = users.computeIfAbsent(session.userId, id -> new UserData());
        switch (resource) {
            case "sessions/current":
                sessions.remove(session.id);
                return Replies.json(200, new JsonObject());
            case "favorites/locations":
                return "POST".equals(method)
                        ? mergeFavorites(session, data, Replies.body(request).getAsJsonObject())
                        : Replies.json(200, favorites(data));
            case "routes/active":
                return "PUT".equals(method)
                        ? setActiveRoute(session, session.userId, Replies.body(request).getAsJsonObject())
                        : activeRoute(data);
            case "streaming":
                return changes(session, Replies.query(request).get("heartbeat"));
            case "profile":
                JsonObject profile = new JsonObject();
                profile.addProperty("user_identifier", session.userId);
                profile.addProperty("favorites", data.favorites.size());
                return Replies.json(200, profile);
            case "forgetme":
                users.remove(session.userId);
                sessions.values().removeIf(s -> s.userId.equals(session.userId));
                return Replies.json(200, new JsonObject());
            default:
                return Replies.json(404, Replies.error(404, "No such resource: " + resource));
        }
    }

    private MockResponse createSession(JsonObject registration, RecordedRequest request) {
        JsonObject oauth = registration.getAsJsonObject("oauth");
        JsonObject token = oauth == null ? null : oauth.getAsJsonObject("token");
        Accounts.Account account = token == null || !token.has("identifier") ? null
                : accounts.account(token.get("identifier").getAsString());
        if (account == null) {
            return Replies.json(401, Replies.error(7003, "Invalid OAuth token"));
        }
        JsonObject consent = registration.getAsJsonObject("consent");
        if (consent == null || !consent.has("selector") || !consent.has("digest")
                || !digest(agreementBody(consent.get("selector").getAsString()))
                        .equals(consent.get("digest").getAsString())) {
            return Replies.json(403, Replies.error(7100, "Consent does not match the current privacy agreement"));
        }
        Session session = new Session(account.id);
        sessions.put(session.id, session);
        // the session's change feed starts with the user's current favourites, which the client
        // waits for before it sends its own
        JsonObject initial = favorites(users.computeIfAbsent(account.id, id -> new UserData()));
        initial.addProperty("_type", "favorites");
        session.changes.add(initial);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", session.id);
        reply.addProperty("creation_time", iso(System.currentTimeMillis()));
        String url = request.getRequestUrl().toString();
        reply.addProperty("streaming_url", url.substring(0, url.indexOf("/sessions")));
        return Replies.json(200, reply);
    }

    private JsonObject favorites(UserData data) {
        synchronized (data) {
            JsonArray list = new JsonArray();
            data.favorites.values().forEach(list::add);
            JsonObject reply = new JsonObject();
            reply.add("favorites", list);
            reply.addProperty("_tag", String.valueOf(data.favoritesVersion));
            reply.addProperty("_timestamp", iso(data.favoritesChanged));
            return reply;
        }
    }

    private MockResponse mergeFavorites(Session from, UserData data, JsonObject body) {
        JsonObject reply;
        synchronized (data) {
            boolean changed = false;
            JsonArray incoming = body.has("favorites") ? body.getAsJsonArray("favorites") : new JsonArray();
            for (JsonElement element : incoming) {
                JsonObject state = element.getAsJsonObject();
                JsonObject favorite = state.getAsJsonObject("favorite");
                if (favorite == null || !favorite.has("id")) {
                    return Replies.json(400, Replies.error(400, "Favourite without id"));
                }
                String id = favorite.get("id").getAsString();
                JsonObject known = data.favorites.get(id);
                if (known == null || newer(state, known)) {
                    data.favorites.put(id, state);
                    changed = true;
                }
            }
            if (changed) {
                data.favoritesVersion++;
                data.favoritesChanged = System.currentTimeMillis();
            }
            reply = favorites(data);
            if (changed) {
                publish(from, from.userId, "favorites", reply);
            }
        }
        return Replies.json(200, reply);
    }

    private static boolean newer(JsonObject state, JsonObject known) {
        long a = lastModified(state);
        long b = lastModified(known);
        return a > b || (a == b && removed(state) && !removed(known));
    }

    private static long lastModified(JsonObject state) {
        JsonElement value = state.getAsJsonObject("favorite").get("last_modified");
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private static boolean removed(JsonObject state) {
        return state.has("removed") && state.get("removed").getAsBoolean();
    }

    private MockResponse activeRoute(UserData data) {
        synchronized (data) {
            if (data.activeRoute == null) {
                return Replies.json(404, Replies.error(404, "No active route"));
            }
            return Replies.json(200, data.activeRoute);
        }
    }

    /**
     * The active route set through GOR (V1/activeroute), the same entity on the server: stored for
     * the user (a route without a destination clears it) and sent down the change feed of every
     * session of the user.
     */
    public void setActiveRoute(String userId, JsonObject route) {
        setActiveRoute(null, userId, route);
    }

    private MockResponse setActiveRoute(Session from, String userId, JsonObject route) {
        JsonObject attributes = route.getAsJsonObject("attributes");
        JsonArray waypoints = attributes == null ? null : attributes.getAsJsonArray("waypoints");
        if (waypoints != null && waypoints.size() > WAYPOINT_LIMIT) {
            return Replies.json(400, Replies.error(8205, "Waypoint limit of " + WAYPOINT_LIMIT + " exceeded"));
        }
        UserData data = users.computeIfAbsent(userId, id -> new UserData());
        synchronized (data) {
            data.routeVersion++;
            route.remove("_type");
            route.addProperty("_tag", String.valueOf(data.routeVersion));
            if (!route.has("_timestamp") || route.get("_timestamp").isJsonNull()) {
                route.addProperty("_timestamp", iso(System.currentTimeMillis()));
            }
            data.activeRoute = route.has("destination") ? route : null;
            publish(from, userId, "active_route", route);
            return Replies.json(200, route);
        }
    }

    /** Queues a change for every session of the user but the one it came from (none: from GOR). */
    private void publish(Session from, String userId, String type, JsonObject entity) {
        JsonObject change = entity.deepCopy();
        change.addProperty("_type", type);
        for (Session session : sessions.values()) {
            if (session != from && session.userId.equals(userId)) {
                session.changes.add(change);
            }
        }
    }

    private static MockResponse changes(Session session, String heartbeat) throws InterruptedException {
        long wait = Math.min(MAX_POLL_MILLIS, heartbeat == null ? MAX_POLL_MILLIS : Long.parseLong(heartbeat));
        List<JsonObject> pending = new ArrayList<>();
        JsonObject first = session.changes.poll(wait, TimeUnit.MILLISECONDS);
        StringBuilder body = new StringBuilder();
        if (first != null) {
            pending.add(first);
            session.changes.drainTo(pending);
            for (JsonObject change : pending) {
                body.append(Replies.GSON.toJson(change)).append("\r\n");
            }
        } else {
            body.append("\r\n");
        }
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** Dates as the NavCloud JSON writes them, e.g. 2015-07-14T07:55:43.271Z. */
    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String agreementBody(String selector) {
        return "Privacy agreement for " + selector + ": favourites, the active route and device"
                + " positions are stored to be shared between your devices.";
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", hash[i]));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
