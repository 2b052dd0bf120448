package com.obsatro.navcloud.client.android.pois;

import com.google.common.io.Files;
import com.obsatro.navcloud.client.android.FileSynchronizationHandler;
import com.obsatro.navcloud.client.android.RunnableTask;
import com.obsatro.navcloud.client.domain.POIFile;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that is responsible for delete actions for {@link POIFile POIs}.
 */
@ParametersAreNonnullByDefault
class POIDeleter extends POIRunnable implements FileSynchronizationHandler.PermissionNotifier {

    private static final Logger LOGGER = LoggerFactory.getLogger(POIDeleter.class);

    /**
     * Single-use latch of one: delete() blocks on it until onDeletePermissionGranted counts it
     * down, so reset() must build a new instance rather than reuse this one.
     */
    private final CountDownLatch callBackLatch = new CountDownLatch(1);

    /**
     * Create the {@link RunnableTask} for the given POI.
     *
     * @param fileSynchronizationHandler used to determine where the POIs should be stored on disk.
     * @param eventBus eventBus where changes to POIs are broadcast.
     * @param poiFile the POI for which to perform actions.
     */
    public POIDeleter(final FileSynchronizationHandler fileSynchronizationHandler,
            final EventBus eventBus, final POIFile poiFile) {
        super(fileSynchronizationHandler, eventBus, poiFile);
    }

    @Override
    public final ActionType getActionType() {
        return ActionType.DELETE;
    }

    /**
     * Method that deletes a POI from the disk.
     *
     * @return false when interrupted while waiting for the deletion, otherwise true
     */
    boolean delete() {
        try {
            // The POI folder is the file name without its extension, e.g. "name.ext" gives "name".
            final String poiDirectoryName = Files.getNameWithoutExtension(poiFile.getName());
            if (fileSynchronizationHandler.isFilePresent(poiDirectoryName, poiFile.getName())) {
                fileSynchronizationHandler.requestDeletePermission(this,
                        poiDirectoryName);
                // Waits with no timeout; only the permission callback or an interrupt ends the
                // wait.
                callBackLatch.await();
            }
            // Also true when nothing of this POI is on disk and no permission was requested.
            return true;
        } catch (final InterruptedException e) {
            //Thread interrupted, no need to delete
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void run() throws InterruptedException {
        // An interrupted delete is not marked finished.
        if (delete()) {
            markActionAsFinished();
        }
    }

    @Override
    public void cancel() {
        LOGGER.warn("POI Delete operation is non-cancellable.");
    }

    @Override
    public POIDeleter reset() {
        return new POIDeleter(fileSynchronizationHandler, eventBus, poiFile);
    }

    @Override
    public void onDeletePermissionGranted(final String folderToDelete) {
        final File file = new File(folderToDelete);
        if (file.exists()) {
            // Only direct children are removed; a subfolder makes the folder delete below fail.
            final File[] files = file.listFiles();
            if (files != null) {
                for (final File currentFile : files) {
                    if (!currentFile.delete()) {
                        LOGGER.warn("Couldn't delete a file in the POI folder; "
                                + "probably a permission issue");
                    }
                }
            }
            if (!file.delete()) {
                LOGGER.warn("Deleting of POI folder failed; "
                        + "probably a permission issue or is not empty");
            }
        }
        // Posted and released even when the folder was absent or could not be removed, so delete()
        // never waits forever after the callback; the event is out before delete() returns.
        eventBus.post(new POIDeleted(Files.getNameWithoutExtension(poiFile.getName())));
        callBackLatch.countDown();
    }
}
