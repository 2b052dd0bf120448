package com.obsatro.mydrive.commons.models.gor;

/**
 * Enum with types of providers available for building location.
 */
public enum LocationInfoProviderDTO {
    /**
     * Parcelled by ordinal in LocationInfo, so add new constants only at the end.
     */
    TOM_TOM, TRIP_ADVISOR, UNDEFINED
}
