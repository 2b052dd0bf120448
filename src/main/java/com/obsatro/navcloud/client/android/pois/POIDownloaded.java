package com.obsatro.navcloud.client.android.pois;

/** Posted when a POI file was downloaded into its folder. */
public class POIDownloaded {
    private final String poiName;

    public POIDownloaded(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiName() {
        return poiName;
    }
}
