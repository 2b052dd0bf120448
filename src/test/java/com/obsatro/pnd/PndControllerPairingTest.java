/*
 * Builds PndController from the same parts PndModule uses, over an in-memory Room database and
 * Robolectric's Bluetooth shadows. setUp stores the device with MAC as the selected one and leaves
 * it unbonded. Tests change bond state by broadcasting ACTION_BOND_STATE_CHANGED and idling the
 * main looper, and they poll storage wherever the paired flag is written asynchronously. The cases
 * are a successful pairing, createBond refused, a bond event for another device, a removed bond
 * and clearing all devices.
 */
package com.obsatro.pnd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import androidx.room.Room;

import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.notifications.NotificationsManager;
import com.obsatro.mydrive.notifications.connection.NotificationBluetoothServer;
import com.obsatro.pnd.bluetooth.BluetoothManagerImpl;
import com.obsatro.pnd.bluetooth.errors.BondingFailedException;
import com.obsatro.pnd.datasharing.AppLinkManager;
import com.obsatro.pnd.legacy.Nav4SetupManager;
import com.obsatro.pnd.model.NavigationDevice;
import com.obsatro.pnd.notifications.NotificationServerManager;
import com.obsatro.pnd.persistance.NavigationDeviceDatabase;
import com.obsatro.pnd.persistance.StorageImpl;
import com.obsatro.pnd.pndInfo.PndInfoReader;
import com.obsatro.pnd.voice.BluetoothHeadsetListener;
import com.obsatro.pnd.voice.VoiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashSet;

import io.reactivex.observers.TestObserver;

/** Pairing the selected device through PndController, built as PndModule builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PndControllerPairingTest {
    /**
     * The same address backs the shadow device and the stored selected device, so bond broadcasts
     * for it match the selection.
     */
    private static final String MAC = "00:11:22:33:44:55";

    private NavigationDeviceDatabase db;
    private StorageImpl storage;
    private PndController controller;
    private BluetoothDevice device;
    private BluetoothManagerImpl bluetooth;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        // Grants the Bluetooth permissions, including BLUETOOTH_CONNECT, before any Bluetooth call
        // is made.
        shadowOf(context).grantPermissions(android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // Starts unbonded, so pairing must go through createBond.
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        // Main-thread queries are allowed because the test blocks on storage calls from its own
        // thread.
        db = Room.inMemoryDatabaseBuilder(context, NavigationDeviceDatabase.class).allowMainThreadQueries().build();
        storage = new StorageImpl(context, db.deviceDao(), db.pndFeatureDao(), db.notificationDao());
        // blockingAwait makes sure the device is stored before the controller is built.
        storage.setSelectedDevice(new NavigationDevice(MAC, "MUID-1", "GO 520", NavigationDevice.Type.NORMAL, false, true, true))
                .blockingAwait();

        // Kept in a field so one test can pair by address without the controller; the same
        // instance is shared by every part built here.
        bluetooth = new BluetoothManagerImpl(context);
        NotificationsManager notifications = new NotificationsManager(context, new NotificationBluetoothServer(), storage);
        controller = new PndController(context, storage, bluetooth,
                new PndInfoReader(storage, bluetooth),
                new AppLinkManager(context, storage, new AppLink(context), bluetooth, new Nav4SetupManager(storage, bluetooth)),
                new NotificationServerManager(context, storage, notifications),
                new VoiceManager(context, storage, bluetooth, new BluetoothHeadsetListener(context, bluetooth)));
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Broadcasts a bond change for the selected device and idles the main looper, so receivers
     * have run when it returns.
     */
    private void bondState(int state, int previous) {
        context().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Answers the bond request (once the controller has asked) until the pairing ends. */
    private void answerUntilDone(TestObserver<Void> pairing, Runnable answer) throws InterruptedException {
        // Stops on the first value, completion or error, or after 200 rounds of 25 ms, about 5
        // seconds.
        for (int i = 0; i < 200 && pairing.valueCount() == 0 && pairing.completions() == 0
                && pairing.errorCount() == 0; i++) {
            Thread.sleep(25);
            answer.run();
        }
    }

    @Test
    public void pairingBondsTheSelectedDeviceAndStoresItPaired() throws Exception {
        shadowOf(device).setCreatedBond(true);
        TestObserver<Void> pairing = controller.pair().test();
        answerUntilDone(pairing, () -> {
            // the shadow's createBond bonds the device: until then the controller has not asked
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                return;
            }
            // The device is added to the adapter's bonded set before the BONDED broadcast, so
            // anything that reads the set finds it.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singleton(device)));
            bondState(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        });
        pairing.assertComplete();

        // The paired flag is written after pairing completes, so it is polled for up to about 5
        // seconds.
        for (int i = 0; i < 200 && !storage.getDevice().blockingFirst().getPaired(); i++) {
            Thread.sleep(25);
        }
        assertTrue(storage.getDevice().blockingFirst().getPaired());
    }

    @Test
    public void deviceRefusingToBondFailsAtOnce() {
        // createBond refuses, so pair fails with BondingFailedException and no broadcast is
        // needed; awaitDone caps the wait at 5 seconds.
        shadowOf(device).setCreatedBond(false);
        controller.pair().test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
                .assertError(BondingFailedException.class);
    }

    @Test
    public void pairingIgnoresAnotherDeviceBonding() {
        String address = "66:77:88:99:AA:BB";
        BluetoothDevice pnd = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(pnd).setCreatedBond(true);
        TestObserver<Void> pairing = bluetooth.pair(address).test();
        // This broadcast is for the selected MAC, not the address being paired, so pairing must
        // stay open.
        bondState(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        pairing.assertNotComplete();

        // A BONDED broadcast for the paired address itself completes the pairing.
        context().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, pnd)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        shadowOf(Looper.getMainLooper()).idle();
        pairing.assertComplete();
    }

    @Test
    public void removedBondIsStoredNotPaired() throws Exception {
        // Marks the device paired, then re-sends a BONDED-to-NONE broadcast each round until
        // storage shows it unpaired, or 200 rounds pass.
        storage.setDevicePaired(MAC, true).blockingAwait();
        for (int i = 0; i < 200 && storage.getDevice().blockingFirst().getPaired(); i++) {
            bondState(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
            Thread.sleep(25);
        }
        assertFalse(storage.getDevice().blockingFirst().getPaired());
    }

    @Test
    public void clearDevicesEmptiesStorage() {
        // clearDevices must complete within 5 seconds and leave no devices in storage.
        controller.clearDevices().test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).assertComplete();
        assertTrue(storage.getDevicesLight().blockingFirst().isEmpty());
    }
}
