/*
 * Ties a view model's cloud synchronization listener to its binding. The manager is fetched once
 * from the NavCloudHelper singleton in the constructor, registered on the NavCloud event bus in
 * onBind and unregistered in onUnbind. The four listener callbacks are empty here, so subclasses
 * override only the updates they care about and get them only while bound. onBind and onUnbind
 * replace the parent versions without calling super.
 */
package com.obsatro.mydrive.ttcloud.navcloud.models;

import android.content.Context;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.ViewModel;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.CalculateRouteResponse;

import de.greenrobot.event.EventBus;

import java.util.Set;

public abstract class ViewModelWithCloudSynchronization<T extends ViewModel.Callback> extends ViewModelWithNavCloud<T> implements CloudSynchronizationManager.SynchronizationListener {

    /**
     * The same manager instance is used for register and unregister, so each onBind has a matching
     * removal in onUnbind.
     */
    private final CloudSynchronizationManager mSynchronizationManager;

    public ViewModelWithCloudSynchronization(Context context) {
        super(context);
        mSynchronizationManager = NavCloudHelper.getInstance(context).getCloudSynchronizationManager();
    }

    public CloudSynchronizationManager getSynchronizationManager() {
        return mSynchronizationManager;
    }

    @Override
    protected void onBind(T callback) {
        // A subclass that overrides onBind must call super here, or it is never registered and no
        // synchronization callback reaches it.
        EventBus eventBus = NavCloudHelper.getInstance(getContext()).getNavCloud().getEventBus();
        mSynchronizationManager.registerListener(eventBus, this);
    }

    @Override
    protected void onUnbind() {
        // Undoes the registration from onBind; binding again registers afresh.
        mSynchronizationManager.unregisterListener(this);
    }

    @Override
    public void cloudDestinationUpdated(MADCoordinates destinationCoordinates, String destinationName) {
        // to be overridden by subclasses, if needed
    }

    @Override
    public void routeUpdated(CalculateRouteResponse route) {
        // to be overridden by subclasses, if needed
    }

    @Override
    public void favoritesUpdated(Set<FavoriteWrapper> favorites) {
        // to be overridden by subclasses, if needed
    }

    @Override
    public void errorOccurred(Exception error, CloudSynchronizationManager.SynchronizationListener.ErrorSource errorSource) {
        // to be overridden by subclasses, if needed
    }

}
