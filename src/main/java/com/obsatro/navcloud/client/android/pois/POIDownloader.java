/*
 * Downloads one POI file into its own directory in the download directory, replacing any copy
 * whose hash differs. run checks for cancellation, removes the old copy through its own
 * POIDeleter, asks the session for the download URL and opens the connection, all while holding
 * interruptLock, so cancel either comes first and makes run throw, or comes after and can
 * disconnect the opened connection. The bytes are then streamed outside the lock into a temporary
 * file, which moveFile places into the download directory before the task is marked finished and
 * listeners are told. Any failure calls cleanUp and is rethrown as InterruptedException when
 * cancelled, otherwise as RuntimeException.
 */
package com.obsatro.navcloud.client.android.pois;

import com.google.common.collect.Sets;
import com.google.common.io.Closer;
import com.google.common.io.Files;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.android.FileSynchronizationHandler;
import com.obsatro.navcloud.client.android.RunnableTask;
import com.obsatro.navcloud.client.domain.POIFile;
import com.obsatro.navcloud.client.http.HttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that is responsible for download actions for {@link POIFile POIs}.
 */
class POIDownloader extends POIRunnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(POIDownloader.class);
    private static final int BUFFER_SIZE = 1024;

    private final Object interruptLock = new Object();
    /**
     * Set only by cancel, usually from another thread; volatile so run sees it even when
     * isCancelled is called outside interruptLock, as in the catch block.
     */
    private volatile boolean shouldFail = false;

    private final AuthenticatedSession session;
    private final POIDeleter poiDeleter;

    /**
     * Assigned by run and read by cancel, both under interruptLock; stays null when no download
     * was started, so cancel must check for null.
     */
    private HttpURLConnection connection;

    /**
     * Create the {@link RunnableTask} for the given POI.
     *
     * @param fileSynchronizationHandler used to determine where the POIs should be stored on disk.
     * @param eventBus eventBus where changes to POIs are broadcast.
     * @param poiFile the POI for which to perform actions.
     * @param session session used to request the POI download URLs.
     */
    public POIDownloader(final FileSynchronizationHandler fileSynchronizationHandler,
            final EventBus eventBus, final POIFile poiFile,
            final AuthenticatedSession session) {
        super(fileSynchronizationHandler, eventBus, poiFile);

        this.session = session;

        // Built once per downloader; it owns the latch that delete waits on, and getPOIDeleter
        // exposes this same instance so its permission callback can release the wait.
        this.poiDeleter = new POIDeleter(fileSynchronizationHandler, eventBus, poiFile);
    }

    @Override
    public final ActionType getActionType() {
        return ActionType.DOWNLOAD;
    }

    @Override
    public void run() throws InterruptedException {
        try {
            Map<String, URL> downloadUrls = null;
            final String poiDirectoryName;
            synchronized (interruptLock) {
                if (isCancelled()) {
                    throw new InterruptedException(
                        "The download should not proceed because of cancellation");
                }

                poiDirectoryName = Files.getNameWithoutExtension(poiFile.getName());

                // When a file with the expected hash is already present, nothing is deleted or
                // fetched and downloadUrls stays null, so the block below is skipped and the task
                // is not marked finished.
                if (!fileSynchronizationHandler.isHashedFilePresent(poiDirectoryName,
                        poiFile.getName(), poiFile.getHash())) {
                    //This is where the whole POI needs to be completely removed, including its
                    //folder.
                    delete();

                    //Session#getPOIDownloadUrls(Set) generates the download url.
                    downloadUrls = session.getPOIDownloadUrls(Sets.newHashSet(poiFile));
                    // Only a map with exactly one entry is used, and that entry is looked up by
                    // poiFile.getId().
                    if (downloadUrls.size() == 1) {
                        connection = (HttpURLConnection) downloadUrls.get(poiFile.getId())
                                .openConnection();

                        connection.setReadTimeout(HttpClient.DEFAULT_READ_TIMEOUT_MILLIS);
                        connection.setConnectTimeout(HttpClient.DEFAULT_CONNECT_TIMEOUT_MILLIS);

                        connection.setRequestMethod("GET");

                        //Connection is not actively opened before connection.connect()
                        connection.connect();
                    }
                }
            }

            // Streaming happens outside interruptLock so that cancel can take the lock and
            // disconnect while a read is blocked.
            if (downloadUrls != null && downloadUrls.size() == 1) {
                downloadFile(connection);

                //Tell the synchronizing state that the download finished successfully
                markActionAsFinished();

                // Runs after markActionAsFinished, so if notifying throws, cleanUp only removes
                // the temporary file and keeps the finished POI directory.
                fileSynchronizationHandler.notifyNewFile(poiDirectoryName);
                eventBus.post(new POIDownloaded(poiDirectoryName));
            }

       } catch (final Exception e) {

            LOGGER.warn("Download of POI File failed, caused by {}", e.getClass().getName());

            cleanUp();

            // An IOException caused by cancel disconnecting the connection ends up here and,
            // because shouldFail is set, is reported as InterruptedException rather than
            // RuntimeException.
            if (isCancelled()) {
                final InterruptedException interruptedException = new InterruptedException();
                interruptedException.initCause(e);
                throw interruptedException;
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void cancel() {
        synchronized (interruptLock) {
            LOGGER.debug("Cancelling POIDownload");
            shouldFail = true;

            final HttpURLConnection localConnection = connection;
            if (localConnection != null) {
                localConnection.disconnect();
            }
        }

        // Called outside the lock; removes the temporary file and, unless the action already
        // finished, the partial POI directory.
        cleanUp();
    }

    @Override
    public POIDownloader reset() {
        return new POIDownloader(fileSynchronizationHandler, eventBus, poiFile, session);
    }

    /**
     * Performs the deletion task before a download.
     *
     * @return True when the deletion finished successfully, otherwise false
     */
    protected boolean delete() {
        // When the file is present, this blocks until the permission callback on poiDeleter counts
        // down its latch; it returns false only if the thread is interrupted while waiting.
        return poiDeleter.delete();
    }

    POIDeleter getPOIDeleter() {
        return poiDeleter;
    }

    private void downloadFile(final HttpURLConnection connection) throws IOException {
        if (!fileSynchronizationHandler.createDirectoriesIfAbsent()) {
            LOGGER.warn(
                "The download directories specified in the FileSynchronizationHandler couldn't be"
                        + " recreated");
        }

        // Closer closes both registered streams in the finally block, in reverse order of
        // registration.
        final Closer closer = Closer.create();
        // File is first downloaded to the TemporaryDirectory, once done, it will be moved to the
        // download directory.
        final File file = new File(fileSynchronizationHandler.getTemporaryDirectory(),
                poiFile.getName());
        final FileOutputStream fileOutputStream = closer.register(new FileOutputStream(file));

        try {
            final InputStream inputStream = closer.register(connection.getInputStream());
            final byte buffer[] = new byte[BUFFER_SIZE];
            int bytesRead;

            // InputStream.read with a non-empty buffer returns -1 at end of stream, which ends the
            // loop.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            connection.disconnect();
            closer.close();
        }

        moveFile(file);
    }

    private void moveFile(final File downloadedFile) throws IOException {
        final File finalDirectory = new File(fileSynchronizationHandler.getDownloadDirectory(),
                Files.getNameWithoutExtension(downloadedFile.getName()));
        // mkdir also returns false when the directory already exists; this is only logged, and
        // Files.move below throws IOException if the directory is truly absent.
        if (!finalDirectory.mkdir()) {
            LOGGER.warn("Couldn't create directory");
        }

        final File newFile = new File(finalDirectory, downloadedFile.getName());

        Files.move(downloadedFile, newFile);

        // Passing false as ownerOnly grants read, and for the directory execute (traversal), to
        // all users.
        if (!finalDirectory.setReadable(true, false)
                || !finalDirectory.setExecutable(true, false)) {

            LOGGER.debug("Couldn't set the correct file permissions for the POI directory: {}; "
                            + "Could be because they were already set",
                    finalDirectory);
        }

        if (!newFile.setReadable(true, false)) {
            LOGGER.debug("Couldn't set the correct file permissions for the POI file: {}; "
                            + "Could be because they were already set",
                    newFile);
        }
    }

    /**
     * True after cancel or when the running thread's interrupt flag is set.
     */
    private boolean isCancelled() {
        return shouldFail || Thread.currentThread().isInterrupted();
    }
}
