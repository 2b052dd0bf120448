/*
 * Makes sure the data and cache directories exist, creating missing parents too.
 */
package com.obsatro.navcloud.client.android;

import java.io.File;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DirectoryInitializer {

    protected boolean createIfAbsent(final File directory) {
        return directory.exists() || directory.mkdirs();
    }

    public boolean createDirectoriesIfAbsent(final File dataDirectory, final File cacheDirectory) {
        // Reports true only if both exist; the && skips the cache directory when the data
        // directory fails.
        return createIfAbsent(dataDirectory) && createIfAbsent(cacheDirectory);
    }

}
