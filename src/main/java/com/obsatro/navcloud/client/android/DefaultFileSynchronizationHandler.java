/*
 * Keeps downloaded files under one root directory, in one subfolder per content type, each named
 * by its external file id, next to a separate temporary directory. Both directories are created
 * during construction, which throws NavCloudStorageUnavailableException if they cannot be made.
 * Presence is checked on disk. The hash check streams the whole file through an MD5 digest and
 * compares the lowercase hex result with the expected hash. Delete requests are granted
 * immediately.
 */
package com.obsatro.navcloud.client.android;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Closer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Default implementation of a {@link FileSynchronizationHandler} that stores all files in the same root directory.
 */
@ParametersAreNonnullByDefault
public class DefaultFileSynchronizationHandler implements FileSynchronizationHandler {

    /** A folder to use for temporary files. */
    private final File tempDirectory;

    /** The root storage folder where all downloaded files will be located. */
    protected final File rootStorageDirectory;

    /** Handles creation of directories. */
    private final DirectoryInitializer directoryInitializer;

    public DefaultFileSynchronizationHandler(File tempDirectory, File downloadDirectory) {
        this.tempDirectory = Preconditions.checkNotNull(tempDirectory);
        this.rootStorageDirectory = Preconditions.checkNotNull(downloadDirectory);
        this.directoryInitializer = new DirectoryInitializer();

        // Runs only after every field is set, since createDirectoriesIfAbsent reads both
        // directories and the initializer.
        initializeDirectories();
    }

    /**
     * Lets a test supply its own DirectoryInitializer to decide whether directory creation
     * succeeds.
     */
    @VisibleForTesting
    public DefaultFileSynchronizationHandler(File tempDirectory, File downloadDirectory,
            DirectoryInitializer directoryInitializer) {
        this.tempDirectory = Preconditions.checkNotNull(tempDirectory);
        this.rootStorageDirectory = Preconditions.checkNotNull(downloadDirectory);
        this.directoryInitializer = directoryInitializer;

        initializeDirectories();
    }

    private void initializeDirectories() {
        final boolean couldInitializeDirs = createDirectoriesIfAbsent();
        if (!couldInitializeDirs) {
            throw new NavCloudStorageUnavailableException("The directories (" + tempDirectory
                    + ", and " + rootStorageDirectory + ") specified in the FileSynchronizationHandler couldn't be initialized");
        }
    }

    @Override
    public boolean isFilePresent(String contentType, String externalFileId) {
        final File path = new File(rootStorageDirectory, contentType);
        final File file = new File(path, externalFileId);
        return file.exists();
    }

    @Override
    public boolean isHashedFilePresent(String contentType, String externalFileId, String externalHash) {
        try {
            // The presence check runs first, so a missing file gives false instead of opening a
            // FileInputStream that would throw.
            return isFilePresent(contentType, externalFileId) && isFileHashCorrect(contentType, externalFileId, externalHash);
        } catch (IOException e) {
            // I/O failures while hashing are rethrown unchecked, since this method declares no
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    public boolean isFileHashCorrect(String contentType, String externalFileId, String externalHash) throws IOException {
        final File path = new File(rootStorageDirectory, contentType);
        final File file = new File(path, externalFileId);

        Closer closer = Closer.create();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            DigestInputStream digestInputStream = closer.register(new DigestInputStream(new FileInputStream(file), messageDigest));

            // consume the entire stream to make the digest calculation complete
            while (digestInputStream.read() != -1) {
                // do nothing
            }

            // A 16-byte MD5 digest becomes 32 lowercase hex characters, so externalHash must be
            // lowercase hex to match.
            final String digest = BaseEncoding.base16().encode(messageDigest.digest()).toLowerCase(Locale.US);
            return externalHash.equals(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            // Closer closes the digest stream even when reading or hashing throws.
            closer.close();
        }
    }

    @Override
    public File getTemporaryDirectory() {
        return tempDirectory;
    }

    @Override
    public File getDownloadDirectory() {
        return rootStorageDirectory;
    }

    @Override
    public void requestDeletePermission(PermissionNotifier permissionNotifier, String externalFileId) {
        // The notifier is called straight away with the file's absolute path under the download
        // root, so permission is granted synchronously.
        final File file = new File(getDownloadDirectory(), externalFileId);
        permissionNotifier.onDeletePermissionGranted(file.getAbsolutePath());
    }

    @Override
    public boolean createDirectoriesIfAbsent() {
        return directoryInitializer.createDirectoriesIfAbsent(tempDirectory, rootStorageDirectory);
    }

    /**
     * New files need no bookkeeping in this implementation.
     */
    @Override
    public void notifyNewFile(String externalFileId) {
        // do nothing
    }

}
