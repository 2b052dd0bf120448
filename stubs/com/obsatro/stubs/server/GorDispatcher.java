package com.obsatro.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import javax.imageio.ImageIO;

/**
 * Stand-in for the GOR REST server (base .../gor-webapp/ws/rest/) that ttcloud.gor.GorRoutingAPI
 * and GorAPI call. Route planning: GET V1/planner/nkw/{points}/json (see RoutePlanner). Per user
 * (X_OAUTH_ACCESS_TOKEN checked against the sign-in stand-in, then the GORSESSION cookie it sets):
 * V1/itineraries (GET list ?view=&tag=&maxResults=, POST store), V1/itineraries/{id} (GET ?view=,
 * PUT edit, DELETE), V1/itineraries/{id}/import, /share, /publish/{target} (PUT publish, DELETE
 * unpublish), /sync/{true|false}; V1/tags/user, V1/tags/publishing, V1/tags/description;
 * V1/activeroute (GET, PUT, DELETE; a PUT also sets the user's NavCloud active route and a DELETE
 * clears it, one entity on the server: the app writes it here and learns it from NavCloud); V1/media (POST multipart part
 * "image") and V1/media/{key}/{size} (GET the bytes). Community road trips and tags come from stubs/gor.json.
 */
public final class GorDispatcher extends Dispatcher {
    private static final String COOKIE = "GORSESSION";

    private static final class Media {
        final String owner;
        final byte[] bytes;
        final String type;

        Media(String owner, byte[] bytes, String type) {
            this.owner = owner;
            this.bytes = bytes;
            this.type = type;
        }
    }

    private final Accounts accounts;
    private final NavCloudDispatcher navCloud;
    private final String restBase;
    private final JsonObject data = Replies.resource("gor.json");
    private final Map<String, String> cookies = new ConcurrentHashMap<>();
    /** Every itinerary by id; "createdBy" holds the owner's account id. */
    private final Map<String, JsonObject> itineraries = new LinkedHashMap<>();
    private final Map<String, JsonObject> activeRoutes = new ConcurrentHashMap<>();
    private final Map<String, Media> media = new ConcurrentHashMap<>();

    /** @param restBase this server's URL ending in "ws/rest/", for the image references it hands out */
    public GorDispatcher(Accounts accounts, NavCloudDispatcher navCloud, String restBase) {
        this.accounts = accounts;
        this.navCloud = navCloud;
        this.restBase = restBase;
        for (JsonElement tag : data.getAsJsonArray("tags")) {
            tag.getAsJsonObject().add("media", mediaRef("tag-" + tag.getAsJsonObject().get("name").getAsString()));
        }
        // The shipped road trips are planned like any route and published by "community".
        for (JsonElement element : data.getAsJsonArray("roadTrips")) {
            JsonObject trip = element.getAsJsonObject();
            RoutePlanner.Request request = new RoutePlanner.Request();
            RoutePlanner.parsePoints(trip.get("points").getAsString(), request);
            JsonObject itinerary = RoutePlanner.itinerary(request, 0);
            itinerary.addProperty("id", UUID.randomUUID().toString());
            itinerary.addProperty("name", trip.get("name").getAsString());
            itinerary.addProperty("createdBy", "community");
            itinerary.addProperty("visibility", "PUBLIC");
            itinerary.add("tags", tagsNamed(trip.getAsJsonArray("tags")));
            itinerary.add("coverMedia", mediaRef("trip-" + itineraries.size()));
            itineraries.put(itinerary.get("id").getAsString(), itinerary);
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        List<String> path = new ArrayList<>(Arrays.asList(Replies.segments(request)));
        int rest = path.indexOf("rest");
        List<String> p = path.subList(rest + 1, path.size());
        if (!p.isEmpty() && p.get(0).equalsIgnoreCase("V1")) {
            p = p.subList(1, p.size());
        }
        if (p.isEmpty()) {
            return gorError(404, "NOT_FOUND");
        }
        String head = p.get(0).toLowerCase(Locale.ROOT);
        if (head.equals("planner")) {
            return plan(request, p);
        }
        if (head.equals("media") && "GET".equals(request.getMethod()) && p.size() > 1) {
            Media m = media.get(p.get(1));
            if (m == null && (p.get(1).startsWith("tag-") || p.get(1).startsWith("trip-"))) {
                return placeholderImage(p.get(1), p.size() > 2 ? p.get(2) : "");
            }
            return m == null ? gorError(404, "NOT_FOUND")
                    : new MockResponse().setHeader("Content-Type", m.type).setBody(new Buffer().write(m.bytes));
        }
        String user = user(request);
        if (user == null) {
            return gorError(401, "NOT_AUTHENTICATED");
        }
        MockResponse reply;
        synchronized (this) {
            if (head.startsWith("itinerar")) {
                reply = itineraries(request, p, user);
            } else if (head.startsWith("tag")) {
                reply = tags(p.size() > 1 ? p.get(1).toLowerCase(Locale.ROOT) : "", user);
            } else if (head.startsWith("active")) {
                reply = activeRoute(request, user);
            } else if (head.equals("media") || head.startsWith("image")) {
                reply = upload(request, user);
            } else {
                reply = gorError(404, "NOT_FOUND");
            }
        }
        String cookie = request.getHeader("Cookie");
        if (cookie == null || !cookie.contains(COOKIE + "=")) {
            String session = UUID.randomUUID().toString();
            cookies.put(session, user);
            reply.addHeader("Set-Cookie", COOKIE + "=" + session + "; Path=/; HttpOnly");
        }
        return reply;
    }

    /** The account id from the session cookie or from the OAuth access-token header. */
    private String user(RecordedRequest request) {
        String cookie = request.getHeader("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && cookies.containsKey(kv[1])) {
                    return cookies.get(kv[1]);
                }
            }
        }
        Accounts.Account account = accounts.account(request.getHeader("X_OAUTH_ACCESS_TOKEN"));
        return account == null ? null : account.id;
    }

    private MockResponse plan(RecordedRequest request, List<String> p) {
        Map<String, String> query = Replies.query(request);
        String key = query.get("key");
        if (key == null || key.isEmpty() || p.size() < 3) {
            return gorError(403, "MISSING_KEY");
        }
        RoutePlanner.Request plan = new RoutePlanner.Request();
        try {
            RoutePlanner.parsePoints(Replies.decode(p.get(2)), plan);
            if (plan.points.size() < 2) {
                throw new IllegalArgumentException("fewer than two points");
            }
            plan.travelMode = query.getOrDefault("travelMode", "car");
            plan.routeType = query.getOrDefault("routeType", "fastest");
            plan.alternatives = Integer.parseInt(query.getOrDefault("maxAlternatives", "0"));
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
            String depart = query.get("departAt");
            if (depart != null && !depart.equals("now")) {
                plan.departAt = time.parse(depart);
            }
            if (query.get("arriveAt") != null) {
                plan.arriveAt = time.parse(query.get("arriveAt"));
            }
        } catch (Exception e) {
            return Replies.json(400, Replies.error(400, "Invalid planning request: " + e.getMessage()));
        }
        for (String pair : request.getPath().substring(request.getPath().indexOf('?') + 1).split("&")) {
            if (pair.startsWith("avoid=")) {
                plan.avoid.add(Replies.decode(pair.substring(6)));
            }
        }
        if (plan.routeType.equalsIgnoreCase("thrilling")
                && RoutePlanner.straightLength(plan.points) > RoutePlanner.THRILLING_LIMIT_M) {
            return Replies.json(400, Replies.error(400, "Planning with routeType=thrilling for distances over "
                    + (int) (RoutePlanner.THRILLING_LIMIT_M / 1000) + " km is not supported."));
        }
        JsonObject reply = new JsonObject();
        reply.add("routes", RoutePlanner.plan(plan));
        return Replies.json(200, reply);
    }

    private MockResponse itineraries(RecordedRequest request, List<String> p, String user) {
        String method = request.getMethod();
        Map<String, String> query = Replies.query(request);
        if (p.size() == 1) {
            if ("POST".equals(method)) {
                JsonObject itinerary = Replies.body(request).getAsJsonObject();
                itinerary.addProperty("id", UUID.randomUUID().toString());
                return Replies.json(200, store(itinerary, user));
            }
            return Replies.json(200, list(user, query.get("tag"), query.get("maxResults"), query.get("view")));
        }
        boolean importFirst = p.get(1).equalsIgnoreCase("import") && p.size() > 2;
        String id = importFirst ? p.get(2) : p.get(1);
        String action = importFirst ? "import" : p.size() > 2 ? p.get(2).toLowerCase(Locale.ROOT) : "";
        JsonObject itinerary = itineraries.get(id);
        if (itinerary == null) {
            return gorError(404, "ITINERARY_NOT_FOUND");
        }
        boolean mine = user.equals(itinerary.get("createdBy").getAsString());
        String visibility = itinerary.has("visibility") ? itinerary.get("visibility").getAsString() : "PRIVATE";
        if (!mine && "PRIVATE".equals(visibility)) {
            return gorError(403, "NOT_OWNER");
        }
        switch (action) {
            case "":
                if ("GET".equals(method)) {
                    return Replies.json(200, view(itinerary, query.get("view")));
                }
                if (!mine) {
                    return gorError(403, "NOT_OWNER");
                }
                if ("DELETE".equals(method)) {
                    itineraries.remove(id);
                    return Replies.json(200, "1");
                }
                JsonObject edited = Replies.body(request).getAsJsonObject();
                edited.addProperty("id", id);
                edited.addProperty("visibility", visibility);
                return Replies.json(200, store(edited, user));
            case "import":
                JsonObject copy = itinerary.deepCopy();
                copy.addProperty("id", UUID.randomUUID().toString());
                copy.addProperty("basedOnId", id);
                copy.addProperty("visibility", "PRIVATE");
                copy.remove("publishedUrl");
                inCommunityCollection(copy, false);
                return Replies.json(200, store(copy, user));
            case "share":
                if (mine && "PRIVATE".equals(visibility)) {
                    itinerary.addProperty("visibility", "SHARED");
                }
                return Replies.json(200, itinerary);
            case "publish":
            case "unpublish":
                if (!mine) {
                    return gorError(403, "NOT_OWNER");
                }
                boolean publish = action.equals("publish") && !"DELETE".equals(method);
                return publish ? publish(itinerary, user, request) : unpublish(itinerary);
            case "sync":
            case "synchronize":
                if (!mine) {
                    return gorError(403, "NOT_OWNER");
                }
                String value = p.size() > 3 ? p.get(3) : query.values().stream().findFirst().orElse("true");
                itinerary.addProperty("synchronizeNavCloud", Boolean.parseBoolean(value));
                return Replies.json(200, "1");
            default:
                return gorError(404, "NOT_FOUND");
        }
    }

    /** Stores an itinerary for its owner, filling length and duration from its segments when absent. */
    private JsonObject store(JsonObject itinerary, String user) {
        itinerary.addProperty("createdBy", user);
        mediaFromUploads(itinerary);
        coverFromContent(itinerary);
        if (!itinerary.has("visibility")) {
            itinerary.addProperty("visibility", "PRIVATE");
        }
        if (!itinerary.has("lengthInMeters") || itinerary.get("lengthInMeters").getAsInt() == 0) {
            List<double[]> path = new ArrayList<>();
            JsonArray segments = itinerary.has("segments") ? itinerary.getAsJsonArray("segments") : new JsonArray();
            for (JsonElement segment : segments) {
                JsonObject s = segment.getAsJsonObject();
                String key = s.has("pathLatLonAlt") ? "pathLatLonAlt" : "waypoints";
                for (JsonElement point : s.has(key) ? s.getAsJsonArray(key) : new JsonArray()) {
                    JsonArray ll = point.isJsonArray() ? point.getAsJsonArray()
                            : point.getAsJsonObject().getAsJsonArray("pointLatLon");
                    path.add(new double[] {ll.get(0).getAsDouble(), ll.get(1).getAsDouble()});
                }
            }
            int length = (int) Math.round(RoutePlanner.straightLength(path));
            itinerary.addProperty("lengthInMeters", length);
            RoutePlanner.Request modes = new RoutePlanner.Request();
            if (itinerary.has("mainTravelMode")) {
                modes.travelMode = itinerary.get("mainTravelMode").getAsString();
            }
            itinerary.addProperty("durationInSeconds", (int) Math.round(length / RoutePlanner.speed(modes)));
        }
        itineraries.put(itinerary.get("id").getAsString(), itinerary);
        return itinerary;
    }

    /** The user's own itineraries, or with a tag the published ones that carry it. */
    private JsonArray list(String user, String tag, String maxResults, String view) {
        JsonArray list = new JsonArray();
        int max = maxResults == null ? Integer.MAX_VALUE : Integer.parseInt(maxResults);
        for (JsonObject itinerary : itineraries.values()) {
            boolean take = tag == null ? user.equals(itinerary.get("createdBy").getAsString())
                    : "PUBLIC".equals(itinerary.get("visibility").getAsString()) && hasTag(itinerary, tag);
            if (take && list.size() < max) {
                list.add(view(itinerary, view));
            }
        }
        return list;
    }

    private static boolean hasTag(JsonObject itinerary, String tag) {
        if (itinerary.has("tags")) {
            for (JsonElement t : itinerary.getAsJsonArray("tags")) {
                if (t.getAsJsonObject().has("name") && tag.equals(t.getAsJsonObject().get("name").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The SUMMARY view leaves out the segments' paths; FULL (or none) sends everything. */
    private static JsonObject view(JsonObject itinerary, String view) {
        if (!"SUMMARY".equalsIgnoreCase(view) || !itinerary.has("segments")) {
            return itinerary;
        }
        JsonObject summary = itinerary.deepCopy();
        for (JsonElement segment : summary.getAsJsonArray("segments")) {
            segment.getAsJsonObject().remove("pathLatLonAlt");
        }
        return summary;
    }

    private MockResponse publish(JsonObject itinerary, String user, RecordedRequest request) {
        if (itinerary.has("coverMedia") && itinerary.get("coverMedia").isJsonObject()) {
            String key = mediaKey(itinerary.getAsJsonObject("coverMedia"));
            Media cover = key == null ? null : media.get(key);
            if (cover == null || !cover.owner.equals(user)) {
                return gorError(400, "NOT_OWNER_OF_IMAGE");
            }
        }
        for (JsonObject other : itineraries.values()) {
            if (other != itinerary && "PUBLIC".equals(other.get("visibility").getAsString())
                    && (other.get("id").equals(itinerary.get("basedOnId"))
                        || (itinerary.has("basedOnId") && itinerary.get("basedOnId").equals(other.get("basedOnId"))))) {
                return gorError(409, "PUBLISHING_DUPLICATED_ITINERARY");
            }
        }
        itinerary.addProperty("visibility", "PUBLIC");
        inCommunityCollection(itinerary, true);
        itinerary.addProperty("publishedUrl", restBase.replace("ws/rest/", "")
                + "share/itinerary/" + itinerary.get("id").getAsString());
        return Replies.json(200, itinerary);
    }

    private MockResponse unpublish(JsonObject itinerary) {
        itinerary.addProperty("visibility", "PRIVATE");
        itinerary.remove("publishedUrl");
        inCommunityCollection(itinerary, false);
        return Replies.json(200, itinerary);
    }

    /** The content item marked as cover (a MEDIA item served here) becomes the cover. */
    private void coverFromContent(JsonObject itinerary) {
        for (JsonElement item : contentItems(itinerary)) {
            JsonObject media = item.getAsJsonObject();
            String key = mediaKey(media);
            if (media.has("cover") && media.get("cover").getAsBoolean() && key != null) {
                itinerary.add("coverMedia", mediaRef(key));
            }
        }
    }

    /**
     * A content item that names an upload's key (the app sends the key from the upload's answer as
     * its "reference") becomes a MEDIA item whose reference is the address this server serves the
     * upload at, as a real server stores it.
     */
    private void mediaFromUploads(JsonObject itinerary) {
        for (JsonElement item : contentItems(itinerary)) {
            JsonObject content = item.getAsJsonObject();
            String key = content.has("reference") ? content.get("reference").getAsString() : null;
            if (key != null && media.containsKey(key)) {
                content.addProperty("type", "MEDIA");
                content.add("reference", mediaRef(key).get("reference"));
            }
        }
    }

    private static JsonArray contentItems(JsonObject itinerary) {
        return itinerary.has("contentItems") && itinerary.get("contentItems").isJsonArray()
                ? itinerary.getAsJsonArray("contentItems") : new JsonArray();
    }

    /** A route published to the community routes carries the community collection's tag; unpublished, no collection's. */
    private void inCommunityCollection(JsonObject itinerary, boolean in) {
        JsonArray tags = new JsonArray();
        for (JsonElement tag : itinerary.has("tags") ? itinerary.getAsJsonArray("tags") : new JsonArray()) {
            if (!tag.getAsJsonObject().get("tagType").getAsString().endsWith("COLLECTION")) {
                tags.add(tag);
            }
        }
        for (JsonElement tag : in ? data.getAsJsonArray("tags") : new JsonArray()) {
            if ("COMMUNITY_ITINERARY_COLLECTION".equals(tag.getAsJsonObject().get("tagType").getAsString())) {
                tags.add(tag);
            }
        }
        itinerary.add("tags", tags);
    }

    private static String mediaKey(JsonObject cover) {
        if (cover.has("key")) {
            return cover.get("key").getAsString();
        }
        String reference = cover.has("reference") ? cover.get("reference").getAsString() : "";
        int at = reference.indexOf("/media/");
        return at < 0 ? null : reference.substring(at + 7).split("/")[0];
    }

    private MockResponse tags(String kind, String user) {
        JsonArray tags = new JsonArray();
        if (kind.startsWith("user")) {
            tags = userCollections(user);
        } else {
            String type = kind.startsWith("desc") ? "ITINERARY_DESCRIPTION" : null;
            for (JsonElement t : data.getAsJsonArray("tags")) {
                String tagType = t.getAsJsonObject().get("tagType").getAsString();
                if (type == null ? tagType.endsWith("COLLECTION") : type.equals(tagType)) {
                    tags.add(t);
                }
            }
        }
        return Replies.json(200, tags);
    }

    /**
     * The road-trip categories of a user (what the app lists under Road trips): the collection tags
     * carried by at least one itinerary the user may see (public ones, or the user's own), each once.
     */
    private JsonArray userCollections(String user) {
        JsonArray tags = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("tags")) {
            JsonObject tag = t.getAsJsonObject();
            if (!tag.get("tagType").getAsString().endsWith("COLLECTION")) {
                continue;
            }
            for (JsonObject itinerary : itineraries.values()) {
                if (("PUBLIC".equals(itinerary.get("visibility").getAsString())
                        || user.equals(itinerary.get("createdBy").getAsString()))
                        && hasTag(itinerary, tag.get("name").getAsString())) {
                    tags.add(tag);
                    break;
                }
            }
        }
        return tags;
    }

    private JsonArray tagsNamed(JsonArray names) {
        JsonArray tags = new JsonArray();
        for (JsonElement name : names) {
            for (JsonElement t : data.getAsJsonArray("tags")) {
                if (t.getAsJsonObject().get("name").equals(name)) {
                    tags.add(t);
                }
            }
        }
        return tags;
    }

    private MockResponse activeRoute(RecordedRequest request, String user) {
        switch (request.getMethod()) {
            case "PUT":
            case "POST":
                JsonObject route = Replies.body(request).getAsJsonObject();
                activeRoutes.put(user, route);
                JsonObject navCloudRoute = navCloudRoute(route);
                if (navCloudRoute.has("destination")) {
                    navCloud.setActiveRoute(user, navCloudRoute);
                }
                return Replies.json(200, route);
            case "DELETE":
                navCloud.setActiveRoute(user, new JsonObject()); // a route without a destination clears it
                return activeRoutes.remove(user) == null ? gorError(404, "NO_ACTIVE_ROUTE") : Replies.json(200, "{}");
            default:
                JsonObject active = activeRoutes.get(user);
                return active == null ? gorError(404, "NO_ACTIVE_ROUTE") : Replies.json(200, active);
        }
    }

    /**
     * The NavCloud form of an active route, as the app's NavCloudConversionUtil builds it: the
     * destination, or the itinerary's waypoints, as locations (degrees x 1E6, the address); of more
     * than two, the first is the origin and those between are the waypoints.
     */
    private static JsonObject navCloudRoute(JsonObject active) {
        List<JsonObject> points = new ArrayList<>();
        if (active.has("itinerary")) {
            for (JsonElement segment : active.getAsJsonObject("itinerary").getAsJsonArray("segments")) {
                for (JsonElement point : segment.getAsJsonObject().getAsJsonArray("waypoints")) {
                    points.add(navCloudLocation(point.getAsJsonObject()));
                }
            }
        } else if (active.has("destination")) {
            points.add(navCloudLocation(active.getAsJsonObject("destination")));
        }
        JsonObject route = new JsonObject();
        if (!points.isEmpty()) {
            route.add("destination", points.get(points.size() - 1));
        }
        if (points.size() > 2) {
            JsonObject attributes = new JsonObject();
            JsonArray between = new JsonArray();
            points.subList(1, points.size() - 1).forEach(between::add);
            attributes.add("origin", points.get(0));
            attributes.add("waypoints", between);
            route.add("attributes", attributes);
        }
        return route;
    }

    private static JsonObject navCloudLocation(JsonObject wayPoint) {
        JsonArray point = wayPoint.getAsJsonArray("pointLatLon");
        JsonObject location = new JsonObject();
        location.addProperty("latitude", (int) (point.get(0).getAsDouble() * 1e6));
        location.addProperty("longitude", (int) (point.get(1).getAsDouble() * 1e6));
        JsonObject info = wayPoint.getAsJsonObject("locationInfo");
        if (info != null && info.has("formattedAddress")) {
            location.addProperty("address", info.get("formattedAddress").getAsString());
        }
        return location;
    }

    /** Keeps the multipart part named "image" and answers its key and size-templated reference. */
    private MockResponse upload(RecordedRequest request, String user) {
        String type = request.getHeader("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(request.getMethod()) || b < 0) {
            return gorError(400, "NOT_MULTIPART");
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"image\"");
        int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : body.indexOf("\r\n" + boundary, start + 4);
        if (end < 0) {
            return gorError(400, "NO_IMAGE_PART");
        }
        String headers = body.substring(part, start);
        int ct = headers.indexOf("Content-Type:");
        String imageType = ct < 0 ? "image/jpeg" : headers.substring(ct + 13).trim().split("\r\n")[0];
        byte[] bytes = body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        String key = UUID.randomUUID().toString();
        media.put(key, new Media(user, bytes, imageType));
        JsonObject reference = new JsonObject();
        reference.addProperty("referenceType", "URL");
        reference.addProperty("reference", mediaRef(key).get("reference").getAsString());
        JsonArray references = new JsonArray();
        references.add(reference);
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        reply.addProperty("size", bytes.length);
        reply.add("references", references);
        return Replies.json(200, reply);
    }

    /** A media entry whose reference carries the "{size}" slot the app fills in. */
    private JsonObject mediaRef(String key) {
        JsonObject ref = new JsonObject();
        ref.addProperty("key", key);
        ref.addProperty("reference", restBase + "V1/media/" + key + "/%7Bsize%7D");
        return ref;
    }

    /** The shipped tags and road trips have no photos: a PNG in a colour of its own, at the asked size. */
    private static MockResponse placeholderImage(String key, String size) {
        int side = 64;
        Matcher number = Pattern.compile("\\d+").matcher(size);
        if (number.find()) {
            side = Math.max(1, Math.min(512, Integer.parseInt(number.group())));
        }
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, side, side);
        g.dispose();
        Buffer png = new Buffer();
        try {
            ImageIO.write(image, "png", png.outputStream());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
    }

    private static MockResponse gorError(int code, String type) {
        JsonObject error = new JsonObject();
        error.addProperty("errorType", type);
        return Replies.json(code, error);
    }
}
