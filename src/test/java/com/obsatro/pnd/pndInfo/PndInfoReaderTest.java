/*
 * Tests PndInfoReader reading a device's info over RFCOMM under Robolectric. The nested
 * InfoServiceDevice shadow replaces BluetoothDevice, so a socket opened to the info service UUID
 * already holds the bytes in InfoServiceDevice.info, followed by end of stream. Each test sets
 * those bytes, from NavigationDeviceStandIn.infoStream or written by hand, then calls readPndInfo.
 * It checks both the returned device and what StorageImpl wrote to an in-memory Room database.
 * tearDown clears the static bytes and closes the database, so no test sees another's data.
 */
package com.obsatro.pnd.pndInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import androidx.room.Room;

import com.obsatro.pnd.bluetooth.BluetoothManagerImpl;
import com.obsatro.pnd.model.NavigationDevice;
import com.obsatro.pnd.model.PndFeature;
import com.obsatro.pnd.model.PndFeatureType;
import com.obsatro.pnd.persistance.NavigationDeviceDatabase;
import com.obsatro.pnd.persistance.StorageImpl;
import com.obsatro.pnd.standin.NavigationDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/** The device's info read by PndInfoReader over an RFCOMM socket whose far end is the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PndInfoReaderTest.InfoServiceDevice.class)
public class PndInfoReaderTest {
    private static final String MAC = "00:11:22:33:44:55";

    /** A remote device whose info service answers with {@link #info} (nothing when null). */
    @Implements(BluetoothDevice.class)
    public static class InfoServiceDevice extends ShadowBluetoothDevice {
        /**
         * The field is static because Robolectric creates the shadow instances itself, so a test
         * can only reach the bytes through the class.
         */
        static byte[] info;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            // Sockets for any other UUID, or created while info is null, get no input fed.
            if (info != null && uuid.equals(PndInfoReader.Companion.getPNDINFO_UUID())) {
                // Bytes written to the feeder become what the app reads from the socket's input
                // stream.
                OutputStream deviceSide = shadowOf(socket).getInputStreamFeeder();
                deviceSide.write(info);
                // Closing the feeder after writing ends the stream, so the reader sees end of
                // input after the last byte instead of blocking.
                deviceSide.close();
            }
            return socket;
        }
    }

    private NavigationDeviceDatabase db;
    private StorageImpl storage;
    private PndInfoReader reader;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        db = Room.inMemoryDatabaseBuilder(context, NavigationDeviceDatabase.class).allowMainThreadQueries().build();
        // Opened here, before PndInfoReader's init streams query it from background threads: Room
        // 2.2.5 deadlocks when close() in tearDown meets a first open (onOpen syncs its triggers
        // under the close lock while close holds it and waits for the open helper).
        db.getOpenHelper().getWritableDatabase();
        storage = new StorageImpl(context, db.deviceDao(), db.pndFeatureDao(), db.notificationDao());
        reader = new PndInfoReader(storage, new BluetoothManagerImpl(context));
    }

    @After
    public void tearDown() {
        InfoServiceDevice.info = null;
        db.close();
    }

    /**
     * Returns null when no feature of that type is stored, which lets a test assert that a feature
     * is absent.
     */
    private PndFeature feature(PndFeatureType type) {
        List<PndFeature> features = storage.getFeatures().blockingFirst();
        for (PndFeature f : features) {
            if (f.getType() == type) return f;
        }
        return null;
    }

    @Test
    public void readsInfoStreamAndStoresDeviceWithItsFeatures() {
        InfoServiceDevice.info = NavigationDeviceStandIn.infoStream(true, true, false, "MUID-42", "GO 520");

        NavigationDevice device = reader.readPndInfo(MAC, "test");

        assertNotNull(device);
        assertEquals("GO 520", device.getName());
        assertEquals("MUID-42", device.getMuid());
        assertTrue(device.getPaired());
        NavigationDevice stored = storage.getDevice().blockingFirst();
        assertEquals(MAC, stored.getMacAddress());
        // A successful read does more than return the device. It also stores the device as
        // selected and marks its info as read.
        assertTrue(stored.getSelected());
        assertTrue(stored.getInfoRead());
        // PND_INFO is stored as connected on success, while the features the flags announce are
        // only present.
        assertTrue(feature(PndFeatureType.PND_INFO).getConnected());
        assertNotNull(feature(PndFeatureType.DATA_SHARING));
        assertNotNull(feature(PndFeatureType.NOTIFICATIONS));
        // Hands-free was reported off: no voice feature.
        assertNull(feature(PndFeatureType.VOICE));
    }

    @Test
    public void emptyModelNameIsReadAsAnEmptyName() {
        // The name in the stream is empty.
        InfoServiceDevice.info = NavigationDeviceStandIn.infoStream(true, true, false, "MUID-42", "");

        NavigationDevice device = reader.readPndInfo(MAC, "test");

        assertNotNull(device);
        // An empty model name is kept as "" instead of failing the read.
        assertEquals("", device.getName());
        assertTrue(feature(PndFeatureType.PND_INFO).getConnected());
    }

    @Test
    public void bondedDeviceWithoutACachedNameDoesNotStopTheRead() {
        // BLUETOOTH_CONNECT is granted so that the bonded-device list can be read on Android
        // levels that require it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        // Android gives a null name for a bonded device whose name it has not cached yet.
        BluetoothDevice unnamed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        // The unnamed device is made the only bonded one, so anything the read does with bonded
        // names meets its null name. The read of MAC, a different address, must still succeed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singleton(unnamed)));
        InfoServiceDevice.info = NavigationDeviceStandIn.infoStream(true, true, false, "MUID-42", "GO 520");

        NavigationDevice device = reader.readPndInfo(MAC, "test");

        assertNotNull(device);
        assertEquals("GO 520", device.getName());
    }

    @Test
    public void streamWithoutModelGivesNoDeviceAndMarksInfoFeatureDisconnected() {
        // Only the feature flags, then the end marker: no MUID and no name.
        InfoServiceDevice.info = new byte[]{0, 1, 1, (byte) 0xFF};

        // When the stream lacks the model data, readPndInfo returns null, stores no device and
        // marks PND_INFO disconnected with an error.
        assertNull(reader.readPndInfo(MAC, "test"));
        PndFeature info = feature(PndFeatureType.PND_INFO);
        assertFalse(info.getConnected());
        assertNotNull(info.getError());
        assertTrue(storage.getDevicesLight().blockingFirst().isEmpty());
    }

    @Test
    public void malformedAddressOpensNoSocket() {
        // An address not in Bluetooth's colon-separated form gives null from openBTSocket instead
        // of an exception reaching the caller.
        assertNull(reader.openBTSocket("not-an-address", PndInfoReader.Companion.getPNDINFO_UUID()));
    }
}
