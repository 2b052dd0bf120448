package com.obsatro.mydrive.ttcloud.navkitworker.model.search;

import java.io.Serializable;

/**
 * Serializable so it can be stored in a Bundle under BUNDLE_KEY. Every non-transient field type
 * must also be Serializable, or writing the object throws NotSerializableException.
 */
public class SearchResultItem implements Serializable {


    /**
     * Key to be used to tie the SearchResultItem object to a Bundle Item
     */
    public static final String BUNDLE_KEY = "SEARCH_RESULT_KEY";

    public static final String TYPE_POI = "POI";

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2916706012162503272L;

    private String type;
    private double dist;
    private Poi poi;
    private Address address;
    private Position position;
    private PoiCategory category;



    /**
     * Type of the "Search Hit", i.e. POI, Address, Country, etc...
     * @return the type of the search result item.
     */
    public String getType() {
        return type;
    }

    /**
     * Search Hit distance from the point of main request in meter
     * @return distance of search hit
     */
    public double getDistanceInMeters() {
        return dist;
    }

    /**
     * null if this is not a POI
     * @return the POI represented by this search item
     */
    public Poi getPoi() {
        return poi;
    }

    /**
     * Will be null if this is not an Address-type search
     * @return an address matching the search query
     */
    public Address getAddress() {
        return address;
    }


    /**
     * @return the position of the search hit, may be null
     */
    public Position getPosition() {
        return position;
    }



    /**
     * Exact, case-sensitive comparison against TYPE_POI. Calling equals on the constant rather
     * than on the field means a null type returns false instead of throwing.
     */
    public boolean isPOI() {
        return TYPE_POI.equals(type);
    }

}
