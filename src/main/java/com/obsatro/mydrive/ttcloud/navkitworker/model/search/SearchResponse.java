/*
 * Holds one search's hits together with a Summary and the search type. The getters create an empty
 * list or Summary on first use, so callers never receive null from them, even after
 * setResults(null).
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.search;

import com.obsatro.mydrive.ttcloud.navkitworker.SearchQueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse {

    private List<SearchResultItem> results;
    private Summary summary;


    /**
     * Defaults to All. AllSearchResponse sets the same value again.
     */
    protected SearchQueryBuilder.SearchType searchType = SearchQueryBuilder.SearchType.All;

    public List<SearchResultItem> getResults() {
        if (results == null) {
            results = new ArrayList<>();
        }
        return results;
    }

    public void setResults(List<SearchResultItem> results) {
        this.results = results;
    }

    public Summary getSummary() {
        if (summary == null) {
            summary = new Summary();
        }
        return summary;
    }

    /**
     * Goes through getResults, so a null list is replaced by an empty one before it is cleared.
     */
    public void clear() {
        getResults().clear();
    }

    public boolean isEmpty() {
        return getResults().isEmpty();
    }

    @Override
    public String toString() {
        // Reads the field directly, so it prints null when no list was ever set or requested. The
        // summary is left out.
        return "SearchResponse{" +
                "results=" + results +
                ", searchType=" + searchType +
                '}';
    }

    /**
     * Response whose search type is All.
     */
    public static class AllSearchResponse extends SearchResponse {
        public AllSearchResponse() {
            searchType = SearchQueryBuilder.SearchType.All;
        }
    }
}
