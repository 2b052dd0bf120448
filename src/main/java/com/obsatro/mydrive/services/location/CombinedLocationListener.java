package com.obsatro.mydrive.services.location;

/**
 * Gets the best position that a CombinedLocationProvider knows, each time it changes.
 */
public interface CombinedLocationListener {
    void onLocationChanged(CombinedLocationProvider.LocationEvent locationEvent);
}
