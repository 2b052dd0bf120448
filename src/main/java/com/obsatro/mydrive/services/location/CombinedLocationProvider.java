package com.obsatro.mydrive.services.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.common.base.Optional;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Combines the GPS and network fixes of the app's LocationManager into one best position: a fix
 * replaces the current one when it is newer by more than STALE_MS or at least as accurate. Between
 * start and stop each change is sent to the listeners as a LocationEvent.
 */
public class CombinedLocationProvider {

    static final long STALE_MS = 2 * 60 * 1000;

    private final LocationManager mLocationManager;
    private final List<CombinedLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private Location mBest;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null && isBetter(location)) {
                mBest = location;
                LocationEvent event = new LocationEvent(Optional.of(location));
                for (CombinedLocationListener listener : mListeners) {
                    listener.onLocationChanged(event);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public CombinedLocationProvider(Context context) {
        this(new LocationManagerImpl(context));
    }

    CombinedLocationProvider(LocationManager locationManager) {
        mLocationManager = locationManager;
    }

    public void addListener(CombinedLocationListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(CombinedLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        mLocationManager.register(mLocationListener);
    }

    public void stop() {
        mLocationManager.unregister(mLocationListener);
    }

    private boolean isBetter(Location location) {
        if (mBest == null) {
            return true;
        }
        long age = location.getTime() - mBest.getTime();
        if (age > STALE_MS) {
            return true;
        }
        if (age < -STALE_MS) {
            return false;
        }
        return !location.hasAccuracy() ? !mBest.hasAccuracy() : !mBest.hasAccuracy() || location.getAccuracy() <= mBest.getAccuracy();
    }

    /**
     * The current best position, absent when none is known.
     */
    public static class LocationEvent {
        private final Optional<Location> mLocation;

        public LocationEvent(Optional<Location> location) {
            mLocation = location;
        }

        public Optional<Location> getLocation() {
            return mLocation;
        }
    }
}
