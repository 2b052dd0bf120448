package com.obsatro.navcloud.client;

/**
 * The server's answer for one POI file in a remove request.
 */
public class POIRemovalResult {
    private String name;
    private boolean removed;

    public String getName() {
        return name;
    }

    public boolean isRemoved() {
        return removed;
    }
}
