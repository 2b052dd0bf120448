/*
 * Holds the parsed parts of a location reference: coordinates, free-text query and label.
 * Constructors either take coordinates directly or pass a string to addQueryString. That method
 * recognises "lat,lon" with an optional "(label)" and otherwise keeps the trimmed text as the
 * query. Unset parts stay null, so callers check the contains methods before using the getters.
 * GeoParserFactory builds instances from URI strings.
 */
package com.obsatro.mydrive;

import com.google.common.base.Strings;
import com.obsatro.mydrive.commons.models.MADCoordinates;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class parses the types of geo url shortcuts.
 */
public final class GeoParser {

    /**
     * Fixed-size list from Arrays.asList; nothing in this class reads it.
     */
    public static final List<String> SUPPORTED_SCHEMAS = Arrays.asList("geo", "google.navigation", "http", "https");
    private MADCoordinates mCoordinates;
    private String mQuery;
    private String mLabel;

    public GeoParser() {
    }

    public GeoParser(final String queryString, final String label) {
        this.mLabel = label;
        addQueryString(queryString);
    }

    public GeoParser(double lat, double lon) {
        this(lat, lon, null);
    }

    public GeoParser(double lat, double lon, String label) {
        this(lat, lon, label, null);
    }

    /**
     * Coordinates are stored only when both lat and lon are more than 0.001 from zero, so (0.0005,
     * 10) leaves them null. The q string is applied afterwards. If q itself is "lat,lon(label)",
     * it replaces these coordinates and the label and skips the near-zero check.
     */
    public GeoParser(double lat, double lon, String label, String q) {
        if ((lon < -0.001 || lon > 0.001) && (lat < -0.001 || lat > 0.001)) {
            mCoordinates = new MADCoordinates(lat, lon);
        }

        this.mLabel = label;
        addQueryString(q);
    }

    /**
     * Coordinates outside about ±90/±180, with 0.001 slack, count as absent even though
     * getCoordinates still returns them.
     */
    public boolean containsCoordinates() {
        return mCoordinates != null && coordinatesAreInRange();
    }

    public boolean containsQuery() {
        // The trim check treats whitespace-only text as no query.
        return !Strings.isNullOrEmpty(mQuery) && !mQuery.trim().isEmpty();
    }

    public boolean containsLabel() {
        return !Strings.isNullOrEmpty(mLabel) && !mLabel.trim().isEmpty();
    }

    public MADCoordinates getCoordinates() {
        return mCoordinates;
    }

    public String getQuery() {
        return mQuery;
    }

    public String getLabel() {
        return mLabel;
    }

    private boolean coordinatesAreInRange() {
        boolean latCorrect = mCoordinates.getLatitude() > -90.001 && mCoordinates.getLatitude() < 90.001;
        boolean lngCorrect = mCoordinates.getLongitude() > -180.001 && mCoordinates.getLongitude() < 180.001;
        return latCorrect && lngCorrect;
    }

    /**
     * Groups 1 and 3 hold latitude and longitude and group 6 holds the text inside a trailing
     * "(...)". Example: "48.1, 11.5(Office)" gives 48.1, 11.5 and label "Office"; parseDouble
     * ignores the leading space. A match without parentheses sets the label to null, replacing any
     * earlier label. Non-matching non-blank text becomes the trimmed query, and blank text changes
     * nothing.
     */
    private void addQueryString(final String q) {
        if (q == null) return;
        String noLabel = "(\\s?\\-?[0-9]+(\\.[0-9]+)?),(\\s?\\-?[0-9]+(\\.[0-9]+)?)";
        String withLabel = noLabel + "(\\((.*)\\))?$";
        Matcher matcher = Pattern.compile(withLabel).matcher(q.trim());

        if (matcher.matches()) {
            mCoordinates = new MADCoordinates(Double.parseDouble(matcher.group(1)),
                    Double.parseDouble(matcher.group(3)));
            mLabel = matcher.group(6);
        } else if (q.trim().length() != 0) {
            mQuery = q.trim();
        }
    }
}
