// Stand-in for Reservoir (com.anupcowkur.reservoir, not served here): a small key-value cache of
// JSON objects on disk, in the app's cache folder, kept under the size given to init (the least
// recently written entries go first). Only the members the app calls.
package com.anupcowkur.reservoir;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public final class Reservoir {

    private static final Gson GSON = new Gson();
    private static File sFolder;
    private static long sMaxSize;

    private Reservoir() {
    }

    /** maxSize: bytes the cache may take on disk. */
    public static synchronized void init(final Context context, final long maxSize) throws IOException {
        final File folder = new File(context.getCacheDir(), "reservoir");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        sFolder = folder;
        sMaxSize = maxSize;
    }

    public static synchronized boolean contains(final String key) throws IOException {
        return file(key).isFile();
    }

    public static synchronized void put(final String key, final Object object) throws IOException {
        final byte[] json = GSON.toJson(object).getBytes(StandardCharsets.UTF_8);
        if (json.length > sMaxSize) {
            throw new IOException("Object is larger than the cache");
        }
        Files.write(file(key).toPath(), json);
        trim();
    }

    public static synchronized <T> T get(final String key, final Class<T> classOfT) throws IOException {
        final File file = file(key);
        if (!file.isFile()) {
            throw new IOException("Object with key " + key + " is not in the cache");
        }
        return GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), classOfT);
    }

    public static synchronized void delete(final String key) throws IOException {
        final File file = file(key);
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + key);
        }
    }

    private static File file(final String key) throws IOException {
        if (sFolder == null) {
            throw new IOException("Reservoir.init was not called");
        }
        // the key with unsafe characters replaced, plus its hash to keep such keys apart
        return new File(sFolder, key.replaceAll("[^A-Za-z0-9._-]", "_") + "-" + Integer.toHexString(key.hashCode()));
    }

    private static void trim() {
        final File[] files = sFolder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (final File f : files) {
            size += f.length();
        }
        for (int i = 0; size > sMaxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
