package com.obsatro.navcloud.client.android.pois;

/** Posted when a POI file's folder was deleted. */
public class POIDeleted {
    private final String poiName;

    public POIDeleted(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiName() {
        return poiName;
    }
}
