package com.obsatro.navcloud.client.android.pois;

import com.obsatro.navcloud.client.ActiveRoute;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.Favorites;
import com.obsatro.navcloud.client.FeedListener;
import com.obsatro.navcloud.client.POIs;
import com.obsatro.navcloud.client.Tracks;
import com.obsatro.navcloud.client.android.AbstractSyncManager;
import com.obsatro.navcloud.client.android.FileSynchronizationHandler;
import com.obsatro.navcloud.client.android.TaskDeque;
import com.obsatro.navcloud.client.domain.POIFile;

import de.greenrobot.event.EventBus;

import java.io.File;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Manage the download of POIs to the filesystem on an Android device.  It
 * implements this by queueing {@link POIDownloader}s and {@link POIDeleter}s, which are run by
 * an {@link POILooper}.
 *
 * <p> This is achieved by using an event based model. Changes to the POIs set are received in the
 * form of method calls to the {@link FeedListener#onPOIsChanged(AuthenticatedSession, POIs)}
 * method.
 * </p>
 *
 * <p>
 * Downloads are limited to one at a time.
 * </p>
 */
@ParametersAreNonnullByDefault
public class POIManager extends AbstractSyncManager<POIRunnable, POISyncState, POILooper> implements
        FeedListener {

    private final FileSynchronizationHandler fileSynchronizationHandler;

    /**
     * Create an instance of the {@link POIManager}, synchronizationState defines the current
     * actions allowed.
     *
     * @param fileSynchronizationHandler which maintains knowledge about which files are present
     *                                   and (potentially) deleted.
     * @param eventBus where changes to POIs are broadcast and POI requests are received.
     * @param synchronizationState the state used to define the current actions allowed.
     */
    public POIManager(final FileSynchronizationHandler fileSynchronizationHandler,
            final EventBus eventBus, final POISyncState synchronizationState) {
        super(eventBus);
        this.fileSynchronizationHandler = fileSynchronizationHandler;
        setSynchronizationState(synchronizationState);

        // registerSticky also delivers the latest sticky event at once, so the listener starts
        // with the current connection status.
        synchronized (this.eventBus) {
            this.eventBus.registerSticky(eventBusConnectionStatusListener);
        }
    }

    /**
     * Recursive method to help with the deletion of temporary or corrupted data from the disk.
     *
     * @param fileOrDirectory that should be deleted, directly if it's a file, recursively when it
     *                   is a directory.
     * @param deleteParent whether fileOrDirectory itself should be deleted as well.
     */
    private static void deleteRecursive(final File fileOrDirectory, final boolean deleteParent) {
        if (fileOrDirectory.isDirectory()) {
            // Children go first because File.delete() fails on a non-empty directory.
            for (final File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child, true);
            }
        }

        // With deleteParent false the root itself stays; subfolders and files are always removed.
        if (deleteParent && !fileOrDirectory.delete()) {
            LOGGER.debug("Deleting fileOrDirectory {} failed", fileOrDirectory);
        }
    }

    @Override
    public void onPOIsChanged(final AuthenticatedSession session, final POIs pois) {
        //If the logging debug level isn't necessary it can bypass this check,
        //but when that's not the case the whole set is unnecessarily written to the logger.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("{} changed: {}", pois.getClass(), pois);
        }

        // One task per element in feed order: removed POIs are queued for deletion, all others for
        // download.
        for (final POIFile poi : pois.getElements()) {
            if (poi.isRemoved()) {
                pendingTasksDeque.addToEnd(
                        new POIDeleter(fileSynchronizationHandler, eventBus, poi));
            } else {
                pendingTasksDeque
                    .addToEnd(new POIDownloader(fileSynchronizationHandler, eventBus, poi, session));
            }
        }
    }

    @Override
    public void close() {
        // NO_SYNC is set first so the looper takes no further task while the executor is shut
        // down.
        setSynchronizationState(POISyncState.NO_SYNC);
        eventBus.unregister(eventBusConnectionStatusListener);
        singleThreadedExecutor.shutdownNow();
    }

    @Override
    public void cleanupTemporaryData() {
        super.cleanupTemporaryData();
        // Empties the download directory but keeps the directory itself.
        deleteRecursive(fileSynchronizationHandler.getDownloadDirectory(), false);
    }

    @Override
    protected POILooper createLooper(final POISyncState synchronizationState,
            final TaskDeque<POIRunnable> toBeRetriedTasks) {
        return new POILooper(synchronizationState, pendingTasksDeque, toBeRetriedTasks);
    }

    /**
     * Only POI changes are handled; the other feeds are ignored.
     */
    @Override
    public void onActiveRouteChanged(final AuthenticatedSession session, final ActiveRoute activeRoute) {}
    @Override
    public void onFavoritesChanged(final AuthenticatedSession session, final Favorites favorites) {}
    @Override
    public void onFeedCancelled(final AuthenticatedSession session) {}
    @Override
    public void onTracksChanged(final AuthenticatedSession session, final Tracks tracks) {}
}
