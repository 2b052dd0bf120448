package com.obsatro.lbs.sdk.geolocation;

import java.util.Vector;

/**
 * Receives the addresses found for a position, with the caller's user data.
 */
public interface ReverseGeocodeListener {
    void handleReverseGeocode(Vector<ReverseGeocodeData> results, Object userData);
}
