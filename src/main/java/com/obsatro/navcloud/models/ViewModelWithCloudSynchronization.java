/*
 * Ties a view model to cloud synchronization events for as long as a view is bound. The manager
 * comes from the helper singleton at construction. The model registers as a listener on the
 * nav-cloud event bus in onBind and unregisters in onUnbind. All listener callbacks are empty
 * defaults, so subclasses override only the events they react to.
 */
package com.obsatro.navcloud.models;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.ViewModel;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navcloud.models.ViewModelWithNavCloud;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.CalculateRouteResponse;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * Extended version of a {@link ViewModel} that listens to cloud notifications.
 * 
 * @param <T> Callback type that must be implemented by Views that bind to it.
 */
public abstract class ViewModelWithCloudSynchronization<T extends ViewModel.Callback>
        extends ViewModelWithNavCloud<T> implements CloudSynchronizationManager.SynchronizationListener {

    private final CloudSynchronizationManager mSynchronizationManager;

    public ViewModelWithCloudSynchronization(final Context context) {
        super(context);
        // Fetched once and kept for the object's lifetime, so onBind and onUnbind always register
        // with and remove from the same manager.
        mSynchronizationManager =
                NavCloudHelper.getInstance(context).getCloudSynchronizationManager();
    }

    /** @return the cloud synchronization manager */
    public CloudSynchronizationManager getSynchronizationManager() {
        return mSynchronizationManager;
    }

    @Override
    protected void onBind(final T callback) {
        final EventBus bus = NavCloudHelper.getInstance(getContext()).getNavCloud().getEventBus();
        // Each bind registers again and is paired with the unregister in onUnbind, so callbacks
        // arrive only while a view is bound.
        mSynchronizationManager.registerListener(bus, this);
    }

    @Override
    protected void onUnbind() {
        mSynchronizationManager.unregisterListener(this);
    }

    /**
     * Errors from synchronization are ignored unless a subclass overrides this.
     */
    @Override
    public void errorOccurred(Exception e,
            CloudSynchronizationManager.SynchronizationListener.ErrorSource errorSource) {
        // Nothing to do
    }

    @Override
    public void favoritesUpdated(Set<FavoriteWrapper> favorites) {
        // Nothing to do
    }

    @Override
    public void cloudDestinationUpdated(MADCoordinates destination,
            @Nullable String destinationName) {
        // Nothing to do
    }

    @Override
    public void routeUpdated(CalculateRouteResponse route) {
        // Nothing to do
    }
}
