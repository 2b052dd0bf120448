/*
 * Receives the search result item that the user picks from the list.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResultItem;

public interface SearchCallback {
    void selectedSearchResult(SearchResultItem searchResultItem);
}
