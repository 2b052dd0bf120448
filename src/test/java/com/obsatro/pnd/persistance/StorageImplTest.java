/*
 * Tests StorageImpl against an in-memory Room database of devices, features and notification
 * groups. setUp builds a fresh database before each test and tearDown closes it after. Writes are
 * Completables finished with blockingAwait, so each step is stored before the next one starts.
 * Reads are streams, and blockingFirst takes their first emission. The tests cover device
 * selection, updating the paired bit, a duplicate feature insert, resetting features, the
 * placeholder of an empty store and per-app notification switches.
 */
package com.obsatro.pnd.persistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteConstraintException;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.obsatro.mydrive.notifications.model.NotificationGroup;
import com.obsatro.pnd.model.ConnectionState;
import com.obsatro.pnd.model.NavigationDevice;
import com.obsatro.pnd.model.PndFeature;
import com.obsatro.pnd.model.PndFeatureType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** StorageImpl over the hand-written Room implementation (SQLite under Robolectric). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageImplTest {
    private NavigationDeviceDatabase db;
    private StorageImpl storage;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        // The database lives in memory, so nothing outlives a test. allowMainThreadQueries keeps
        // Room from rejecting the blocking calls below, which reach the database from the test
        // thread.
        db = Room.inMemoryDatabaseBuilder(context, NavigationDeviceDatabase.class)
                .allowMainThreadQueries().build();
        storage = new StorageImpl(context, db.deviceDao(), db.pndFeatureDao(), db.notificationDao());
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static NavigationDevice device(String mac, boolean selected) {
        return new NavigationDevice(mac, "muid-" + mac, "GO " + mac, NavigationDevice.Type.NORMAL, true, selected, false);
    }

    @Test
    public void storesSelectedDeviceWithConnectedFeature() {
        // The device is built unselected, so the getSelected assertion below shows that
        // setSelectedDevice sets the flag itself.
        storage.setSelectedDevice(device("AA:01", false)).blockingAwait();
        // NOTIFICATIONS is connected and VOICE is only inserted. The checks below show that a
        // freshly inserted feature starts disconnected.
        storage.setFeatureConnected("AA:01", PndFeatureType.NOTIFICATIONS).blockingAwait();
        storage.insertFeature("AA:01", PndFeatureType.VOICE).blockingAwait();

        // getCompleteDevice emits the selected device together with its features, which is why
        // isConnected can be asked per feature type.
        NavigationDevice complete = storage.getCompleteDevice().blockingFirst();
        assertEquals("AA:01", complete.getMacAddress());
        assertTrue(complete.getSelected());
        assertTrue(complete.getConnected());
        assertTrue(complete.isConnected(PndFeatureType.NOTIFICATIONS));
        assertTrue(complete.isDisconnected(PndFeatureType.VOICE));

        // The whole list is still readable by the debug entry of the status screen.
        assertEquals(1, storage.getDevicesLight().blockingFirst().size());
    }

    @Test
    public void selectingAnotherDeviceDeselectsTheFirstAndPairingUpdatesOnlyTheBit() {
        storage.setSelectedDevice(device("AA:01", false)).blockingAwait();
        storage.setSelectedDevice(device("BB:02", false)).blockingAwait();
        // Only the paired bit should change. The name check below proves the rest of BB:02's row
        // survives the update.
        storage.setDevicePaired("BB:02", false).blockingAwait();

        NavigationDevice chosen = storage.getDevice().blockingFirst();
        assertEquals("BB:02", chosen.getMacAddress());
        assertFalse(chosen.getPaired());
        assertEquals("GO BB:02", chosen.getName());
        List<NavigationDevice> all = storage.getDevicesLight().blockingFirst();
        // All rows are counted. Exactly one selected row proves that selecting BB:02 cleared
        // AA:01's flag instead of leaving two selected.
        int selected = 0;
        for (NavigationDevice d : all) {
            if (d.getSelected()) selected++;
        }
        assertEquals(1, selected);
    }

    @Test
    public void emptyStoreGivesInvalidPlaceholder() {
        // Even with no row, getDevice emits a placeholder whose isValid is false. An empty stream
        // would make blockingFirst throw NoSuchElementException instead.
        assertFalse(storage.getDevice().blockingFirst().isValid());
    }

    @Test
    public void insertFeatureTwiceFailsAndDisconnectFeaturesResetsState() {
        storage.setFeatureConnected("AA:01", PndFeatureType.DATA_SHARING).blockingAwait();
        // setFeatureConnected already created the AA:01 DATA_SHARING row, so this insert breaks a
        // uniqueness constraint. Completable.blockingGet returns that error rather than throwing
        // it.
        Throwable error = storage.insertFeature("AA:01", PndFeatureType.DATA_SHARING).blockingGet();
        assertTrue(String.valueOf(error), error instanceof SQLiteConstraintException);

        // This creates a second row, VOICE, which is disconnected and carries error E42.
        storage.setFeatureDisconnected("AA:01", PndFeatureType.VOICE, "E42").blockingAwait();
        storage.disconnectFeatures("AA:01").blockingAwait();
        List<PndFeature> features = storage.getFeatures().blockingFirst();
        // Two rows, DATA_SHARING and VOICE. disconnectFeatures sets both to DISCONNECTED but
        // leaves VOICE's stored error in place.
        assertEquals(2, features.size());
        for (PndFeature f : features) {
            assertEquals(ConnectionState.DISCONNECTED, f.getState());
            if (f.getType() == PndFeatureType.VOICE) assertEquals("E42", f.getError());
        }
    }

    @Test
    public void notificationGroupsEnabledPerApp() {
        // The first argument is the key that isEnabled and isNotificationEnabled look up.
        storage.insertNotification(new NotificationGroup("SMS", "SMS", true)).blockingAwait();
        storage.insertNotification(new NotificationGroup("com.whatsapp", "WhatsApp", false)).blockingAwait();
        assertTrue(storage.isEnabled("SMS").blockingFirst());
        assertFalse(storage.isNotificationEnabled("com.whatsapp").blockingFirst());
        // Stored again enabled, the group replaces the old row.
        storage.insertNotification(new NotificationGroup("com.whatsapp", "WhatsApp", true)).blockingAwait();
        // The count is two, not three, because the second WhatsApp insert replaced its row. Both
        // groups are now enabled.
        assertEquals(2, storage.getEnabledNotifications().blockingFirst().size());
        assertNotNull(storage.getNotifications().blockingFirst());
    }
}
