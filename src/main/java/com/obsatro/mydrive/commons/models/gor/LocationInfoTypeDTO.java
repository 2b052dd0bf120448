package com.obsatro.mydrive.commons.models.gor;

/**
 * Enum with types of locations available for creating the location info.
 */
public enum LocationInfoTypeDTO {
    /**
     * Parcelled by ordinal in LocationInfo, so add new constants only at the end.
     */
    ADDRESS, POI
}
