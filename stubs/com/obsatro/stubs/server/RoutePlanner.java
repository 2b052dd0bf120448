package com.obsatro.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the route planning behind the GOR "V1/planner/nkw/{points}/json" call: plans a path
 * through the given points along great circles (alternatives bend each leg aside), its length is
 * the great-circle length of that path and its travel time follows from a speed per travel mode and
 * route type. Answers are itineraries in the JSON the app reads (commons.models.gor.Itinerary).
 */
final class RoutePlanner {
    static final double THRILLING_LIMIT_M = 200000;
    private static final double STEP_M = 2000;

    static final class Request {
        List<double[]> points = new ArrayList<>();
        List<Integer> radii = new ArrayList<>();
        String travelMode = "car";
        String routeType = "fastest";
        List<String> avoid = new ArrayList<>();
        Date departAt;
        Date arriveAt;
        int alternatives;
    }

    private RoutePlanner() {
    }

    /** "lat,lon:circle(lat,lon,radius):lat,lon" as the app's RoutingQueryBuilder writes it. */
    static void parsePoints(String text, Request into) {
        for (String point : text.split(":")) {
            String p = point.trim();
            int radius = 0;
            if (p.startsWith("circle(") && p.endsWith(")")) {
                String[] parts = p.substring(7, p.length() - 1).split(",");
                radius = Integer.parseInt(parts[2].trim());
                p = parts[0] + "," + parts[1];
            }
            String[] ll = p.split(",");
            into.points.add(new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
            into.radii.add(radius);
        }
    }

    static double straightLength(List<double[]> points) {
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            total += Replies.distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        return total;
    }

    /** Average speed in m/s for a travel mode and route type. */
    static double speed(Request request) {
        double kmh;
        switch (request.travelMode.toLowerCase(Locale.ROOT)) {
            case "pedestrian": kmh = 5; break;
            case "bicycle": kmh = 15; break;
            case "truck": case "bus": case "camper": case "camper_heavy": case "car_with_caravan": kmh = 60; break;
            default: kmh = 75; break;
        }
        switch (request.routeType.toLowerCase(Locale.ROOT)) {
            case "shortest": kmh *= 0.8; break;
            case "eco": kmh *= 0.9; break;
            case "thrilling": kmh *= 0.7; break;
            default: break;
        }
        if (kmh > 20 && request.avoid.contains("motorways")) {
            kmh *= 0.8;
        }
        return kmh / 3.6;
    }

    /** The main route and the asked-for alternatives, each as an itinerary. */
    static JsonArray plan(Request request) {
        JsonArray routes = new JsonArray();
        for (int alternative = 0; alternative <= request.alternatives; alternative++) {
            routes.add(itinerary(request, alternative));
        }
        return routes;
    }

    static JsonObject itinerary(Request request, int alternative) {
        List<double[]> path = new ArrayList<>();
        for (int i = 1; i < request.points.size(); i++) {
            double[] a = request.points.get(i - 1);
            double[] b = request.points.get(i);
            // An alternative bends the leg through a point pushed aside from its middle by a
            // tenth of the leg per alternative, alternating sides.
            double side = alternative == 0 ? 0 : (alternative % 2 == 1 ? 1 : -1) * 0.1 * ((alternative + 1) / 2);
            double[] middle = {(a[0] + b[0]) / 2 - side * (b[1] - a[1]), (a[1] + b[1]) / 2 + side * (b[0] - a[0])};
            if (path.isEmpty()) {
                path.add(a);
            }
            interpolate(a, middle, path);
            interpolate(middle, b, path);
        }
        if (path.isEmpty() && !request.points.isEmpty()) {
            path.add(request.points.get(0));
        }
        int length = (int) Math.round(straightLength(path));
        int seconds = (int) Math.round(length / speed(request));
        long depart;
        if (request.arriveAt != null) {
            depart = request.arriveAt.getTime() - seconds * 1000L;
        } else {
            depart = request.departAt != null ? request.departAt.getTime() : System.currentTimeMillis();
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));

        JsonObject summary = new JsonObject();
        summary.addProperty("lengthInMeters", length);
        summary.addProperty("travelTimeInSeconds", seconds);
        summary.addProperty("trafficDelayInSeconds", 0);
        summary.addProperty("departureTime", iso.format(new Date(depart)));
        summary.addProperty("arrivalTime", iso.format(new Date(depart + seconds * 1000L)));

        JsonArray waypoints = new JsonArray();
        for (int i = 0; i < request.points.size(); i++) {
            JsonObject waypoint = new JsonObject();
            boolean soft = request.radii.get(i) > 0;
            waypoint.addProperty("type", soft ? "SOFT" : "HARD");
            JsonArray latLon = new JsonArray();
            latLon.add(request.points.get(i)[0]);
            latLon.add(request.points.get(i)[1]);
            waypoint.add("pointLatLon", latLon);
            waypoint.addProperty("radius", soft ? request.radii.get(i) : 20);
            waypoints.add(waypoint);
        }
        JsonArray coordinates = new JsonArray();
        for (double[] p : path) {
            JsonArray c = new JsonArray();
            c.add(p[0]);
            c.add(p[1]);
            c.add(0);
            coordinates.add(c);
        }
        String mode = request.travelMode.toUpperCase(Locale.ROOT);
        String cost = request.routeType.toUpperCase(Locale.ROOT);
        JsonObject segment = new JsonObject();
        segment.addProperty("travelMode", mode);
        segment.addProperty("costModel", cost);
        segment.add("waypoints", waypoints);
        segment.add("pathLatLonAlt", coordinates);
        JsonArray segments = new JsonArray();
        segments.add(segment);

        JsonObject itinerary = new JsonObject();
        itinerary.addProperty("mainTravelMode", mode);
        itinerary.addProperty("costModel", cost);
        itinerary.addProperty("lengthInMeters", length);
        itinerary.addProperty("durationInSeconds", seconds);
        itinerary.addProperty("trafficDelayInSeconds", "0");
        itinerary.addProperty("visibility", "PRIVATE");
        double[] first = request.points.get(0);
        double[] last = request.points.get(request.points.size() - 1);
        itinerary.addProperty("roundTrip", request.points.size() > 2 && first[0] == last[0] && first[1] == last[1]);
        JsonArray avoid = new JsonArray();
        request.avoid.forEach(avoid::add);
        itinerary.add("avoidOptions", avoid);
        itinerary.add("planningSummary", summary);
        itinerary.add("segments", segments);
        return itinerary;
    }

    private static void interpolate(double[] from, double[] to, List<double[]> path) {
        double d = Replies.distance(from[0], from[1], to[0], to[1]);
        int steps = Math.max(1, Math.min(100, (int) Math.ceil(d / STEP_M)));
        for (int s = 1; s <= steps; s++) {
            double f = (double) s / steps;
            path.add(new double[] {from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f});
        }
    }
}
