/*
 * Tries, for up to ten minutes, to save the device's recent position as the last-known-car
 * favorite. scheduleRun records the start time and posts run to a main-looper handler. run uses
 * the last known location if it is under five minutes old; otherwise, while the window is open, it
 * reposts itself every 15 seconds. A fresh fix is reverse geocoded, and it is saved with its first
 * free-form address only when the sync manager has a latest destination. cancel stops the attempt
 * at any point.
 */
package com.obsatro.mydrive.trafficviewer;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocoder;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.services.location.LocationManager;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;

class SaveCarPositionTask implements Runnable, LocationListener {

    /**
     * Limits in milliseconds: a 600,000 ms (ten minute) retry window, a 300,000 ms (five minute)
     * maximum fix age and 15,000 ms between polls.
     */
    private static final long TIME_OUT = 10 * 60 * 1000L;
    private static final long LOCATION_VALIDITY_TIME = 5 * 60 * 1000L;
    private static final long FREQUENCY = 15_000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CloudSynchronizationManager cloudSynchronizationManager;
    private final AnalyticsManager analyticsManager;
    private final LocationManager locationManager;
    /**
     * Wall-clock start of the current attempt; zero marks no active attempt, which makes
     * shouldRetry return false.
     */
    private long startTimestamp;

    public SaveCarPositionTask(CloudSynchronizationManager cloudSynchronizationManager,
                               AnalyticsManager analyticsManager,
                               LocationManager locationManager) {
        this.cloudSynchronizationManager = cloudSynchronizationManager;
        this.analyticsManager = analyticsManager;
        this.locationManager = locationManager;
    }

    @SuppressWarnings("checkstyle:NeedBraces")
    @Override
    public void run() {
        Location location = locationManager.getLastKnownLocation();
        // Age is measured on elapsed realtime, so a fix from 180,000 ms ago is used and one from
        // 360,000 ms ago is not.
        if (location !=null && getLocationAgeMs(location) < LOCATION_VALIDITY_TIME) {
            // Clearing the start time and unregistering end the attempt before the geocode runs,
            // so a stray later run will not retry.
            startTimestamp = 0;
            locationManager.unregister(this);
            // Without a latest destination nothing is saved, but the attempt still ends here.
            if (cloudSynchronizationManager.getLatestDestination() != null) {
                ReverseGeocoder.reverseGeocode(
                        new Coordinates(location.getLatitude(), location.getLongitude()),
                        null,
                        (addressList, errorInfo) -> {
                            // Only the first result counts, and only if it has a free-form
                            // address; otherwise no favorite is stored and no analytics hit is
                            // sent.
                            if (addressList != null && !addressList.isEmpty()) {
                                ReverseGeocodeData address = addressList.get(0);
                                if (address.freeformAddress != null) {
                                    cloudSynchronizationManager.setLastKnownCarLocationFavorite(
                                            new MADCoordinates(
                                                    location.getLatitude(),
                                                    location.getLongitude()),
                                            address.freeformAddress);
                                    analyticsManager.sendEventHit(
                                            "Map",
                                            "MY_PLACES",
                                            "FAVOURITE_ADDED",
                                            "car_auto");
                                }
                            }
                        },
                        null);
            }
        } else if (shouldRetry()) {
            // Registers as a location listener and polls again in 15 seconds. The listener
            // callbacks are empty, so positions are read only through getLastKnownLocation. Over
            // the ten-minute window this gives about 40 polls.
            locationManager.register(this);
            handler.postDelayed(this, FREQUENCY);
        } else {
            // The window has expired or was never opened, as when run is called without
            // scheduleRun, so polling stops without saving.
            startTimestamp = 0;
            locationManager.unregister(this);
        }
    }

    private boolean shouldRetry() {
        // Example: after a start at time t, a run at t+585 s retries and a run at t+600 s stops.
        // With startTimestamp at zero the difference is the full epoch time, which exceeds the
        // limit.
        return (System.currentTimeMillis() - startTimestamp) < TIME_OUT;
    }

    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    public void scheduleRun() {
        startTimestamp = System.currentTimeMillis();
        // Removing pending posts first keeps at most one queued run of this task.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void cancel() {
        startTimestamp = 0;
        locationManager.unregister(this);
        handler.removeCallbacks(this);
    }

    private static long getLocationAgeMs(Location location) {
        long currentTimeNano = SystemClock.elapsedRealtimeNanos();
        long locationTimeNano = location.getElapsedRealtimeNanos();
        // Converts nanoseconds to milliseconds: a gap of 120,000,000,000 ns gives 120,000 ms.
        return (currentTimeNano - locationTimeNano) / 1_000_000L;
    }
}
