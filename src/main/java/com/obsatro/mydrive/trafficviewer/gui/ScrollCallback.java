package com.obsatro.mydrive.trafficviewer.gui;

/**
 * Told when the user starts scrolling a search result list (e.g. to hide the keyboard).
 */
public interface ScrollCallback {
    void onScroll();
}
