package com.obsatro.mydrive.commons.models.gor;

import com.obsatro.mydrive.commons.models.MADCoordinates;

/**
 * Contract for objects that provide an address and coordinates.
 */
public interface NavCloudLocationConvertible {
    /**
     * Implementers supply the address in two forms plus its coordinates.
     */
    String getAddress();

    String getPlainAddress();

    MADCoordinates getCoordinates();
}
