/*
 * Turns a location string into a GeoParser, choosing the parsing path by prefix: "geo",
 * "google.navigation", or otherwise a maps-style string with daddr= or q=. Input is normalised
 * first, with runs of whitespace and '+' collapsed into single spaces. Each path tries a
 * coordinate pattern, then a query pattern, and falls back to an empty GeoParser or the raw
 * remainder. All methods are static and share only the compiled patterns.
 */
package com.obsatro.mydrive;

import com.google.common.base.CharMatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains the logic to build the GeoParser.
 */
public class GeoParserFactory {
    /**
     * Group 1 is latitude and group 3 is longitude; an optional "?z=" zoom is matched but ignored,
     * and group 7 is the q value. Example: "geo:52.1,4.3?q=Dam(Square)" gives 52.1, 4.3 and query
     * "Dam(Square)".
     */
    private static final Pattern GEO_COORDINATE = Pattern.compile(
            "geo:(\\s?\\-?[0-9]+(\\.[0-9]+)?),(\\s?\\-?[0-9]+(\\.[0-9]+)?)(\\?z=[0-9]+)?(\\?q=(.+))?$");

    /**
     * Lazy text with an optional trailing "(label)"; group 3 is the label, so "Dam(Square)" gives
     * "Square".
     */
    private static final Pattern GEO_QUERY = Pattern.compile("(.+?)(\\((.*)\\))?$");
    private static final Pattern GOOGLE_NAVIGATION_COORDINATES = Pattern.compile(
            "google.navigation:q=(\\s?\\-?[0-9]+(\\.[0-9]+)?),(\\s?\\-?[0-9]+(\\.[0-9]+)?)(\\((.*)\\))?$");

    /**
     * Group 1 is the query and group 3 an optional parenthesised label; the unescaped dot in the
     * prefix matches any character.
     */
    private static final Pattern GOOGLE_NAVIGATION_QUERY = Pattern.compile("google.navigation:q=(.+?)(\\((.*)\\))?$");

    private static final Pattern GOOGLE_MAPS_COORDINATES = Pattern.compile(
            ".*(?:daddr|q)=(((.*)@)?(\\s?\\-?[0-9]+(\\.[0-9]+)?),(\\s?\\-?[0-9]+(\\.[0-9]+)?)(\\s?)(\\((.*)\\))?).*"
    );
    /**
     * Group 2 is the value after the last daddr= or q=, up to the next '&'.
     */
    private static final Pattern GOOGLE_MAPS_QUERY = Pattern.compile(".*(daddr|q)=([^\\&]+){1}.*");

    public static GeoParser create(final String data) {
        final String input = clearInput(data);
        if (input.startsWith("geo")) {
            return parseGeoString(input);
        } else if (input.startsWith("google.navigation")) {
            return parseGoogleNavigationCoordinatesString(input);
        } else {
            return parseGoogleMaps(input);
        }
    }

    private static GeoParser parseGeoString(final String input) {
        final Matcher matcher = GEO_COORDINATE.matcher(input);
        if (matcher.matches()) {
            double lat = Double.parseDouble(matcher.group(1));
            double lon = Double.parseDouble(matcher.group(3));
            String query = matcher.group(7);

            if (query == null) {
                return new GeoParser(lat, lon);
            }

            Matcher qmatcher = GEO_QUERY.matcher(query);
            String label = qmatcher.matches() ? qmatcher.group(3) : null;
            // The full query, label included, becomes q. GeoParser keeps it as the query unless it
            // parses as coordinates, in which case the coordinates and label are replaced.
            return new GeoParser(lat, lon, label, query);
        }

        return new GeoParser();
    }

    private static GeoParser parseGoogleNavigationCoordinatesString(final String input) {
        Matcher matcher = GOOGLE_NAVIGATION_COORDINATES.matcher(input);
        if (matcher.matches()) {
            return new GeoParser(
                    Double.parseDouble(matcher.group(1)),
                    Double.parseDouble(matcher.group(3)),
                    matcher.group(6)
            );
        }

        return parseGoogleNavigationQueryString(input);
    }

    private static GeoParser parseGoogleNavigationQueryString(final String input) {
        Matcher matcher = GOOGLE_NAVIGATION_QUERY.matcher(input);
        if (matcher.matches()) {
            return new GeoParser(matcher.group(1), matcher.group(3));
        }

        // Drops the 20 characters of "google.navigation:q=" and keeps the rest as the query; an
        // input shorter than 20 characters throws StringIndexOutOfBoundsException here.
        return new GeoParser(input.substring(20), null);
    }

    private static GeoParser parseGoogleMaps(final String input) {
        Matcher matcher = GOOGLE_MAPS_COORDINATES.matcher(input);
        if (matcher.matches()) {

            String label = null;

            // A name before "@" takes precedence over a parenthesised label.
            if (matcher.group(3) != null) {
                label = matcher.group(3);
            } else if (matcher.group(10) != null) {
                label = matcher.group(10);
            }

            double lat = Double.parseDouble(matcher.group(4));
            double lon = Double.parseDouble(matcher.group(6));
            // The near-zero check in GeoParser still applies, so a latitude or longitude within
            // 0.001 of zero leaves the coordinates unset.
            return label == null ? new GeoParser(lat, lon) : new GeoParser(lat, lon, label);
        }

        return parseGoogleMapsQuery(input);
    }

    private static GeoParser parseGoogleMapsQuery(final String input) {
        Matcher matcher = GOOGLE_MAPS_QUERY.matcher(input);
        if (matcher.matches()) {
            String query = matcher.group(2);
            return new GeoParser(query, null);
        }

        return new GeoParser();
    }

    private static String clearInput(final String input) {
        // Every run of breaking whitespace or '+' becomes one space, so "Main+St" becomes "Main
        // St". The result is not trimmed, so a leading space makes even a geo string fall through
        // to the maps branch.
        return CharMatcher.breakingWhitespace().or(CharMatcher.anyOf("+")).collapseFrom(input, ' ');
    }
}
