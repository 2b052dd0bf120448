package com.obsatro.lbs.sdk.tile;

import android.graphics.Bitmap;

/**
 * Receives a downloaded tile image (null when the download failed) with the caller's user data.
 */
public interface TileDownloadListener {
    void handleTile(Bitmap tile, Object userObject);
}
