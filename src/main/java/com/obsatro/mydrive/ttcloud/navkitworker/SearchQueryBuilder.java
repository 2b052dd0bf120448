/*
 * Assembles a search request URL through a fluent builder whose setters only store values, while
 * build() validates and then concatenates them. The URL is the base URL, the encoded query, a dot,
 * the lowercased content type, '?', the key as given, then '&name=value' pairs for language,
 * coordinates, radius, limit and typeahead. Int fields use Integer.MIN_VALUE to mean unset, so
 * zero and negative values are still sent. Search area type and sort order are checked by validate
 * but never written into the URL.
 */
package com.obsatro.mydrive.ttcloud.navkitworker;

import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class SearchQueryBuilder extends QueryBuilder {

    private static final String PARAM_LIMIT     = "limit";
    private static final String PARAM_TYPE_AHEAD = "typeahead";
    private static final String PARAM_LANGUAGE  = "language";
    private static final String PARAM_LAT       = "lat";
    private static final String PARAM_LON       = "lon";
    private static final String PARAM_RADIUS    = "radius";

    public enum SearchType {
        Poi,
        Address,
        All
    }

    public enum SortByType {
        Score,
        Distance
    }

    public enum SearchAreaType {
        Circle,
        World
    }

    private ContentType contentType;
    private String      baseURL;
    private String      query;
    private String      key;

    private SearchAreaType searchAreaType;
    private NKWLatLong     center;
    /**
     * The int overload of addQueryOptionalParam skips this sentinel, and validate uses it to tell
     * whether a World search was given a radius.
     */
    private int                radius = Integer.MIN_VALUE;
    private int                limit  = Integer.MIN_VALUE;

    private SortByType sortBy;
    private boolean    typeAhead;
    private String language;

    /**
     * Instances come only from createBuilder, which the factory wraps with defaults.
     */
    private SearchQueryBuilder() {

    }

    public static SearchQueryBuilder createBuilder() {
        return new SearchQueryBuilder();
    }

    /**
     * Validation comes first, so missing fields throw before any string is built. Nothing is
     * reset, so a second call returns the same URL.
     */
    public String build() {
        validate();
        return prepareQuery();
    }

    public SearchQueryBuilder useDefaultBaseURL() {
        setBaseURL(getBaseUrl(Mode.SEARCH));
        return this;
    }

    public SearchQueryBuilder setBaseURL(String baseURL) {
        this.baseURL = baseURL;
        return this;
    }

    public SearchQueryBuilder setContentType(ContentType contentType) {
        this.contentType = contentType;
        return this;
    }

    public SearchQueryBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    /**
     * The query is encoded when it is set: "pizza place" is stored as "pizza+place". An empty
     * input stays empty and validate rejects it later.
     */
    public SearchQueryBuilder setQuery(String query) {
        this.query = createEncodedQuery(query);
        return this;
    }

    public SearchQueryBuilder setLanguage(String language) {
        this.language = language;
        return this;
    }

    public SearchQueryBuilder setSearchAreaType(SearchAreaType searchAreaType) {
        this.searchAreaType = searchAreaType;
        return this;
    }

    public SearchQueryBuilder setCenter(NKWLatLong center) {
        this.center = center;
        return this;
    }

    public SearchQueryBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public SearchQueryBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public SearchQueryBuilder setSortBy(SortByType sortBy) {
        this.sortBy = sortBy;
        return this;
    }

    public SearchQueryBuilder setTypeAhead(boolean typeAhead) {
        this.typeAhead = typeAhead;
        return this;
    }

    @Override
    public String build(RouteOptionsModel options) {
        return build();
    }

    /**
     * Every check throws the same exception with no message, so a caller cannot tell which rule
     * failed.
     */
    private void validate() {
        if (baseURL == null || baseURL.isEmpty()) {
            throw new SearchQueryBuilderException();
        }

        if (key == null || key.isEmpty()) {
            throw new SearchQueryBuilderException();
        }

        if (query == null || query.isEmpty()) {
            throw new SearchQueryBuilderException();
        }

        // circle search conditions
        if (searchAreaType == SearchAreaType.Circle || sortBy == SortByType.Distance) {
            // A Circle area or a distance sort needs a center, while a World search may still
            // carry one.
            if (center == null) {
                throw new SearchQueryBuilderException();
            }
        }

        // world search conditions
        if (searchAreaType == SearchAreaType.World && radius != Integer.MIN_VALUE) {
            // This is reached whenever a World search has any radius set, even zero.
            throw new SearchQueryBuilderException();
        }

        if (sortBy == SortByType.Distance) {
            if (center == null) {
                throw new SearchQueryBuilderException();
            }
        }
    }

    /**
     * With JSON content, query "pizza+place", key KEY, language "en-GB", center 51.5,-0.1, no
     * radius and limit 20, the result is base +
     * "pizza+place.json?KEY&language=en-GB&lat=51.5&lon=-0.1&limit=20&typeahead=true".
     */
    private String prepareQuery() {
        final StringBuilder queryBuilder = new StringBuilder();

        queryBuilder.append(baseURL);
        queryBuilder.append(query);
        // The dot is always added, so with no content type the path ends in "." just before '?'.
        queryBuilder.append('.');
        if (contentType != null) {
            queryBuilder.append(contentType.name()
                                    .toLowerCase());
        }

        queryBuilder.append('?');
        queryBuilder.append(key);

        addQueryOptionalParam(PARAM_LANGUAGE, language, queryBuilder);

        // Radius is written only alongside a center, and even then only when it was set.
        if (center != null) {
            addQueryOptionalParam(PARAM_LAT, center.getLat(), queryBuilder);
            addQueryOptionalParam(PARAM_LON, center.getLon(), queryBuilder);
            addQueryOptionalParam(PARAM_RADIUS, radius, queryBuilder);
        }

        addQueryOptionalParam(PARAM_LIMIT, limit, queryBuilder);

        // Written every time as "true" or "false", because the boolean overload has no unset
        // state.
        addQueryOptionalParam(PARAM_TYPE_AHEAD, typeAhead, queryBuilder);

        return queryBuilder.toString();
    }

    private void addQueryOptionalParam(String name, String val, StringBuilder queryBuilder) {
        if (val != null) {
            queryBuilder.append('&');
            queryBuilder.append(name);
            queryBuilder.append('=');
            queryBuilder.append(val);
        }
    }

    private void addQueryOptionalParam(String name, int val, StringBuilder queryBuilder) {
        if (val != Integer.MIN_VALUE) {
            queryBuilder.append('&');
            queryBuilder.append(name);
            queryBuilder.append('=');
            queryBuilder.append(val);
        }
    }

    private void addQueryOptionalParam(String name, boolean val, StringBuilder queryBuilder) {
        queryBuilder.append('&');
        queryBuilder.append(name);
        queryBuilder.append('=');
        queryBuilder.append(val);
    }

    /**
     * There is no unset value for a double, so it is always appended in Java's default
     * double-to-string form.
     */
    private void addQueryOptionalParam(String name, double val, StringBuilder queryBuilder) {
        queryBuilder.append('&');
        queryBuilder.append(name);
        queryBuilder.append('=');
        queryBuilder.append(val);
    }

    /**
     * Java platforms must support UTF-8, so the catch is not expected to run; it rethrows
     * unchecked if it does.
     */
    private String createEncodedQuery(String query) {
        try {
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private class SearchQueryBuilderException extends RuntimeException {

        private static final long serialVersionUID = -7273294644874482691L;
    }

}
