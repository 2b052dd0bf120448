/*
 * Drives the phone's AppLink chain end to end from the device side. setUp starts a loopback server
 * that upper-cases what it reads, builds and starts the chain from PhoneChainBuilder, then
 * connects a simulated device to the phone's SPP server and keeps both directions of that
 * Bluetooth socket as streams. Each test writes command frames into toPhone and reads the phone's
 * frames from fromPhone through NavigationDeviceStandIn, so the frames cross the same byte stream
 * the link uses. Failures on the chain's threads and listener errors land in errors, which several
 * tests require to stay empty.
 */
package com.obsatro.mydrive.applink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.obsatro.mydrive.commons.service.Container;
import com.obsatro.mydrive.distributedsocksserver.socks.SocksConfiguration;
import com.obsatro.pnd.standin.NavigationDeviceStandIn;
import com.obsatro.pnd.standin.NavigationDeviceStandIn.Command;
import com.obsatro.pnd.testing.RecordingBluetoothAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AppLink data sharing through the chain PhoneChainBuilder builds (Bluetooth SPP server, command
 * service, TCP service, SOCKS): the device stand-in connects over Robolectric's RFCOMM sockets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RecordingBluetoothAdapter.class)
public class AppLinkDataSharingTest {
    /**
     * Command codes of the frames sent over the Bluetooth link; the tests compare them with each
     * frame's code field.
     */
    private static final int CONNECT = 1, CONNECTREPLY = 2, DATA = 3, DATAWRITTEN = 4, CLOSE = 5;

    /**
     * Copy-on-write lists because the listener and the chain's exception handler add to them from
     * the chain's own threads while the test thread reads them.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    private final List<Throwable> errors = new CopyOnWriteArrayList<>();
    private Container container;
    private ServerSocket upperCaseServer;
    private InputStream fromPhone;
    private OutputStream toPhone;

    private final AppLink.StateListener listener = new AppLink.StateListener() {
        @Override public void onConnecting(String address) { states.add("connecting"); }
        @Override public void onConnected(String address) { states.add("connected " + address); }
        @Override public void onDisconnected(String address) { states.add("disconnected"); }
        @Override public void onError(Throwable t) { errors.add(t); }
    };

    @Before
    public void setUp() throws Exception {
        // SERVERS is static and outlives a test; clearing it drops SPP servers opened by earlier
        // tests' chains before this chain registers its own.
        RecordingBluetoothAdapter.SERVERS.clear();
        // A server on this machine that answers each read with the bytes in upper case.
        upperCaseServer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Accepts a single connection, which each test needs at most once. The loop ends when the
        // client closes and read returns -1. Exceptions end the thread quietly, including the one
        // accept throws when tearDown closes the server socket.
        Thread server = new Thread(() -> {
            try (Socket s = upperCaseServer.accept()) {
                byte[] buf = new byte[256];
                int n;
                while ((n = s.getInputStream().read(buf)) > 0) {
                    // Each chunk is upper-cased on its own, so "hello" read in one piece comes
                    // back as "HELLO" in one write.
                    s.getOutputStream().write(new String(buf, 0, n, StandardCharsets.US_ASCII)
                            .toUpperCase().getBytes(StandardCharsets.US_ASCII));
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread still blocked in accept cannot keep the test JVM alive.
        server.setDaemon(true);
        server.start();

        Application context = RuntimeEnvironment.getApplication();
        // The chain's uncaught-exception handler records into errors instead of ending anything,
        // so a failure on a background thread shows up in the assertions.
        container = new PhoneChainBuilder(context, (t, e) -> errors.add(e), listener).buildChain();
        assertNotNull(container);
        container.start();

        // The device connects to the phone's "MyDriveAndroidProxy" SPP server.
        BluetoothSocket phoneSide = shadowOf(RecordingBluetoothAdapter.awaitServer("MyDriveAndroidProxy"))
                .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // The sink collects what the phone writes to the device, and the feeder supplies what the
        // phone reads. The field names take the device's point of view.
        fromPhone = shadowOf(phoneSide).getOutputStreamSink();
        toPhone = shadowOf(phoneSide).getInputStreamFeeder();
    }

    @After
    public void tearDown() throws Exception {
        container.shutDown();
        upperCaseServer.close();
    }

    private static byte[] socks5ConnectTo(int port) {
        return new byte[]{5, 1, 0, 1, 127, 0, 0, 1, (byte) (port >> 8), (byte) port};
    }

    @Test
    public void deviceOpensTcpConnectionThroughThePhoneAndBytesGoBothWays() throws Exception {
        // The proxy binds its port once the link is up and the SOCKS side runs.
        awaitProxyPort();
        // The device opens channel 7 with a SOCKS5 request for the echo server; the phone side
        // makes the TCP connection itself.
        NavigationDeviceStandIn.writeCommand(toPhone, CONNECT, false, 7, socks5ConnectTo(upperCaseServer.getLocalPort()));

        Command reply = NavigationDeviceStandIn.readCommand(fromPhone);
        assertEquals(CONNECTREPLY, reply.code);
        assertTrue(reply.proxy);
        assertEquals(7, reply.channel);
        // Byte 1 of a SOCKS5 reply is the status field, and 0 means the connection succeeded.
        assertEquals("SOCKS5 success", 0, reply.payload[1]);

        NavigationDeviceStandIn.writeCommand(toPhone, DATA, false, 7, "hello".getBytes(StandardCharsets.US_ASCII));
        // The phone first acknowledges the bytes it wrote to the server.
        Command written = NavigationDeviceStandIn.readCommand(fromPhone);
        assertEquals(DATAWRITTEN, written.code);
        // The echo server's answer comes back as a DATA frame on the same channel 7.
        Command data = NavigationDeviceStandIn.readCommand(fromPhone);
        assertEquals(DATA, data.code);
        assertEquals(7, data.channel);
        assertEquals("HELLO", new String(data.payload, StandardCharsets.US_ASCII));
        assertTrue(errors.isEmpty());
        // The listener must have reported the connection with the address setUp gave
        // getRemoteDevice.
        assertTrue(states.toString(), states.contains("connected 00:11:22:33:44:55"));
    }

    @Test
    public void commandFrameArrivingInPiecesIsReadWhole() throws Exception {
        awaitProxyPort();
        // The frame is built in memory first so the test can split its bytes at chosen offsets.
        java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
        NavigationDeviceStandIn.writeCommand(frame, CONNECT, false, 9, socks5ConnectTo(upperCaseServer.getLocalPort()));
        byte[] bytes = frame.toByteArray();
        // Half of the header first, then the rest of the header with part of the payload, then the end.
        toPhone.write(bytes, 0, 3);
        toPhone.flush();
        // The pauses let the phone's reader take each piece in its own read, so it has to hold a
        // partial frame and wait for the rest.
        Thread.sleep(200);
        toPhone.write(bytes, 3, 6);
        toPhone.flush();
        Thread.sleep(200);
        // The rest starts at offset 9: the 3 bytes and then the 6 bytes already sent.
        toPhone.write(bytes, 9, bytes.length - 9);
        toPhone.flush();

        Command reply = NavigationDeviceStandIn.readCommand(fromPhone);
        assertEquals(CONNECTREPLY, reply.code);
        assertEquals(9, reply.channel);
    }

    @Test
    public void frameOfTheLargestSizeFollowedByAnotherIsRead() throws Exception {
        awaitProxyPort();
        java.io.ByteArrayOutputStream frames = new java.io.ByteArrayOutputStream();
        // A frame that fills the command reader's buffer, then one more in the same write.
        NavigationDeviceStandIn.writeCommand(frames, CLOSE, false, 8, new byte[0xFFFF]);
        NavigationDeviceStandIn.writeCommand(frames, CONNECT, false, 9, socks5ConnectTo(upperCaseServer.getLocalPort()));
        toPhone.write(frames.toByteArray());
        toPhone.flush();

        // A reply on channel 9 shows that the reader kept the bytes after the 0xFFFF-byte payload
        // and parsed the second frame from them. The first frame is a CLOSE for channel 8, which
        // no CONNECT opened.
        Command reply = NavigationDeviceStandIn.readCommand(fromPhone);
        assertEquals(CONNECTREPLY, reply.code);
        assertEquals(9, reply.channel);
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void socksProxyOn127001TunnelsAClientToTheDevice() throws Exception {
        // Here the roles turn around: a local client uses the phone's SOCKS proxy, and the device
        // makes the outgoing connection.
        int port = awaitProxyPort();
        try (Socket client = new Socket("127.0.0.1", port)) {
            OutputStream out = client.getOutputStream();
            DataInputStream in = new DataInputStream(client.getInputStream());
            // SOCKS5 greeting offering one method, 0 (no authentication); the proxy's {5, 0}
            // answer picks that method.
            out.write(new byte[]{5, 1, 0});
            byte[] method = new byte[2];
            in.readFully(method);
            assertArrayEquals(new byte[]{5, 0}, method);

            out.write(socks5ConnectTo(8080));
            // The phone forwards the client's connect request unchanged as the CONNECT payload and
            // picks the channel itself. The device must then use that channel in its own frames.
            Command connect = NavigationDeviceStandIn.readCommand(fromPhone);
            assertEquals(CONNECT, connect.code);
            assertFalse(connect.proxy);
            assertArrayEquals(socks5ConnectTo(8080), connect.payload);

            // The device's service reached the target and answers for the channel.
            NavigationDeviceStandIn.writeCommand(toPhone, CONNECTREPLY, true, connect.channel,
                    new byte[]{5, 0, 0, 1, 10, 0, 0, 2, 0x1F, (byte) 0x90});
            byte[] socksReply = new byte[10];
            in.readFully(socksReply);
            assertEquals(0, socksReply[1]);
            // After writing the reply to the client, the phone acknowledges it with DATAWRITTEN,
            // as it does again for the pong below.
            assertEquals(DATAWRITTEN, NavigationDeviceStandIn.readCommand(fromPhone).code);

            out.write("ping".getBytes(StandardCharsets.US_ASCII));
            Command data = NavigationDeviceStandIn.readCommand(fromPhone);
            assertEquals(DATA, data.code);
            assertEquals("ping", new String(data.payload, StandardCharsets.US_ASCII));

            NavigationDeviceStandIn.writeCommand(toPhone, DATA, true, connect.channel, "pong".getBytes(StandardCharsets.US_ASCII));
            byte[] pong = new byte[4];
            in.readFully(pong);
            assertEquals("pong", new String(pong, StandardCharsets.US_ASCII));
            assertEquals(DATAWRITTEN, NavigationDeviceStandIn.readCommand(fromPhone).code);

            // The device closes the channel: the client's connection ends.
            NavigationDeviceStandIn.writeCommand(toPhone, CLOSE, true, connect.channel, new byte[0]);
            // With a timeout set, a connection that is never closed makes the read throw after 5 s
            // instead of hanging the test.
            client.setSoTimeout(5000);
            // -1 is end of stream: the phone closed the client's socket for the channel the device
            // closed.
            assertEquals(-1, in.read());
        }
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s in all. The SOCKS server binds its port on another
     * thread and reports 0 until then.
     */
    private int awaitProxyPort() throws InterruptedException {
        SocksConfiguration configuration = container.getService(SocksConfiguration.class);
        for (int i = 0; i < 200 && configuration.getServerPort() == 0; i++) {
            Thread.sleep(25);
        }
        assertTrue(configuration.getServerPort() > 0);
        return configuration.getServerPort();
    }
}
