/*
 * Exercises NotificationsManager end to end over Robolectric's Bluetooth RFCOMM sockets, with the
 * RecordingBluetoothAdapter shadow keeping each listening server. setUp builds in-memory Room
 * storage with one enabled app group, starts the manager, connects a remote device to the
 * "NotificationListeningSocket" server and completes the capability exchange on endpoint 1, so
 * each test begins on a connected link. Tests write frames to toPhone as the device and read the
 * manager's frames from fromPhone, and they rely on frames being handled in the order written.
 * Broadcasts and receiver registrations are polled from the shadow application. The last test runs
 * a bare NotificationBluetoothServer to check that stop holds.
 */
package com.obsatro.mydrive.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.room.Room;

import com.obsatro.mydrive.notifications.connection.NotificationBluetoothServer;
import com.obsatro.mydrive.notifications.model.NotificationGroup;
import com.obsatro.pnd.p2pmessaging.P2PMessaging;
import com.obsatro.pnd.persistance.NavigationDeviceDatabase;
import com.obsatro.pnd.persistance.StorageImpl;
import com.obsatro.pnd.standin.NavigationDeviceStandIn;
import com.obsatro.pnd.standin.NavigationDeviceStandIn.Frame;
import com.obsatro.pnd.testing.RecordingBluetoothAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A phone notification forwarded to the device over the notification socket, and the device's text
 * reply sent back through the notification's reply action (device stand-in on Robolectric RFCOMM).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RecordingBluetoothAdapter.class)
public class NotificationForwardingTest {
    /**
     * Package of the only enabled notification group; notifications from any other package have no
     * group.
     */
    private static final String APP = "com.example.chat";
    /**
     * Action of the reply PendingIntent, used to find the reply among sent broadcasts.
     */
    private static final String REPLY_ACTION = "com.example.chat.REPLY";

    private Application context;
    private NavigationDeviceDatabase db;
    private NotificationsManager manager;
    private StorageImpl storage;
    /**
     * Bytes the manager writes on its socket; tests read the manager's frames from here.
     */
    private InputStream fromPhone;
    /**
     * Bytes fed into the manager's socket; tests write the device's frames here.
     */
    private OutputStream toPhone;

    @Before
    public void setUp() throws Exception {
        // SERVERS is static and outlives a test, so it is cleared before the manager starts and
        // awaitServer only sees this test's server.
        RecordingBluetoothAdapter.SERVERS.clear();
        context = RuntimeEnvironment.getApplication();
        // Main-thread queries are allowed because blockingAwait runs storage calls on the test
        // thread.
        db = Room.inMemoryDatabaseBuilder(context, NavigationDeviceDatabase.class).allowMainThreadQueries().build();
        storage = new StorageImpl(context, db.deviceDao(), db.pndFeatureDao(), db.notificationDao());
        storage.insertNotification(new NotificationGroup(APP, "Chat", true)).blockingAwait();

        manager = new NotificationsManager(context, new NotificationBluetoothServer(), storage);
        // The listener ignores every event; tests observe the link only through frames.
        manager.start(new NotificationBluetoothServer.StateListener() {
            @Override public void onDisconnected(String address) { }
            @Override public void onConnecting(String address) { }
            @Override public void onConnected(String address) { }
            @Override public void onError(Throwable throwable) { }
        });

        // Waits for the manager's listening socket, then makes it accept a connection from this
        // address; the returned socket is the one the manager reads and writes.
        BluetoothSocket phoneSide = shadowOf(RecordingBluetoothAdapter.awaitServer("NotificationListeningSocket"))
                .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        fromPhone = shadowOf(phoneSide).getOutputStreamSink();
        toPhone = shadowOf(phoneSide).getInputStreamFeeder();

        // The phone announces its endpoints as soon as the link is up.
        Frame phoneCapabilities = NavigationDeviceStandIn.readFrame(fromPhone);
        assertEquals(1, phoneCapabilities.endpoint);
        assertTrue(P2PMessaging.CapabilityContainer.parseFrom(phoneCapabilities.payload)
                .getEndpointCapability().getSupportedEndpointCount() > 0);

        // The device announces notifications (10) and text replies (11).
        P2PMessaging.EndpointCapability.Builder capability = P2PMessaging.EndpointCapability.newBuilder();
        // forNumber maps 10 and 11 to their endpoint enum values.
        for (int endpoint : new int[]{10, 11}) {
            capability.addSupportedEndpoint(P2PMessaging.EndpointCapability.SupportedEndpoint.newBuilder()
                    .setEndpointNumber(P2PMessaging.EndpointNumber.forNumber(endpoint)));
        }
        // The device's answer on endpoint 1; the manager must read it before it sends
        // notifications, which each test confirms with the failed reply first.
        NavigationDeviceStandIn.writeFrame(toPhone, 1,
                P2PMessaging.CapabilityContainer.newBuilder().setEndpointCapability(capability).build());
    }

    @After
    public void tearDown() {
        // Each test gets a new in-memory database, so closing it drops all stored groups.
        db.close();
    }

    /**
     * Sends a device text reply on endpoint 11 for the given notification id.
     */
    private static void reply(OutputStream toPhone, int notificationId, String text) throws Exception {
        NavigationDeviceStandIn.writeFrame(toPhone, 11, P2PMessaging.NotificationClientContainer.newBuilder()
                .setNotificationTextReply(P2PMessaging.NotificationTextReply.newBuilder()
                        .setNotificationId(notificationId).setMessageContent(text)).build());
    }

    private StatusBarNotification chatMessage() {
        // Mutable so the reply text can be filled into the intent when it is sent.
        PendingIntent replyIntent = PendingIntent.getBroadcast(context, 0, new Intent(REPLY_ACTION),
                PendingIntent.FLAG_MUTABLE);
        // The reply action is added only through WearableExtender, and its RemoteInput key
        // "reply_text" is the one read back from the broadcast.
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(0, "Reply", replyIntent)
                .addRemoteInput(new RemoteInput.Builder("reply_text").setAllowFreeFormInput(true).build())
                .build();
        Notification notification = new NotificationCompat.Builder(context, "chat")
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("Anna")
                .setContentText("Lunch at noon?")
                .extend(new NotificationCompat.WearableExtender().addAction(replyAction))
                .build();
        // Uses 7 as the notification id; the test reads the id sent to the device from the frame
        // rather than assuming it.
        return new StatusBarNotification(APP, APP, 7, null, Process.myUid(), Process.myPid(), notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void postedNotificationReachesDeviceAndDeviceReplyIsSent() throws Exception {
        // A reply for an id the phone never sent comes back as a failure; it also shows the
        // device's capabilities were read, as frames are handled in order.
        reply(toPhone, 999, "late");
        // Since frames are handled in order, this failure only arrives after the capability frame
        // written in setUp was processed.
        Frame failure = NavigationDeviceStandIn.readFrame(fromPhone);
        assertEquals(10, failure.endpoint);
        assertEquals(999, P2PMessaging.NotificationServerContainer.parseFrom(failure.payload)
                .getNotificationReplyFailure().getReplyId());

        // Called directly, as the system would on a posted notification.
        manager.onNotificationPosted(chatMessage());

        Frame frame = NavigationDeviceStandIn.readFrame(fromPhone);
        assertEquals(10, frame.endpoint);
        P2PMessaging.PhoneNotification sent = P2PMessaging.NotificationServerContainer.parseFrom(frame.payload)
                .getPhoneNotification();
        assertEquals("Anna", sent.getTitle());
        assertEquals("Lunch at noon?", sent.getMessageContent());
        // True because the notification carries a reply action with free-form input.
        assertTrue(sent.getAllowsReply());

        // Replies with the id the device was given, which the manager must map back to this
        // notification.
        reply(toPhone, sent.getNotificationId(), "Yes, see you");

        // The reply is observed as the REPLY_ACTION broadcast carrying the typed text as
        // RemoteInput results.
        Intent replied = awaitBroadcast(REPLY_ACTION);
        Bundle results = RemoteInput.getResultsFromIntent(replied);
        assertEquals("Yes, see you", results.getCharSequence("reply_text").toString());
    }

    private StatusBarNotification notification(String pkg, int id, boolean ongoing) {
        Notification notification = new NotificationCompat.Builder(context, "chat")
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("From " + pkg)
                .setContentText("text " + id)
                .setOngoing(ongoing)
                .build();
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), Process.myPid(), notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void onlyEnabledAppsAndNoOngoingNotificationsGoOutAndRemovalFollows() throws Exception {
        // Waits for the failure frame on endpoint 10 so the capability frame is handled before
        // anything is posted.
        reply(toPhone, 999, "sync");
        assertEquals(10, NavigationDeviceStandIn.readFrame(fromPhone).endpoint);

        // Not sent: an app whose group is not enabled, and an ongoing notification.
        manager.onNotificationPosted(notification("com.example.other", 1, false));
        manager.onNotificationPosted(notification(APP, 2, true));
        StatusBarNotification shown = notification(APP, 3, false);
        manager.onNotificationPosted(shown);

        P2PMessaging.NotificationServerContainer posted = P2PMessaging.NotificationServerContainer.parseFrom(
                NavigationDeviceStandIn.readFrame(fromPhone).payload);
        assertEquals("text 3", posted.getPhoneNotification().getMessageContent());
        // Generic is expected for a notification that sets no category.
        assertEquals(P2PMessaging.PhoneNotification.Category.Generic, posted.getPhoneNotification().getCategory());

        // The removal frame must carry the same id as the posted notification.
        manager.onNotificationRemoved(shown);
        P2PMessaging.NotificationServerContainer removed = P2PMessaging.NotificationServerContainer.parseFrom(
                NavigationDeviceStandIn.readFrame(fromPhone).payload);
        assertEquals(posted.getPhoneNotification().getNotificationId(),
                removed.getPhoneNotificationRemoved().getNotificationId());
    }

    @Test
    public void aRemovedNotificationLeavesTheCache() {
        // Android hands a new object for the removal of the same notification.
        manager.onNotificationPosted(notification("com.example.other", 4, false));
        manager.onNotificationRemoved(notification("com.example.other", 4, false));
        assertTrue(manager.getAllNotifications().isEmpty());
    }

    @Test
    public void callsForwardingSwitchedOnLaterRegistersForPhoneState() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        // Calls were off when forwarding started; the user switches them on.
        storage.insertNotification(new NotificationGroup("PHONE", "PHONE", true)).blockingAwait();
        // Polls up to 200 times every 25 ms, about five seconds, for a phone-state receiver.
        for (int i = 0; i < 200 && !listensTo(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED); i++) {
            Thread.sleep(25);
        }
        assertTrue(listensTo(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Test
    public void aServerStoppedWhileWaitingForTheDeviceStaysStopped() throws Exception {
        NotificationBluetoothServer server = new NotificationBluetoothServer();
        // Cleared after start and again after the first server appears, so any server found later
        // was created after that point.
        RecordingBluetoothAdapter.SERVERS.clear();
        server.start(new NotificationBluetoothServer.StateListener() {
            @Override public void onDisconnected(String address) { }
            @Override public void onConnecting(String address) { }
            @Override public void onConnected(String address) { }
            @Override public void onError(Throwable throwable) { }
        });
        RecordingBluetoothAdapter.awaitServer("NotificationListeningSocket");
        RecordingBluetoothAdapter.SERVERS.clear();

        server.stop();
        // Gives a listening loop time to open a new server before checking that none was recorded.
        Thread.sleep(500);
        assertTrue("the server listens again after stop", RecordingBluetoothAdapter.SERVERS.isEmpty());
    }

    /**
     * True when any registered receiver's filter includes the action.
     */
    private boolean listensTo(String action) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(context).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    private Intent awaitBroadcast(String action) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Iterates a copy, as the manager's threads may send broadcasts while the list is
            // being read.
            for (Intent intent : new java.util.ArrayList<>(shadowOf(context).getBroadcastIntents())) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(25);
        }
        // Reached after 200 polls of 25 ms, about five seconds, without a matching broadcast.
        throw new AssertionError("no broadcast " + action);
    }
}
