/*
 * Keeps downloaded map tiles in a disk LRU cache keyed by URL and edition id, with one value per
 * entry. The constructor opens the cache with a 128 MB ceiling and then lowers the limit to fit
 * the storage available. Inserts and reads are synchronized on the instance, and I/O failures are
 * swallowed, so a tile is simply not cached or not found. An IllegalStateException is logged as
 * use after close.
 */
package com.obsatro.lbs.sdk.cache;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TileCache {

	private static final long MEGABYTE = 1024L * 1024L;
    private static final long MAX_CACHE_LIMIT = 128 * MEGABYTE;
    private static final int APP_VERSION = 3;

    private static final String TAG = "TileCache";

    final DiskLruCache mDiskLruCache;

    public TileCache(File cacheDir) throws IOException {
        mDiskLruCache = DiskLruCache.open(cacheDir, APP_VERSION, 1, MAX_CACHE_LIMIT);

        // The current cache size counts as reclaimable space, so a cache that has already filled
        // up does not shrink its own limit.
        mDiskLruCache.setMaxSize(getMaxSize(mDiskLruCache.size(), MAX_CACHE_LIMIT));
    }

    public synchronized void close() {
        try {
            mDiskLruCache.close();
        }
        catch (IOException e) {
            Log.e(TAG, "Error closing the DiskLruCache", e);
        }
    }

    public synchronized void insertTile(String url, String editionId, byte[] data) {

        try {
            DiskLruCache.Editor editor = mDiskLruCache.edit(url, editionId);

            if (editor != null) {
                // Index 0 is the only slot, matching the value count of 1 passed to open.
                OutputStream out = editor.newOutputStream(0);

                try {
                    out.write(data);
                    // Commit only runs if the write succeeds; a failed write skips it.
                    editor.commit();
                }
                finally {
                    out.close();
                }
            }
        }
        catch (IOException e) {
        	// The tile is simply not cached
        }
        catch (IllegalStateException e) {
        	Log.d(TAG, "insertTile(): inserting a tile after the cache has been closed.");
        }
    }

    public synchronized InputStream getTile(String url, String editionId, long size) {

        try {
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(url, editionId, size);

            if (snapshot == null) {
                return null;
            }

            InputStream inputStream = snapshot.getInputStream(0);

            return inputStream;

        }
        catch (IOException e) {
        }
        catch (IllegalStateException e) {
        	Log.d(TAG, "getTile(): fetching a tile after the cache has been closed.");
        }

        return null;
    }

    static long getAvailableSpace() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes equal the block size times the number of available blocks.
        return blockSize * availableBlocks;
    }

    static long getMaxSize(long size, long maxLimit) {

        long availableSpace = getAvailableSpace();
        long totalSize = availableSpace + size;

        long result;

        // For example, 200 MB free plus 30 MB cached gives 230 MB, which falls in the 128 MB tier,
        // so the limit is 128 / 4 = 32 MB.
        if (totalSize >= (512 * MEGABYTE)) {
            result = maxLimit;
        } else if (totalSize >= (256 * MEGABYTE)) {
            result = maxLimit / 2;
        } else if (totalSize >= (128 * MEGABYTE)) {
            result = maxLimit / 4;
        } else if (totalSize >= (64 * MEGABYTE)) {
            result = maxLimit / 8;
        } else {
            result = maxLimit / 16;
        }

        return result;
    }
}
