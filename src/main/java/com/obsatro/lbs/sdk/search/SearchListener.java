package com.obsatro.lbs.sdk.search;

/**
 * Receives the result of a search with the caller's user data.
 */
public interface SearchListener {
    void handleSearchResult(SearchResultData result, Object userData);
}
