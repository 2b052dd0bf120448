package com.obsatro.mydrive.services.location;

import android.location.Location;
import android.location.LocationListener;

/**
 * The app's source of device positions: listeners registered here get each new fix.
 */
public interface LocationManager {

    void register(LocationListener listener);

    void unregister(LocationListener listener);

    /**
     * @return the newest fix any provider knows, or null (none, or no location permission)
     */
    Location getLastKnownLocation();

    /**
     * @return true when a location provider (GPS or network) is switched on
     */
    boolean isLocationServiceEnabled();

    /**
     * Called when the user grants or revokes the location permission, so updates start or stop.
     */
    void locationPermissionChanged();
}
