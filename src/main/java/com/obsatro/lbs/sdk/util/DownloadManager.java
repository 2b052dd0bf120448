package com.obsatro.lbs.sdk.util;

import com.obsatro.lbs.sdk.LBSOperation;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs the queued LBS operations on background threads, at most MAX_RUNNING at a time; each
 * operation reports didComplete when it is done, which starts the next one.
 */
public final class DownloadManager {

    private static final int MAX_RUNNING = 4;
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Queue<LBSOperation> queue = new ArrayDeque<>();
    private int running;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(LBSOperation operation) {
        queue.add(operation);
        startNext();
    }

    public synchronized void didComplete() {
        if (running > 0) {
            running--;
        }
        startNext();
    }

    private void startNext() {
        while (running < MAX_RUNNING && !queue.isEmpty()) {
            running++;
            new Thread(queue.poll(), "lbs-download").start();
        }
    }
}
