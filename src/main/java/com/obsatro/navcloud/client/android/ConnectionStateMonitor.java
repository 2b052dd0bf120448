/*
 * Tracks whether the server can be reached and publishes the answer as a sticky ConnectionState on
 * the event bus. Android connectivity broadcasts drive it. When a network comes up, one scheduled
 * thread pings the server every PING_INTERVAL until a ping succeeds. When the network drops,
 * DISCONNECTED is posted and pinging stops. While connected, a bus listener restarts pinging on
 * server, connection or streaming exceptions, and on profile-fetch exceptions caused by either of
 * the first two. One lock guards the pinger handle, the listener registration and the sticky
 * state, and close releases the receiver, listener and executor.
 */
package com.obsatro.navcloud.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.NavCloudConnectionException;
import com.obsatro.navcloud.client.NavCloudFetchProfileException;
import com.obsatro.navcloud.client.NavCloudServerException;
import com.obsatro.navcloud.client.NavCloudStreamingException;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts/Stops to ping the server according to network availability. It ensures that the {@link EventBus} is updated according
 * to the actual {@link ConnectionState}.
 * <p/>
 * Exposes some package-private methods that are meant to be used only in unit tests.
 */
@ParametersAreNonnullByDefault
class ConnectionStateMonitor {

    private final static Logger LOGGER = LoggerFactory.getLogger(ConnectionStateMonitor.class);

    /** Intervals between server pings to determine a {@link ConnectionState}. */
    private final static int PING_INTERVAL = 30;

    /**
     * Upper bound on a single ping, in TIME_UNIT, handed to pingServer.
     */
    private final static int PING_TIMEOUT = 10;

    private final static TimeUnit TIME_UNIT = TimeUnit.SECONDS;

    private final Context context;

    private final EventBus eventBus;

    private final NavCloudClient navCloudClient;

    /**
     * Last network state seen by broadcastReceived. startPinging will not schedule while it is
     * false, and it starts false, so nothing pings before the first connected broadcast.
     */
    private final AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);

    /**
     * Guards pinger and the listener registration and sticky posting, so startPinging,
     * stopPinging, handleConnectionStateEvent and close do not interleave.
     */
    private final Object intrinsicLock = new Object();

    private final ScheduledExecutorService executorService = Executors.unconfigurableScheduledExecutorService(Executors
            .newSingleThreadScheduledExecutor());

    /**
     * Handle of the scheduled ping task. Null means no pinging is active, which startPinging
     * checks to avoid scheduling a second task.
     */
    @Nullable
    private ScheduledFuture<?> pinger;

    private final BroadcastReceiver networkStateIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastReceived(intent);
        }
    };

    /**
     * Set when a bus exception started pinging and cleared after every completed ping, so ping can
     * tell recovery after an error from a plain reconnect.
     */
    private volatile boolean exceptionOccurred;

    private final Object exceptionListener = new Object() {
        public void onEvent(NavCloudServerException exception) {
            LOGGER.debug("ServerException caught, start pinging");
            handleException();
        }

        public void onEvent(NavCloudConnectionException exception) {
            LOGGER.debug("ConnectionException caught, start pinging");
            handleException();
        }

        public void onEvent(NavCloudStreamingException streamingException) {
            LOGGER.debug("StreamingException caught, start pinging");
            handleException();
        }

        public void onEvent(NavCloudFetchProfileException fetchProfileException) {
            final Throwable cause = fetchProfileException.getCause();
            LOGGER.debug("fetchProfileException caught checking the cause: {}, and start ping if necessary", cause);
            // Only profile-fetch failures caused by server or connection errors suggest the server
            // is unreachable; any other cause is ignored.
            if (cause instanceof NavCloudServerException || cause instanceof NavCloudConnectionException) {
                handleException();
            }
        }

        private void handleException() {
            exceptionOccurred = true;
            startPinging();
        }
    };

    /**
     * Creates a {@link ConnectionStateMonitor} with a monitor of a {@link NavCloudClient}.
     *
     * @param context       The context.
     * @param eventBus      The event bus that will be updated with the status of connectivity.
     * @param navCloudClient The NavCloud client to test.
     */
    ConnectionStateMonitor(Context context, EventBus eventBus, NavCloudClient navCloudClient) {
        this.context = Preconditions.checkNotNull(context);
        this.eventBus = Preconditions.checkNotNull(eventBus);
        this.navCloudClient = Preconditions.checkNotNull(navCloudClient);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkStateIntentReceiver, filter);
    }

    /**
     * Implementation of {@link android.content.BroadcastReceiver}.
     *
     * @param intent the received intent
     */
    void broadcastReceived(Intent intent) {
        final String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network, and it is handled like any
            // state other than connected.
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                isNetworkAvailable.getAndSet(true);
                startPinging();
            } else {
                isNetworkAvailable.getAndSet(false);
                // DISCONNECTED is posted at once without pinging, since no network means the
                // server cannot be reached.
                handleConnectionStateEvent(ConnectionState.DISCONNECTED);
                stopPinging();
            }
        }
    }

    void close() {
        synchronized (intrinsicLock) {
            eventBus.unregister(exceptionListener);
            context.unregisterReceiver(networkStateIntentReceiver);
            executorService.shutdown();
            stopPinging();
        }
    }

    @VisibleForTesting
    void ping() {
        try {
            final boolean isServerAvailable = navCloudClient.pingServer(PING_TIMEOUT, TIME_UNIT);
            LOGGER.debug("Ping finished; result: {}", isServerAvailable);

            if (isServerAvailable) {
                // A single successful ping ends the schedule. Pinging restarts only on a new
                // connected broadcast or a bus exception.
                stopPinging();
                final boolean eventWasPosted = handleConnectionStateEvent(ConnectionState.CONNECTED);
                // If the sticky state was already CONNECTED, no ConnectionState is posted, so
                // PingedAfterExceptionSucceeded tells listeners the error passed. For example, a
                // streaming error while connected ends with that event rather than a repeated
                // CONNECTED.
                if (exceptionOccurred && !eventWasPosted) {
                    eventBus.post(PingedAfterExceptionSucceeded.INSTANCE);
                }
            } else {
                // A failed ping leaves the schedule running, so the next attempt comes
                // PING_INTERVAL later.
                handleConnectionStateEvent(ConnectionState.DISCONNECTED);
            }
            exceptionOccurred = false;
        } catch (InterruptedException e) {
            // Ignored.
        }
    }

    @VisibleForTesting
    void startPinging() {
        synchronized (intrinsicLock) {
            // Does nothing after close, while a pinger is already scheduled, or while no network
            // is available.
            if (!executorService.isShutdown() && pinger == null && isNetworkAvailable.get()) {
                pinger = executorService.scheduleAtFixedRate(new Runnable() {

                    @Override
                    public void run() {
                        ping();
                    }
                }, 0, PING_INTERVAL, TIME_UNIT);
            }
        }
    }

    @VisibleForTesting
    boolean handleConnectionStateEvent(ConnectionState newState) {
        synchronized (intrinsicLock) {
            final ConnectionState oldState = eventBus.getStickyEvent(ConnectionState.class);
            // Returns false and posts nothing when the sticky state already equals newState, so
            // repeated successful pings do not re-post CONNECTED.
            final boolean isStateChanged = oldState == null || oldState != newState;
            if (isStateChanged) {
                if (newState == ConnectionState.CONNECTED) {
                    synchronized (eventBus) {
                        // The exception listener is active only while connected, so bus errors
                        // restart pinging only after the server has been reached.
                        eventBus.register(exceptionListener);
                    }
                } else {
                    // With no earlier state the listener was never registered, so unregistering is
                    // skipped.
                    if (oldState != null) {
                        synchronized (eventBus) {
                            eventBus.unregister(exceptionListener);
                        }
                    }
                }
                eventBus.postSticky(newState);
            }
            return isStateChanged;
        }
    }

    @VisibleForTesting
    void stopPinging() {
        synchronized (intrinsicLock) {
            final ScheduledFuture<?> pinger = this.pinger;
            if (pinger != null) {
                // cancel(true) interrupts a ping in progress; ping swallows the resulting
                // InterruptedException.
                pinger.cancel(true);
                this.pinger = null;
            }
        }
    }
}
