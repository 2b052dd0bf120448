/*
 * Each test builds a NavCloudClient for one server and a ConnectionStateMonitor posting to a fresh
 * EventBus. It broadcasts CONNECTIVITY_ACTION, then polls the sticky ConnectionState until it
 * reaches the expected value. The servers are the StubServers one (reachable, then no active
 * network), a port with nothing listening, and a MockWebServer answering "pong" as text/plain with
 * no charset. Each test closes its monitor and then its client.
 */
package com.obsatro.navcloud.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obsatro.navcloud.client.ClientConfig;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.NavCloudServer;
import com.obsatro.stubs.server.StubServers;

import de.greenrobot.event.EventBus;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ping monitor turns network changes and server pings into the sticky ConnectionState. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.obsatro.navcloud.client.android")
public class ConnectionStateMonitorTest {

    /**
     * Each round idles the main looper, so broadcast receivers and main-thread posts run, then
     * sleeps 50 ms, for up to 100 rounds, about 5 seconds. It returns whatever state holds at the
     * end, so a timeout shows the actual state in the assertion.
     */
    private static ConnectionState awaitState(EventBus bus, ConnectionState expected) throws InterruptedException {
        for (int i = 0; i < 100 && bus.getStickyEvent(ConnectionState.class) != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return bus.getStickyEvent(ConnectionState.class);
    }

    @Test
    public void networkComingAndGoing() throws InterruptedException {
        StubServers.start();
        Context context = RuntimeEnvironment.getApplication();
        EventBus bus = new EventBus();
        NavCloudClient client = NavCloudServer.createNavCloudServer().createClient(ClientConfig.plain("mydrive-test"));
        ConnectionStateMonitor monitor = new ConnectionStateMonitor(context, bus, client);

        // With Robolectric's default active network, the broadcast leads the monitor to ping the
        // started server.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(ConnectionState.CONNECTED, awaitState(bus, ConnectionState.CONNECTED));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next broadcast report no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(ConnectionState.DISCONNECTED, awaitState(bus, ConnectionState.DISCONNECTED));
        monitor.close();
        client.close();
    }

    @Test
    public void unreachableServerIsDisconnected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EventBus bus = new EventBus();
        int freePort;
        // Port 0 binds any free port. The socket closes at the end of the block, so nothing
        // listens on that port afterwards.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        java.net.URL nowhere = new java.net.URL("http://localhost:" + freePort);
        // The same unreachable URL serves as both server arguments.
        NavCloudClient client = NavCloudServer.createNavCloudServer(nowhere, nowhere).createClient(ClientConfig.plain("mydrive-test"));
        ConnectionStateMonitor monitor = new ConnectionStateMonitor(context, bus, client);

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(ConnectionState.DISCONNECTED, awaitState(bus, ConnectionState.DISCONNECTED));
        monitor.close();
        client.close();
    }

    @Test
    public void pongAsPlainTextWithoutCharsetIsConnected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EventBus bus = new EventBus();
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Every request gets this answer. The Content-Type has no charset parameter,
                    // which is the case under test.
                    return new MockResponse().setHeader("Content-Type", "text/plain").setBody("pong");
                }
            });
            java.net.URL url = new java.net.URL("http://localhost:" + server.getPort());
            NavCloudClient client = NavCloudServer.createNavCloudServer(url, url).createClient(ClientConfig.plain("mydrive-test"));
            ConnectionStateMonitor monitor = new ConnectionStateMonitor(context, bus, client);

            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertEquals(ConnectionState.CONNECTED, awaitState(bus, ConnectionState.CONNECTED));
            // The monitor and client close inside the try, while the MockWebServer is still up.
            monitor.close();
            client.close();
        }
    }
}
