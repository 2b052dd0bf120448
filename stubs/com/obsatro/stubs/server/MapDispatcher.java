/*
 * Routes each request by substrings of its lower-cased path: traffic incident details first, then
 * reverse geocoding, then search or geocoding; places and incidents are loaded once from JSON
 * resources in the constructor. Search splits the text into letter-and-digit tokens and keeps
 * places whose field words contain every token, matching words by prefix in type-ahead mode. Hits
 * are ordered by distance when lat and lon are given, and otherwise by how many tokens appear in
 * the name, most first. Reverse geocoding returns the nearest place only if it lies within 25 km,
 * and otherwise an empty address list. Traffic keeps incidents inside the S,W,N,E box taken from
 * the path. Below zoom 9 it groups them into cells a quarter of the box's height and width, and
 * emits a cluster for any cell holding more than one incident.
 */
package com.obsatro.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the search, geocoding and traffic servers that the app reaches through
 * navkitworker.QueryBuilder / SearchQueryBuilder (".../search/2/search/{query}.json?key&lat&lon
 * &limit&typeahead"), lbs.sdk.geolocation.ReverseGeocoder (any path with "reverseGeocode" ending in
 * "{lat},{lon}.json", or lat/lon parameters; answered as ReverseGeocodeParser reads it), and
 * trafficviewer TrafficUpdaterTask ("/traffic/services/4/incidentDetails/s2/S,W,N,E/zoom/tmi/json",
 * answered as TrafficParser reads it, clustered below zoom 9). Places and incidents come from
 * stubs/places.json and stubs/incidents.json.
 */
public final class MapDispatcher extends Dispatcher {
    private static final double REVERSE_RADIUS_M = 25000;
    private static final String LAT_LON = "-?\\d+(\\.\\d+)?,\\s*-?\\d+(\\.\\d+)?";
    private final List<JsonObject> places = new ArrayList<>();
    private final List<JsonObject> incidents = new ArrayList<>();

    public MapDispatcher() {
        Replies.resource("places.json").getAsJsonArray("places").forEach(p -> places.add(p.getAsJsonObject()));
        Replies.resource("incidents.json").getAsJsonArray("incidents").forEach(i -> incidents.add(i.getAsJsonObject()));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String[] path = Replies.segments(request);
        Map<String, String> query = Replies.query(request);
        String joined = String.join("/", path).toLowerCase(Locale.ROOT);
        // Every client sends its key in the query, as "key=..." or as the bare key.
        if (query.isEmpty()) {
            return Replies.json(403, Replies.error(403, "API key missing"));
        }
        if (joined.contains("incidentdetails")) {
            return traffic(path);
        }
        String last = Replies.decode(path[path.length - 1]);
        String stem = last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
        if (joined.contains("reversegeocode")) {
            // The point is "lat,lon" in the last path part or in a parameter, or lat= and lon=.
            String point = stem;
            for (String value : query.values()) {
                point = value.matches(LAT_LON) ? value : point;
            }
            if (point.matches(LAT_LON)) {
                String[] ll = point.split(",");
                return reverse(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
            }
            if (query.containsKey("lat") && query.containsKey("lon")) {
                return reverse(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
            }
            return Replies.json(400, Replies.error(400, "No point to reverse geocode"));
        }
        if (joined.contains("search") || joined.contains("geocode")) {
            String text = query.containsKey("query") ? query.get("query") : stem;
            return search(text, query, joined.contains("geocode") && !joined.contains("search"));
        }
        return Replies.json(404, Replies.error(404, "No such service: " + request.getPath()));
    }

    private MockResponse search(String text, Map<String, String> query, boolean geocode) {
        String[] tokens = text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        boolean typeAhead = "true".equals(query.get("typeahead"));
        Double lat = query.containsKey("lat") ? Double.valueOf(query.get("lat")) : null;
        Double lon = query.containsKey("lon") ? Double.valueOf(query.get("lon")) : null;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 10;
        List<JsonObject> hits = new ArrayList<>();
        Map<JsonObject, Integer> score = new LinkedHashMap<>();
        for (JsonObject place : places) {
            List<String> words = words(place);
            int nameHits = 0;
            boolean all = tokens.length > 0;
            for (String token : tokens) {
                if (token.isEmpty()) {
                    continue;
                }
                boolean hit = false;
                for (String word : words) {
                    hit |= typeAhead ? word.startsWith(token) : word.equals(token);
                }
                all &= hit;
                if (hit && str(place, "name") != null && str(place, "name").toLowerCase(Locale.ROOT).contains(token)) {
                    nameHits++;
                }
            }
            if (all) {
                hits.add(place);
                score.put(place, nameHits);
            }
        }
        if (lat != null && lon != null) {
            hits.sort(Comparator.comparingDouble(p -> distance(p, lat, lon)));
        } else {
            hits.sort((a, b) -> score.get(b) - score.get(a));
        }
        JsonArray results = new JsonArray();
        for (JsonObject place : hits.subList(0, Math.min(limit, hits.size()))) {
            results.add(geocode ? geoResult(place) : searchResult(place, lat, lon));
        }
        JsonObject reply = new JsonObject();
        if (geocode) {
            JsonObject response = new JsonObject();
            response.add("geoResult", results);
            response.addProperty("count", results.size());
            reply.add("geoResponse", response);
        } else {
            JsonObject summary = new JsonObject();
            summary.addProperty("query", text);
            summary.addProperty("numResults", results.size());
            summary.addProperty("totalResults", hits.size());
            reply.add("summary", summary);
            reply.add("results", results);
        }
        return Replies.json(200, reply);
    }

    private JsonObject searchResult(JsonObject place, Double lat, Double lon) {
        JsonObject item = new JsonObject();
        JsonObject address = address(place);
        String category = str(place, "category");
        item.addProperty("type", category == null ? "Point Address" : "POI");
        if (lat != null && lon != null) {
            item.addProperty("dist", distance(place, lat, lon));
        }
        if (category != null) {
            JsonObject poi = address.deepCopy();
            poi.addProperty("name", str(place, "name"));
            JsonObject classification = new JsonObject();
            classification.addProperty("code", category);
            JsonArray classifications = new JsonArray();
            classifications.add(classification);
            poi.add("classifications", classifications);
            item.add("poi", poi);
        }
        item.add("address", address);
        JsonObject position = new JsonObject();
        position.addProperty("lat", place.get("lat").getAsDouble());
        position.addProperty("lon", place.get("lon").getAsDouble());
        position.addProperty("latitude", place.get("lat").getAsDouble());
        position.addProperty("longitude", place.get("lon").getAsDouble());
        item.add("position", position);
        return item;
    }

    private JsonObject geoResult(JsonObject place) {
        JsonObject result = new JsonObject();
        result.addProperty("name", str(place, "name"));
        result.addProperty("type", str(place, "category") == null ? "street" : "poi");
        result.addProperty("houseNumber", str(place, "streetNumber"));
        result.addProperty("street", str(place, "streetName"));
        result.addProperty("city", str(place, "municipality"));
        result.addProperty("state", str(place, "countrySubdivision"));
        result.addProperty("postcode", str(place, "postalCode"));
        result.addProperty("country", str(place, "country"));
        result.addProperty("countryISO3", str(place, "countryCodeISO3"));
        result.addProperty("formattedAddress", freeform(place));
        result.addProperty("latitude", place.get("lat").getAsDouble());
        result.addProperty("longitude", place.get("lon").getAsDouble());
        return result;
    }

    private MockResponse reverse(double lat, double lon) {
        JsonObject nearest = null;
        for (JsonObject place : places) {
            if (nearest == null || distance(place, lat, lon) < distance(nearest, lat, lon)) {
                nearest = place;
            }
        }
        JsonArray addresses = new JsonArray();
        if (nearest != null && distance(nearest, lat, lon) <= REVERSE_RADIUS_M) {
            JsonObject address = address(nearest);
            address.addProperty("buildingNumber", str(nearest, "streetNumber"));
            address.addProperty("street", str(nearest, "streetName"));
            address.addProperty("streetNameAndNumber", str(nearest, "streetName") + " " + str(nearest, "streetNumber"));
            JsonObject entry = new JsonObject();
            entry.add("address", address);
            entry.addProperty("position", nearest.get("lat").getAsDouble() + "," + nearest.get("lon").getAsDouble());
            addresses.add(entry);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("numResults", addresses.size());
        JsonObject reply = new JsonObject();
        reply.add("summary", summary);
        reply.add("addresses", addresses);
        return Replies.json(200, reply);
    }

    private MockResponse traffic(String[] path) {
        int box = -1;
        for (int i = 0; i < path.length; i++) {
            if (path[i].split(",").length == 4) {
                box = i;
            }
        }
        if (box < 0 || box + 1 >= path.length) {
            return Replies.json(400, Replies.error(400, "Bounding box S,W,N,E and zoom expected"));
        }
        String[] swne = path[box].split(",");
        double south = Double.parseDouble(swne[0]);
        double west = Double.parseDouble(swne[1]);
        double north = Double.parseDouble(swne[2]);
        double east = Double.parseDouble(swne[3]);
        int zoom = (int) Double.parseDouble(path[box + 1]);
        List<JsonObject> inside = new ArrayList<>();
        for (JsonObject incident : incidents) {
            double lat = incident.get("lat").getAsDouble();
            double lon = incident.get("lon").getAsDouble();
            if (lat >= south && lat <= north && lon >= west && lon <= east) {
                inside.add(incident);
            }
        }
        JsonArray pois = new JsonArray();
        if (zoom >= 9) {
            inside.forEach(i -> pois.add(poi(i)));
        } else {
            // Below zoom 9 incidents in the same quarter-of-the-view cell become one cluster.
            double cellLat = Math.max(1e-6, (north - south) / 4);
            double cellLon = Math.max(1e-6, (east - west) / 4);
            Map<String, List<JsonObject>> cells = new LinkedHashMap<>();
            for (JsonObject incident : inside) {
                String cell = (int) ((incident.get("lat").getAsDouble() - south) / cellLat) + ":"
                        + (int) ((incident.get("lon").getAsDouble() - west) / cellLon);
                cells.computeIfAbsent(cell, c -> new ArrayList<>()).add(incident);
            }
            for (List<JsonObject> cell : cells.values()) {
                pois.add(cell.size() == 1 ? poi(cell.get(0)) : cluster(cell));
            }
        }
        JsonObject tm = new JsonObject();
        tm.addProperty("@id", String.valueOf(System.currentTimeMillis() / 60000));
        tm.add("poi", pois);
        JsonObject reply = new JsonObject();
        reply.add("tm", tm);
        return Replies.json(200, reply);
    }

    private static JsonObject poi(JsonObject incident) {
        JsonObject poi = new JsonObject();
        poi.addProperty("id", incident.get("id").getAsString());
        poi.add("p", xy(incident.get("lat").getAsDouble(), incident.get("lon").getAsDouble()));
        for (String key : new String[] {"ic", "ty", "d", "c", "f", "t", "l", "dl", "r", "cc"}) {
            poi.add(key, incident.get(key));
        }
        return poi;
    }

    private static JsonObject cluster(List<JsonObject> members) {
        double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180, sumLat = 0, sumLon = 0;
        JsonArray cpoi = new JsonArray();
        for (JsonObject m : members) {
            double lat = m.get("lat").getAsDouble();
            double lon = m.get("lon").getAsDouble();
            minLat = Math.min(minLat, lat);
            maxLat = Math.max(maxLat, lat);
            minLon = Math.min(minLon, lon);
            maxLon = Math.max(maxLon, lon);
            sumLat += lat;
            sumLon += lon;
            cpoi.add(poi(m));
        }
        JsonObject cluster = new JsonObject();
        cluster.addProperty("id", "cluster-" + members.get(0).get("id").getAsString());
        cluster.add("p", xy(sumLat / members.size(), sumLon / members.size()));
        cluster.addProperty("ic", 13);
        cluster.addProperty("cs", members.size());
        cluster.add("cbl", xy(minLat, minLon));
        cluster.add("ctr", xy(maxLat, maxLon));
        cluster.add("cpoi", cpoi);
        return cluster;
    }

    private static JsonObject xy(double lat, double lon) {
        JsonObject p = new JsonObject();
        p.addProperty("x", lon);
        p.addProperty("y", lat);
        return p;
    }

    private static JsonObject address(JsonObject place) {
        JsonObject address = new JsonObject();
        for (String key : new String[] {"streetName", "streetNumber", "postalCode", "municipality",
                "countrySubdivision", "country", "countryCode", "countryCodeISO3"}) {
            address.addProperty(key, str(place, key));
        }
        address.addProperty("freeformAddress", freeform(place));
        return address;
    }

    private static String freeform(JsonObject place) {
        return str(place, "streetName") + " " + str(place, "streetNumber") + ", "
                + str(place, "postalCode") + " " + str(place, "municipality");
    }

    private static List<String> words(JsonObject place) {
        List<String> words = new ArrayList<>();
        for (String key : new String[] {"name", "category", "streetName", "streetNumber", "postalCode",
                "municipality", "country", "countryCode"}) {
            String value = str(place, key);
            if (value != null) {
                for (String w : value.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                    if (!w.isEmpty()) {
                        words.add(w);
                    }
                }
            }
        }
        return words;
    }

    private static String str(JsonObject place, String key) {
        JsonElement value = place.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static double distance(JsonObject place, double lat, double lon) {
        return Replies.distance(lat, lon, place.get("lat").getAsDouble(), place.get("lon").getAsDouble());
    }
}
