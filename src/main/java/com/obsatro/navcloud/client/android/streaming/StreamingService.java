package com.obsatro.navcloud.client.android.streaming;

import com.obsatro.navcloud.client.FeedListener;

import java.io.Closeable;

/**
 * Monitors the session's change feed and hands the changes to its subscribers.
 */
public interface StreamingService extends Closeable {

    void subscribe(FeedListener feedListener);

    void unsubscribe(FeedListener feedListener);

    void startStreaming();

    void stopStreaming();

    /** Stops and starts the feed monitoring again, asynchronously. */
    void restartStreamingAsync();

    /** Whether the first value of every entity has arrived since streaming started. */
    boolean initialResourcesReceived();
}
