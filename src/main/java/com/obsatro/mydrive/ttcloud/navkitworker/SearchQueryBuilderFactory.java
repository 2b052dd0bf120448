/*
 * Provides a builder preset with the default search base URL, JSON content and a World area, to
 * which callers add key, query and options.
 */
package com.obsatro.mydrive.ttcloud.navkitworker;

public final class SearchQueryBuilderFactory {

    public static SearchQueryBuilder createDefaultSearchQueryBuilderWithoutCenter() {
        return SearchQueryBuilder.createBuilder()
                .useDefaultBaseURL()
                .setContentType(QueryBuilder.ContentType.JSON)
                .setSearchAreaType(SearchQueryBuilder.SearchAreaType.World);
    }
}
