/*
 * Android service that builds, starts and shuts down a container chain when an
 * ApplinkServiceLifecycleConditionChecker tells it to, and hands ApplinkBinder to bound clients.
 * The checker calls back through a proxy that AsyncProxyCreator makes over lifecycleQueue.
 * Disconnect requests from start intents and from event-bus commands are also queued there, so
 * work that touches container is ordered on that queue. Binding changes and container start and
 * shutdown are pushed into the checker's static flags, which makes the checker re-evaluate. A
 * failed build or an uncaught exception in the chain is reported to binder subscribers.
 */
package com.obsatro.mydrive.applink;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.applink.notification.ApplinkNotification;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.events.DisconnectCommunicationPeerCommand;

import com.obsatro.mydrive.commons.service.ChainBuilder;
import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.eventbus.StickyEventBusRegistry;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.service.Container;
import com.obsatro.mydrive.commons.threading.AsyncProxyCreator;
import com.obsatro.mydrive.commons.threading.NamedQueue;

@Log(tag = "ApplinkService")
public class ApplinkService extends Service implements ApplinkServiceLifecycleConditionChecker.BuildChainPreconditionsCallback {
    public static final String ACTION_DISCONNECT = "com.obsatro.mydrive.applink.DISCONNECT";
    private final ApplinkBinder applinkBinder = new ApplinkBinder();

    private final StickyEventBus eventBus = StickyEventBusRegistry.get("ModelEventBus");
    /**
     * PhoneChainBuilder receives this handler. It only logs and notifies binder subscribers;
     * nothing here restarts the service.
     */
    private final Thread.UncaughtExceptionHandler mUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            Logger.e(error, "Fatal error, got uncaught exception. Will restart ApplinkService");
            applinkBinder.applinkFailed(error);
        }
    };
    /**
     * Non-null only from a successful buildChain until stopConnectivityService. The start, stop
     * and disconnect paths all null-check it.
     */
    private Container container;
    private ApplinkServiceLifecycleConditionChecker lifecycle;
    private NamedQueue lifecycleQueue;
    private ApplinkNotification notification;

    @Override
    public void onCreate() {
        super.onCreate();

        lifecycleQueue = new NamedQueue("Applink Lifecycle");
        notification = ApplinkNotification.getInstance(this, this);

        // The two-argument constructor uses KEEPRUNNING mode. The constructor evaluates at once,
        // so a start or notification callback may be issued through the proxy before onCreate
        // returns.
        lifecycle = new ApplinkServiceLifecycleConditionChecker(this,
                AsyncProxyCreator.createAsyncProxy(this, lifecycleQueue));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only ACTION_DISCONNECT triggers work. Any other start intent just keeps the service
        // alive, and START_STICKY asks the system to recreate it after it is killed.
        if (isPndDisconnectIntent(intent)) {
            lifecycleQueue.execute(new Runnable() {
                @Override
                public void run() {
                    ApplinkService.this.disconnectPnd();
                }
            });
        }

        return START_STICKY;
    }

    /**
     * Delivered only while this service is registered on the event bus, that is, from just before
     * a chain build until the shutdown hook or a failed build unregisters it.
     */
    @Subscribe
    public void disconnectPnd(DisconnectCommunicationPeerCommand command) {
        lifecycleQueue.execute(new Runnable() {
            @Override
            public void run() {
                ApplinkService.this.disconnectPnd();
            }
        });
    }

    /**
     * Does nothing if no chain is running or the chain offers no CommunicationDevice.
     */
    private void disconnectPnd() {
        if (container != null) {
            CommunicationDevice bluetoothConsumerService = container.getService(CommunicationDevice.class);
            if (bluetoothConsumerService != null) {
                bluetoothConsumerService.disconnect();
            }
        }
    }

    private static boolean isPndDisconnectIntent(Intent intent) {
        return intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_DISCONNECT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is the "UI started" input of the checker. onRebind and onUnbind keep it in step.
        ApplinkServiceLifecycleConditionChecker.setServiceIsBound(true);

        return applinkBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        ApplinkServiceLifecycleConditionChecker.setServiceIsBound(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ApplinkServiceLifecycleConditionChecker.setServiceIsBound(false);

        // Returning true makes the system call onRebind on later binds, so the bound flag is set
        // again then.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The checker is cancelled first so it stops issuing decisions. The stop is queued ahead
        // of the queue shutdown so it is ordered after pending lifecycle work.
        lifecycle.cancel();
        lifecycle = null;
        lifecycleQueue.execute(new Runnable() {
            @Override
            public void run() {
                stopConnectivityService();
            }
        });

        notification.destroy();
        lifecycleQueue.shutdown();
    }

    @Override
    public void shouldStartApplink() {
        startConnectivityService();
    }

    /**
     * The null check makes repeated shouldStartApplink calls start only one chain.
     */
    private void startConnectivityService() {
        if (container == null) {
            ChainBuilder builder = new PhoneChainBuilder(this, mUncaughtExceptionHandler);

            // Subscribed before the container starts; the shutdown hook, or a failed build,
            // unregisters it.
            subscribeForDisconnectRequest();
            createAndStartContainer(builder);
        }
    }

    private void createAndStartContainer(ChainBuilder builder) {
        container = builder.buildChain();
        // A null chain means the build failed. The event-bus registration made just before is
        // undone and subscribers receive an IllegalStateException.
        if (container == null) {
            eventBus.unregister(this);
            applinkBinder.applinkFailed(new IllegalStateException("Could not start applink"));
        } else {
            container.addShutdownHook(unsubscribeEventBusShutdownHook);
            container.start();
            // This flips the static running flag and re-evaluates every live checker, because
            // running status is one of the decision inputs.
            ApplinkServiceLifecycleConditionChecker.setApplinkRunning(true);
        }
    }

    private void subscribeForDisconnectRequest() {
        eventBus.register(this);
    }

    @Override
    public void shouldStopApplink() {
        stopConnectivityService();
    }

    private void stopConnectivityService() {
        if (container != null) {
            container.shutDown();
            // Clearing the reference lets a later shouldStartApplink build a fresh chain.
            container = null;
        }
    }

    @Override
    public void shouldDisplayNotification() {
        notification.show();
    }

    @Override
    public void shouldNotDisplayNotification() {
        notification.hide();
    }

    /**
     * Added as a shutdown hook on each started container. Clearing the running flag re-evaluates
     * the checkers, and unregistering stops disconnect commands from reaching this service.
     */
    private final Runnable unsubscribeEventBusShutdownHook = new Runnable() {
        @Override
        public void run() {
            ApplinkServiceLifecycleConditionChecker.setApplinkRunning(false);
            if (eventBus != null) {
                eventBus.unregister(ApplinkService.this);
            }
        }
    };
}
