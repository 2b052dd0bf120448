/*
 * Installs one process-wide default uncaught-exception handler. When the failing throwable or its
 * direct cause is an OutOfMemoryError and external storage is mounted, it writes a heap dump named
 * by timestamp. It then hands the exception to whatever default handler was set before. initialize
 * must run first; until then nothing is intercepted.
 */
package com.obsatro.mydrive.commons;

import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The {@link OutOfMemoryDumper} allows to get information about OutOfMemoryError exceptions thrown
 * by an application. Whenever one of those exceptions is thrown, an hprof dump is saved to the
 * external storage in "Download/hprof/" folder.
 */
public class OutOfMemoryDumper implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "OutOfMemoryDumper";
    private static final String FILE_PREFIX = "ona.dump-";

    private static final OutOfMemoryDumper instance = new OutOfMemoryDumper();

    private Thread.UncaughtExceptionHandler oldHandler;

    private OutOfMemoryDumper() {
        // Private empty constructor to prevent any instantiation of this class.
    }

    /**
     * Initializes the OutOfMemoryDumper.
     */
    public static void initialize() {
        instance.setup();
    }

    private void setup() {
        // Skipping when already installed keeps oldHandler from pointing at this object, which
        // would make the chained call recurse forever.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof OutOfMemoryDumper)) {
            oldHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        Log.v(TAG, "OutOfMemoryDumper is ready");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Log.e(TAG, "Uncaught exception: " + exception);
        Log.e(TAG, "Caused by: " + exception.getCause());

        // Only an exact OutOfMemoryError, as the throwable or its immediate cause, matches; a
        // subclass, or one nested two causes deep, does not.
        final boolean outOfMemoryException =
                exception.getClass().equals(OutOfMemoryError.class)
                        || exception.getCause() != null
                        && exception.getCause().getClass().equals(OutOfMemoryError.class);

        if (outOfMemoryException && isExternalStorageWritable()) {
            try {
                final File downloadDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                final long now = System.currentTimeMillis();
                // If the folder cannot be created, dumpHprofData fails with IOException, which the
                // catch below logs.
                new File(downloadDir, "hprof").mkdirs();
                // For now = 1234 the file is Downloads/hprof/ona.dump-1234.hprof; the millisecond
                // stamp keeps dumps from overwriting each other.
                final String fileName = downloadDir.getAbsolutePath() + "/hprof/" + FILE_PREFIX
                        + now + ".hprof";
                Log.i(TAG, "Dumping hprof data to: " + fileName);
                Debug.dumpHprofData(fileName);
            } catch (IOException ioException) {
                Log.e(TAG, "Failed to dump hprof data. " + ioException.toString());
                ioException.printStackTrace();
            }
        }

        // Chaining afterwards lets the previous handler still act on every exception, dumped or
        // not; with none recorded, the method just returns.
        if (oldHandler != null) {
            Log.v(TAG, "Invoking the original uncaught exception handler");
            oldHandler.uncaughtException(thread, exception);
        }
    }

    private boolean isExternalStorageWritable() {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        Log.w(TAG, "The external storage isn't available. hprof data won't be dumped! (state="
                + state + ")");
        return false;
    }

}
