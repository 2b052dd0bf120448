package com.obsatro.navcloud.client.android.pois;

import com.google.common.base.Objects;
import com.google.common.io.Files;
import com.obsatro.navcloud.client.android.FileSynchronizationHandler;
import com.obsatro.navcloud.client.android.RunnableTask;
import com.obsatro.navcloud.client.domain.POIFile;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for wrapping {@link POIFile POIs} in a {@link RunnableTask}.
 */
@ParametersAreNonnullByDefault
public abstract class POIRunnable implements RunnableTask<POIRunnable> {

    private static final Logger LOGGER = LoggerFactory.getLogger(POIRunnable.class);

    /**
     * Atomic because the running task sets it while cleanUp() may read it from the cancelling
     * thread.
     */
    private final AtomicBoolean isActionFinished = new AtomicBoolean(false);

    protected final FileSynchronizationHandler fileSynchronizationHandler;
    protected final EventBus eventBus;
    protected final POIFile poiFile;

    /**
     * Create a Runnable for the given POIFile.
     * @param fileSynchronizationHandler which maintains knowledge which files are present on
     *                                   disk and (potentially) deleted.
     * @param eventBus which allows to broadcast events related to POI files.
     * @param poiFile which identifies the POI and should be (re)downloaded.
     */
    public POIRunnable(final FileSynchronizationHandler fileSynchronizationHandler,
            final EventBus eventBus, final POIFile poiFile) {
        this.fileSynchronizationHandler = fileSynchronizationHandler;
        this.eventBus = eventBus;
        this.poiFile = poiFile;
    }

    public POIFile getPOIFile() {
        return poiFile;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public boolean canBeMerged(@Nullable final RunnableTask otherTask) {
        // Identity is the file name only, ignoring hash and action type, so a download and a
        // deletion of the same name count as mergeable.
        return otherTask instanceof POIRunnable
                && Objects.equal(poiFile.getName(), ((POIRunnable) otherTask).poiFile.getName());
    }

    /**
     * Method that should preferably be called on cleanup when the download thread gets interrupted.
     * It removes any temporary leftovers from the downloading/moving process.
     */
    public void cleanUp() {
        //The delete actions don't require cleanup
        if (getActionType() == ActionType.DOWNLOAD) {
            // Same path the downloader writes to: the temporary directory plus the POI file name.
            final File temporaryDownloadedFile = new File(
                    fileSynchronizationHandler.getTemporaryDirectory(),
                    poiFile.getName());

            if (temporaryDownloadedFile.exists()) {
                if (!temporaryDownloadedFile.delete()) {
                    LOGGER.warn("Couldn't remove temporary file");
                }
            }

            //If the isActionFinished has not been changed yet, we should also make sure the
            //invalid file and/or folder is removed from the downloads directory
            if (!isActionFinished.get()) {
                final File poiFileDirectory = new File(
                        fileSynchronizationHandler.getDownloadDirectory(),
                        Files.getNameWithoutExtension(temporaryDownloadedFile.getName()));

                // Only direct children are deleted, so any subfolder makes the folder delete below
                // fail.
                final File[] fileList = poiFileDirectory.listFiles();
                if (fileList != null) {
                    for (final File file : fileList) {
                        if (!file.delete()) {
                            LOGGER.warn("Couldn't remove invalid file");
                        }
                    }
                }

                if (poiFileDirectory.exists()) {
                    if (!poiFileDirectory.delete()) {
                        LOGGER.warn("Couldn't remove POI directory");
                    }
                }
            }
        }
    }

    public boolean isActionFinished() {
        return isActionFinished.get();
    }

    /**
     * Marks the action as finished.
     */
    protected void markActionAsFinished() {
        isActionFinished.set(true);
    }

    @Override
    @Nullable
    public POIRunnable recreateForCurrentItem() {
        // A fresh instance via reset(), with its own latch and an unfinished flag.
        return reset();
    }

    @Override
    @Nullable
    public POIRunnable recreateWithoutCurrentItem() {
        // A POI task has one item, so nothing remains without it.
        return null;
    }
}
