package com.obsatro.navcloud.client.android;

import java.io.File;

/**
 * Where and how synchronised files (POI files) are kept on the device.
 */
public interface FileSynchronizationHandler {

    /** Told when a file may be deleted. */
    interface PermissionNotifier {
        void onDeletePermissionGranted(String path);
    }

    boolean isFilePresent(String contentType, String externalFileId);

    boolean isHashedFilePresent(String contentType, String externalFileId, String externalHash);

    File getTemporaryDirectory();

    File getDownloadDirectory();

    void requestDeletePermission(PermissionNotifier permissionNotifier, String externalFileId);

    boolean createDirectoriesIfAbsent();

    void notifyNewFile(String externalFileId);
}
