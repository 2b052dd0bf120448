/*
 * Drives ConnectFlowActivity under the app's own runner, with Robolectric shadows for Bluetooth,
 * permissions and settings, by clicking real views and feeding back the results of the activities
 * it starts. tap clicks a view and runs the main looper. await repeats a step while polling until
 * a given fragment is on top, because pairing and other work finish off the main thread.
 * BondRequestRecordingDevice reports through a static flag once a bond was requested.
 */
package com.obsatro.mydrive.gui.connectflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.pnd.testing.BondRequestRecordingDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashSet;

import jonathanfinerty.once.Once;

/**
 * The connect flow of the start-up, through the real Application: connect a device, Bluetooth
 * switched on, the QR code read, the device paired through PndController, notification access
 * granted, the success screen, then the map.
 */
@RunWith(StartApp.WithStubServers.class)
@Config(shadows = BondRequestRecordingDevice.class)
public class ConnectFlowTest {
    /**
     * Used both for the remote device and inside the scanned code, so the device the reader
     * returns is the one whose bond state the test controls.
     */
    private static final String MAC = "00:11:22:33:44:55";

    @Test
    public void startUpConnectFlowPairsScannedDeviceAndEndsOnTheMap() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        // Granted up front so the flow's runtime permission checks pass without prompts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS);
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        final BluetoothDevice device = adapter.getRemoteDevice(MAC);
        // Not bonded yet, and createBond on it reports success, so pairing goes on to wait for the
        // bond broadcast sent further down.
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(device).setCreatedBond(true);

        // the screens before it are done; StartFlowController opens it after the privacy agreement
        Once.markDone("WelcomeScreen");
        Once.markDone("WhatsNewScreen");
        Preferences.storeBooleanPreference(app, Preferences.SHARED_PREFERENCES_PRIVACY_AGREEMENT_ACCEPTED_STATE, true);
        final ActivityController<ConnectFlowActivity> flow = Robolectric.buildActivity(ConnectFlowActivity.class,
                new Intent(app, ConnectFlowActivity.class)
                        .putExtra(ConnectFlowActivity.EXTRA_IN_START_UP_FLOW, true)
                        .putExtra(ConnectFlowActivity.EXTRA_GOTO_MAP_AT_END, true)).setup();
        final ConnectFlowActivity activity = flow.get();
        tap(activity, R.id.btn_connect_device);
        assertEquals(ReadyToConnectFragment.class, activity.getTopFragment().getClass());

        // Bluetooth is off: the user is asked to switch it on and does
        tap(activity, R.id.btn_scan_code);
        // The flow's request to enable Bluetooth; the adapter is switched on before RESULT_OK is
        // returned, so a check after the result finds it on.
        final Intent enable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        // the QR reader reads the device's code and hands the device back
        final Intent scan = shadowOf(activity).getNextStartedActivity();
        // Built from the very intent the flow started and only created, so no camera scan runs;
        // dataScanned feeds the code directly, and the reader's result code and intent go back to
        // the flow.
        final QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class, scan).create().get();
        reader.mUserActions.dataScanned("https://device.example/c?a=" + MAC + "&t=B&s=A1B2C3D4E5F6&m=GO%20520");
        shadowOf(activity).receiveResult(scan, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        // Empty step: this only waits until the pairing screen is on top.
        await(activity, PairingInProgressFragment.class, () -> { });

        // once the app (pairing off the main thread) has asked for the bond, the device accepts it
        await(activity, EnableNotificationsFragment.class, () -> {
            // Until the shadow has seen a bond request, the pass does nothing; after that, every
            // pass marks the device bonded and repeats the BOND_BONDED broadcast until the
            // notifications screen shows.
            if (!BondRequestRecordingDevice.bondRequested) {
                return;
            }
            shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        });

        // the user grants notification access in the system settings and comes back
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.obsatro.mydrive.notifications.NotificationServerService");
        // Pause then resume plays the user's return from the system settings, after the listener
        // entry above has been written.
        flow.pause().resume();
        await(activity, ConnectSuccessfulFragment.class, () -> { });

        tap(activity, R.id.btn_done);
        // Intents started without a component are skipped to reach the explicit start of
        // MainActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Pair a device from the status screen, "no Bluetooth", the country has such devices, then the back arrow. */
    @Test
    public void toolbarBackOnTheNav4InstructionsReturnsToTheCountryQuestion() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        final ConnectFlowActivity activity = Robolectric.buildActivity(ConnectFlowActivity.class,
                new Intent(app, ConnectFlowActivity.class)
                        .putExtra(ConnectFlowActivity.EXTRA_GOTO_MAP_AT_END, false)
                        .putExtra(ConnectFlowActivity.EXTRA_IN_START_UP_FLOW, false)
                        .putExtra(ConnectFlowActivity.EXTRA_READY_TO_CONNECT, true)).setup().get();
        tap(activity, R.id.tv_no_bluetooth);
        tap(activity, R.id.btn_yes);
        assertEquals(Nav4SPPInstructionsFragment.class, activity.getTopFragment().getClass());

        tap(activity, R.id.iv_actionbar_back_icon);
        // Awaited rather than checked at once, so the back arrow's change may take several looper
        // passes.
        await(activity, Nav4CountrySelectFragment.class, () -> { });
    }

    /**
     * Runs queued main-looper work after the click, so fragment changes it posts are applied
     * before the caller asserts.
     */
    private static void tap(Activity activity, int button) {
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the step until the flow shows the screen (work off the main thread takes a moment). */
    private static void await(ConnectFlowActivity activity, Class<?> screen, Runnable step) throws InterruptedException {
        // Up to 200 passes of 25 ms, about five seconds; each pass runs the step first, then
        // sleeps so background work can go on, then idles the looper to deliver its results.
        for (int i = 0; i < 200 && (activity.getTopFragment() == null
                || activity.getTopFragment().getClass() != screen); i++) {
            step.run();
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Compares against null when no fragment is on top, so a timeout fails naming the class
        // actually shown.
        assertEquals(screen, activity.getTopFragment() == null ? null : activity.getTopFragment().getClass());
    }
}
