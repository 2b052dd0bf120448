/*
 * Stores each (group, key) entry as valueCount files, named by the URL-encoded key plus a value
 * index, in one subdirectory per group under a "v"+appVersion directory. Writes go through an
 * Editor, which streams into temporary files, renames them into place on commit and then trims.
 * Reads go through get, which returns a Snapshot only when the index-0 file exists and is not
 * older than maxAge. File modification times are the recency record: get touches every value file,
 * and trim deletes the oldest files until the summed length fits maxSize. The object holds only
 * the directory, the counts and a closed flag; everything else lives on disk.
 */
package com.obsatro.lbs.sdk.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files on disk under a directory, one per (group, key) with valueCount values each; when the
 * total passes the maximum size the least recently used files are deleted. A read older than the
 * given age is a miss.
 */
final class DiskLruCache {

    /**
     * The version directory is open's directory plus "v"+appVersion, so each app version keeps its
     * own files.
     */
    private final File directory;
    /**
     * Number of value files per entry; get and commit loop over indexes 0 to valueCount-1, and
     * newOutputStream rejects an index at or above it.
     */
    private final int valueCount;
    /**
     * Byte limit that trim enforces; setMaxSize changes it and trims at once.
     */
    private long maxSize;
    /**
     * Set by close; edit and get then throw IllegalStateException through checkOpen.
     */
    private boolean closed;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = new File(directory, "v" + appVersion);
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        // The IOException means the directory neither existed nor could be created.
        if (!cache.directory.isDirectory() && !cache.directory.mkdirs()) {
            throw new IOException("cannot create " + cache.directory);
        }
        return cache;
    }

    /**
     * Sums the lengths of the files one level inside each group directory, temporary files
     * included, which is the same total trim compares with maxSize.
     */
    synchronized long size() {
        long size = 0;
        for (File f : files()) {
            size += f.length();
        }
        return size;
    }

    /**
     * Trims before returning, so a lower limit deletes the least recently used files right away.
     */
    synchronized void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    synchronized void close() throws IOException {
        closed = true;
    }

    synchronized Editor edit(String group, String key) {
        checkOpen();
        return new Editor(group, key);
    }

    synchronized Snapshot get(String group, String key, long maxAge) throws IOException {
        checkOpen();
        File first = file(group, key, 0);
        // A missing index-0 file, or one last modified more than maxAge milliseconds ago, is a
        // miss. For example, with maxAge 60000 a file written 61 s ago gives null.
        if (!first.exists() || System.currentTimeMillis() - first.lastModified() > maxAge) {
            return null;
        }
        // Touching every value file makes trim, which sorts by modification time, delete this
        // entry later than older ones. It also restarts the entry's age for the next get.
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            file(group, key, i).setLastModified(now);
        }
        return new Snapshot(group, key);
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * Only the key is URL-encoded (UTF-8); the group is used as the directory name as given. For
     * example, group "g", key "a b", index 1 gives g/a+b.1 inside the version directory.
     */
    private File file(String group, String key, int index) {
        return new File(new File(directory, group), java.net.URLEncoder.encode(key, java.nio.charset.StandardCharsets.UTF_8) + "." + index);
    }

    /**
     * Lists only files one level below each group directory. listFiles returns null for a plain
     * file, so files lying directly in the version directory are skipped.
     */
    private File[] files() {
        java.util.List<File> all = new java.util.ArrayList<>();
        File[] groups = directory.listFiles();
        if (groups != null) {
            for (File g : groups) {
                File[] entries = g.listFiles();
                if (entries != null) {
                    all.addAll(Arrays.asList(entries));
                }
            }
        }
        return all.toArray(new File[0]);
    }

    /**
     * Sorts all files oldest first and deletes from the front until the total is at most maxSize.
     * For example, files of 40, 30 and 50 bytes (oldest first) with maxSize 60: 120 drops to 80,
     * then to 50, so the 40 and the 30 go.
     */
    private void trim() {
        File[] all = files();
        Arrays.sort(all, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File f : all) {
            size += f.length();
        }
        for (int i = 0; i < all.length && size > maxSize; i++) {
            size -= all[i].length();
            all[i].delete();
        }
    }

    /**
     * Writes one entry. Streams go to temporary files, and only commit moves them under the
     * entry's real names, so a get made while writing still sees the earlier values.
     */
    final class Editor {
        private final String group;
        private final String key;

        private Editor(String group, String key) {
            this.group = group;
            this.key = key;
        }

        OutputStream newOutputStream(int index) throws IOException {
            if (index >= valueCount) {
                throw new IllegalArgumentException("index " + index);
            }
            // ".tmp" is appended to the key before encoding, so the temporary file sits in the
            // same group directory as the real ones.
            File f = file(group, key + ".tmp", index);
            // Creates the group directory on the first write to that group.
            f.getParentFile().mkdirs();
            return new FileOutputStream(f);
        }

        void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                for (int i = 0; i < valueCount; i++) {
                    File tmp = file(group, key + ".tmp", i);
                    // An index that was never written is skipped, which leaves any earlier file at
                    // that index in place. A failed rename throws and stops the loop.
                    if (tmp.exists() && !tmp.renameTo(file(group, key, i))) {
                        throw new IOException("cannot commit " + key);
                    }
                }
                // Trims while still holding the cache lock, so the new files count toward maxSize
                // at once.
                trim();
            }
        }
    }

    /**
     * Opens a value file of the entry on each getInputStream call; it keeps no stream open itself.
     */
    final class Snapshot {
        private final String group;
        private final String key;

        private Snapshot(String group, String key) {
            this.group = group;
            this.key = key;
        }

        InputStream getInputStream(int index) throws IOException {
            return new FileInputStream(file(group, key, index));
        }
    }
}
