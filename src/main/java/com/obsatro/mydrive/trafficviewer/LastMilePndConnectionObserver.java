/*
 * Manages the car-position favorite as the connection status reported by PndController changes.
 * register hooks a listener into the cloud synchronization manager and subscribes to the
 * controller's status stream, and unregister undoes both. On CONNECTED, every favorite marked as a
 * car is removed. Any other status starts a SaveCarPositionTask that tries to store the current
 * position as the car favorite. Status handling runs on the RxJava computation scheduler.
 */
package com.obsatro.mydrive.trafficviewer;

import android.content.Context;
import android.util.Log;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.CalculateRouteResponse;
import com.obsatro.pnd.PndController;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;

public class LastMilePndConnectionObserver {

    private final Context context;
    private final CloudSynchronizationManager cloudSynchronizationManager;
    private final AnalyticsManager analyticsManager;
    private final PndController pndController;
    /**
     * The same instance is passed to registerListener and unregisterListener, so the object
     * removed later is the one that was added.
     */
    private final DummyCloudSyncListener dummyCloudSyncListener = new DummyCloudSyncListener();
    /**
     * Holds the status subscription from register until unregister, and is null outside that span.
     */
    private Disposable disposable;

    public LastMilePndConnectionObserver(Context context,
                                         CloudSynchronizationManager cloudSynchronizationManager,
                                         AnalyticsManager analyticsManager,
                                         PndController pndController) {
        this.context = context;
        this.cloudSynchronizationManager = cloudSynchronizationManager;
        this.analyticsManager = analyticsManager;
        this.pndController = pndController;
    }

    public void register() {
        // Every callback of this listener is empty, so nothing is handled through it; it is paired
        // with the unregisterListener call in unregister.
        cloudSynchronizationManager.registerListener(
                NavCloudHelper.getInstance(context).getNavCloud().getEventBus(),
                dummyCloudSyncListener);
        // A stream error is only logged, and under RxJava rules the subscription then ends, so no
        // later status is handled until register runs again.
        disposable = pndController.getStatus()
                .observeOn(Schedulers.computation())
                .subscribe(
                        connectionStatus -> {
                            if (connectionStatus == PndController.Status.CONNECTED) {
                                // Each favorite whose isCar is true is removed with its own
                                // analytics hit, so two car favorites give two removals and two
                                // hits.
                                for (FavoriteWrapper fav : cloudSynchronizationManager.getFavorites().values()) {
                                    if (fav.isCar()) {
                                        cloudSynchronizationManager.removeFavorite(fav);
                                        analyticsManager.sendEventHit("Map",
                                                "MY_PLACES",
                                                "FAVOURITE_REMOVED",
                                                "car_auto");
                                    }
                                }
                            } else {
                                // Each non-CONNECTED status builds and schedules a new task with a
                                // new location manager; no reference to the task is kept, so
                                // unregister does not cancel it.
                                new SaveCarPositionTask(
                                        cloudSynchronizationManager,
                                        analyticsManager,
                                        new MyDriveServices(context).getLocationManager()
                                ).scheduleRun();
                            }
                        },
                        e -> Log.e("LastMilePndConnObserver", "register: ", e));
    }

    public void unregister() {
        cloudSynchronizationManager.unregisterListener(dummyCloudSyncListener);
        // The null check lets unregister be called before register, or twice, without a
        // NullPointerException.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Every synchronization callback is a no-op; the class only supplies an object to register and
     * unregister.
     */
    private static class DummyCloudSyncListener implements CloudSynchronizationManager.SynchronizationListener {
        @Override
        public void routeUpdated(CalculateRouteResponse route) {

        }

        @Override
        public void cloudDestinationUpdated(MADCoordinates coordinates, String address) {

        }

        @Override
        public void favoritesUpdated(Set<FavoriteWrapper> favoriteWrappers) {

        }

        @Override
        public void errorOccurred(Exception ex, ErrorSource source) {

        }
    }
}
