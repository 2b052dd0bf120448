package com.obsatro.navcloud.client;

/**
 * Not all points of a track were received.
 */
public class NavCloudIncompleteTrackPointsDownloadedException extends NavCloudCommunicationException {

    public NavCloudIncompleteTrackPointsDownloadedException(String message) {
        super(message);
    }
}
