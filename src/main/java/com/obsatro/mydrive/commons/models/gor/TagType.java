package com.obsatro.mydrive.commons.models.gor;

/**
* Enum Class to enumerate the acceptable types of tags
*/
public enum TagType {

    ITINERARY_DESCRIPTION,
    TOMTOM_ITINERARY_COLLECTION,
    TOMTOM_PREMIUM_ITINERARY_COLLECTION,
    COMMUNITY_ITINERARY_COLLECTION,
    PREFERRED_TRAVEL_MONTH;

    /**
     * Inverse of ordinal(). The constants must keep their order, and an index outside the range
     * throws.
     */
    public static TagType valueOf(int ordinal) {
        return TagType.values()[ordinal];
    }

}
