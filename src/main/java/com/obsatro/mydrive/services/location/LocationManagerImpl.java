/*
 * Passes fixes from Android's location service on to the app's own listeners through one system
 * subscription that all of them share. register and unregister keep the listener list and start or
 * stop that subscription as the list fills or empties, and locationPermissionChanged tears it down
 * and sets it up again. The mUpdating flag keeps startUpdates from requesting twice and keeps
 * stopUpdates from removing requests never made. The three methods that change the list or the
 * flag are synchronized.
 */
package com.obsatro.mydrive.services.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LocationManager over Android's: while any listener is registered it asks the GPS and network
 * providers for updates and passes every fix on; a new listener first gets the last known fix.
 */
public class LocationManagerImpl implements LocationManager {

    /**
     * Fixes arrive at most once per second, and no minimum movement is needed between two fixes.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;

    private final Context mContext;
    private final android.location.LocationManager mSystemLocationManager;
    /**
     * Copy-on-write, so mSystemListener can loop over the list on the main looper while register
     * or unregister change it on another thread.
     */
    private final List<LocationListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * True once updates were requested from at least one provider.
     */
    private boolean mUpdating;

    /**
     * The one listener handed to the system for every provider; each fix goes to all registered
     * listeners in the order they registered.
     */
    private final LocationListener mSystemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (LocationListener listener : mListeners) {
                listener.onLocationChanged(location);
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

    public LocationManagerImpl(Context context) {
        // The application context is kept when there is one, since it outlives any activity passed
        // in.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This may be null; every later use checks mSystemLocationManager for null first.
        mSystemLocationManager = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public synchronized void register(LocationListener listener) {
        // A listener registered twice is kept once and does not get the last known fix again.
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        // The new listener gets the newest cached fix at once instead of waiting for the first
        // live one; when there is no permission or no fix, nothing is sent.
        Location last = lastKnownLocation();
        if (last != null) {
            listener.onLocationChanged(last);
        }
        // Only the first successful request does anything, because later calls return early once
        // mUpdating is set.
        startUpdates();
    }

    @Override
    public synchronized void unregister(LocationListener listener) {
        mListeners.remove(listener);
        // Updates stop only when the last listener is gone.
        if (mListeners.isEmpty()) {
            stopUpdates();
        }
    }

    @Override
    public boolean isLocationServiceEnabled() {
        return mSystemLocationManager != null
                && (mSystemLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || mSystemLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public synchronized void locationPermissionChanged() {
        // Stopping first and then starting lets a newly granted permission take effect, while a
        // revoked one leaves updates off because startUpdates returns early.
        stopUpdates();
        if (!mListeners.isEmpty()) {
            startUpdates();
        }
    }

    private boolean hasPermission() {
        return mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public Location getLastKnownLocation() {
        return lastKnownLocation();
    }

    @SuppressWarnings("MissingPermission")
    private Location lastKnownLocation() {
        if (mSystemLocationManager == null || !hasPermission()) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked, and the fix with the latest timestamp wins whatever
        // its accuracy. For example, GPS at time 1000 and network at 1500 gives the network fix;
        // on equal times the first one found stays.
        for (String provider : mSystemLocationManager.getProviders(true)) {
            Location location = mSystemLocationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @SuppressWarnings("MissingPermission")
    private void startUpdates() {
        if (mUpdating || mSystemLocationManager == null || !hasPermission()) {
            return;
        }
        // Other enabled providers are skipped; if neither GPS nor network is enabled, mUpdating
        // stays false so a later call can try again.
        for (String provider : mSystemLocationManager.getProviders(true)) {
            if (android.location.LocationManager.GPS_PROVIDER.equals(provider)
                    || android.location.LocationManager.NETWORK_PROVIDER.equals(provider)) {
                mSystemLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M,
                        mSystemListener, Looper.getMainLooper());
                mUpdating = true;
            }
        }
    }

    private void stopUpdates() {
        // removeUpdates drops the system listener from all providers at once, and the flag is
        // cleared either way.
        if (mUpdating && mSystemLocationManager != null) {
            mSystemLocationManager.removeUpdates(mSystemListener);
        }
        mUpdating = false;
    }
}
