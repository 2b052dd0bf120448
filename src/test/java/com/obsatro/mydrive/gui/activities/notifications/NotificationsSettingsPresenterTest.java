/*
 * Runs NotificationsSettingsPresenter against an in-memory Room database and a package manager
 * holding three launchable apps, one of them already stored as enabled. The fake view keeps the
 * list the presenter hands it and flattens it into readable strings, so one assertion checks
 * section titles, order and enabled marks together. The test then switches on one listed app and
 * reads storage back to check that the change was stored.
 */
package com.obsatro.mydrive.gui.activities.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.room.Room;

import com.obsatro.mydrive.gui.activities.recyclerview.DisplayableListItem;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedApplicationItem;
import com.obsatro.mydrive.gui.activities.recyclerview.SectionTitleItem;
import com.obsatro.mydrive.notifications.model.NotificationGroup;
import com.obsatro.pnd.persistance.NavigationDeviceDatabase;
import com.obsatro.pnd.persistance.StorageImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification settings list: installed apps under "supported" and "other" headers, apps the
 * user enabled before the rest, and a switch that is stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationsSettingsPresenterTest {

    private Application context;
    private NavigationDeviceDatabase db;
    private StorageImpl storage;
    /**
     * Flattened list: section titles become "# title", apps their name with " (on)" appended when
     * enabled.
     */
    private final List<String> shown = new ArrayList<>();
    /**
     * The raw list from the display call; it stays null until the presenter delivers, which is
     * what ends the wait loop in the test.
     */
    private List<DisplayableListItem> list;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // In-memory and allowed on the main thread, so the blocking calls in setUp and in the test
        // can run queries on the test thread; it is closed after each test.
        db = Room.inMemoryDatabaseBuilder(context, NavigationDeviceDatabase.class)
                .allowMainThreadQueries().build();
        storage = new StorageImpl(context, db.deviceDao(), db.pndFeatureDao(), db.notificationDao());
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        install("org.example.game", "Game");
        install("com.whatsapp", "WhatsApp");
        install("org.example.chat", "Chat");
        // Stored as enabled before any presenter exists, which is why Chat carries " (on)" in the
        // expected list.
        storage.insertNotification(new NotificationGroup("org.example.chat", "Chat", true)).blockingAwait();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Registers a launcher activity (ACTION_MAIN with CATEGORY_LAUNCHER) named packageName +
     * ".Main" so the package looks launchable to the shadow package manager, and sets the label
     * that becomes the shown app name, e.g. "Game".
     */
    private void install(String packageName, String label) {
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = label;
    }

    @Test
    public void listsSupportedAppsFirstThenEnabledThenTheRestAndStoresTheSwitch() throws Exception {
        NotificationsSettingsPresenter presenter = new NotificationsSettingsPresenter(new NotificationsSettingsContract.ViewActions() {
            @Override
            public void displayApplicationsList(List<DisplayableListItem> appsList, NotificationsSettingsContract.UserActions userActions) {
                list = appsList;
                for (DisplayableListItem item : appsList) {
                    shown.add(item instanceof SectionTitleItem ? "# " + ((SectionTitleItem) item).getTitle()
                            : ((ListedApplicationItem) item).getAppName() + (((ListedApplicationItem) item).isEnabled() ? " (on)" : ""));
                }
            }

            @Override
            public void stopLoadingAnimation() {
            }

            @Override
            public void goBack() {
            }
        }, context, storage);

        presenter.resume();
        // Polls up to 100 times at 20 ms, about two seconds, running posted main-looper work on
        // each pass because the list arrives later; it stops as soon as list is set.
        for (int i = 0; i < 100 && list == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("[# Supported apps, WhatsApp, # Other apps, Chat (on), Game]", shown.toString());

        // Index 4 is Game: 0 and 2 are section titles, 1 is the supported app and 3 is Chat.
        ListedApplicationItem game = (ListedApplicationItem) list.get(4);
        presenter.setAppNotificationEnabled(game, true);
        assertTrue(game.isEnabled());
        // Read back from storage with blockingFirst; the switched app must now be among the
        // enabled groups.
        List<NotificationGroup> enabled = storage.getEnabledNotifications().blockingFirst();
        assertTrue(enabled.stream().anyMatch(g -> g.getAppId().equals("org.example.game")));
    }
}
