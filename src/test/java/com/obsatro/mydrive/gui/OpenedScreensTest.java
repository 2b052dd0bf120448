/*
 * Robolectric tests that drive the app's real main screen into its secondary screens and check
 * what each one shows, starts or stores. Before each test, the main screen is built on an emptied
 * device database, and its queue of started activities is drained. Each test then reaches a screen
 * the way a user does: openStatus taps the device button, clickFeature taps a row on the status
 * screen, and open builds whatever activity that tap started. Work done on background threads is
 * waited for by loops that idle the main looper and sleep, either in await or inline, each with a
 * fixed number of rounds. The database state is shared through storage(), which builds a new
 * StorageImpl over the same singleton database each time it is called.
 */
package com.obsatro.mydrive.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.authentication.AuthenticatorAccountManager;
import com.obsatro.mydrive.authentication.AuthenticatorService;
import com.obsatro.mydrive.authentication.TestUsers;
import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.mydrive.gui.activities.FullScreenImageActivity;
import com.obsatro.mydrive.gui.activities.HowToConnectActivity;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.gui.activities.PromotePNDActivity;
import com.obsatro.mydrive.gui.activities.TomTomAccountActivity;
import com.obsatro.mydrive.gui.activities.notifications.NotificationsSettingsActivity;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem.FeatureType;
import com.obsatro.mydrive.gui.activities.status.StatusActivity;
import com.obsatro.mydrive.gui.connectflow.ConnectFlowActivity;
import com.obsatro.mydrive.gui.connectflow.Nav4CountrySelectFragment;
import com.obsatro.mydrive.gui.connectflow.Nav4SPPInstructionsFragment;
import com.obsatro.mydrive.gui.connectflow.ReadyToConnectFragment;
import com.obsatro.mydrive.gui.fragments.SettingsFragment;
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController;
import com.obsatro.pnd.model.NavigationDevice;
import com.obsatro.pnd.persistance.NavigationDeviceDatabase;
import com.obsatro.pnd.persistance.StorageImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The account, notification settings, promote-device and how-to-connect screens, each opened from
 * where the app opens it (the status screen, the settings, the connect flow), and the full-screen
 * image (nothing in the app opens it), through the real Application and the stand-in servers. A
 * tall screen, so the status screen's feature list has room.
 */
@RunWith(StartApp.WithStubServers.class)
@Config(qualifiers = "h1000dp")
public class OpenedScreensTest {

    /**
     * The Robolectric application, set before each test; the storage, the account manager, the
     * string lookups and the package manager setup all read from it.
     */
    private Application app;
    /**
     * A main screen built fresh for each test; the status screen, the settings and the full-screen
     * image are launched from it, and its started-activity queue is read to find them.
     */
    private MainActivity main;

    /**
     * Providers start before the database is cleared and the main screen is built, because the
     * clearing and the screen both use them.
     */
    @Before
    public void startMainScreen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        // the device database is a process-wide singleton: no device from an earlier test
        storage().clearDevices().blockingAwait();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // the main screen's requests to the system (location permission)
        while (shadowOf(main).getNextStartedActivity() != null) {
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    @Config(shadows = AuthenticatorAccountManager.class)
    public void accountFromStatusLogsOutAndThenShowsTheUserWhoSignedIn() throws Exception {
        // The nanosecond suffix gives each run its own address, so creating the account never
        // collides with one left by an earlier test.
        final String email = "account" + System.nanoTime() + "@example.com";
        final Activity account = logOutOfANewAccount(email);
        // the user signs in on the login screen
        final Activity login = loginScreenAskedBy(account);
        ((TextView) login.findViewById(R.id.et_login_email)).setText(email);
        ((TextView) login.findViewById(R.id.et_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login_login).performClick();
        // The login closes first; the account screen then finishes and starts the main screen,
        // which is the next intent in its queue.
        await(login::isFinishing);
        await(account::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        // A second account screen, opened the same way, reads the user from the account just
        // signed in.
        final Activity again = open(clickFeature(openStatus(), FeatureType.MYDRIVE_ACCOUNT), TomTomAccountActivity.class);
        assertEquals(email, ((TextView) again.findViewById(R.id.tv_user_account)).getText().toString());
    }

    @Test
    @Config(shadows = AuthenticatorAccountManager.class)
    public void accountLogoutThenBackingOutOfTheLoginClosesTheApp() throws Exception {
        final Activity account = logOutOfANewAccount("account" + System.nanoTime() + "@example.com");
        final Activity login = loginScreenAskedBy(account);
        // back, as Android 15 takes it on a screen above another: finishAfterTransition, then the
        // login's finish() (Robolectric's onBackPressed marks the screen finished without it)
        login.finishAfterTransition();
        assertTrue(login.isFinishing());
        // the cancel reaches the account screen's failure path: the app closes, nothing pending
        await(account::isFinishing);
        // After the cancel, no authentication request stays cached and no account of the app's
        // type is left.
        assertTrue(!MyDriveAuthenticatorController.isTTServicesRequestAuthenticationCached());
        assertEquals(0, AccountManager.get(app).getAccountsByType(AuthenticatorService.ACCOUNT_TYPE).length);
    }

    /** A new user's account screen, opened from the status screen, after the user logged out there. */
    private Activity logOutOfANewAccount(final String email) throws Exception {
        // The cache is cleared before the call so it can't return an earlier test's result, and
        // after it so later sign-ins don't reuse this one.
        AuthenticatorManager.invalidateCreateAccountCache();
        AuthenticatorManager.getCreateAccountObservable(app,
                new CreateAccount(email, "secret1", "en_GB", "GB", null, false)).blockingFirst();
        AuthenticatorManager.invalidateCreateAccountCache();
        final Activity account = open(clickFeature(openStatus(), FeatureType.MYDRIVE_ACCOUNT), TomTomAccountActivity.class);
        account.findViewById(R.id.btn_logout).performClick();
        ShadowLooper.idleMainLooper();
        // The logout removed the only account, which is why the account screen then asks for a new
        // one.
        assertEquals(0, AccountManager.get(app).getAccountsByType(AuthenticatorService.ACCOUNT_TYPE).length);
        return account;
    }

    /**
     * The account screen, logged out, asks the account manager for a new account: Android shows the
     * authenticator's login screen.
     */
    private Activity loginScreenAskedBy(final Activity account) throws Exception {
        // The account manager's request reaches the login screen asynchronously; up to 200 rounds
        // of idling and 25 ms sleeps, about 5 s, are allowed, and open fails on a null intent.
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
            started = shadowOf(account).getNextStartedActivity();
        }
        return open(started, LoginActivity.class);
    }

    @Test
    public void notificationSettingsFromSettingsStoreTheSwitch() throws Exception {
        // a device that forwards notifications (the app's own test device), notification access
        // and the SMS permissions granted, one app installed
        NavigationDeviceDatabase.Companion.addTestDevice(app);
        // The test device is written in the background, so the test waits until the database
        // returns it before the settings read it.
        await(() -> !NavigationDeviceDatabase.Companion.getDevices(app).blockingFirst().isEmpty());
        // The secure setting lists the app's notification service as an enabled listener, in
        // package/class form.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.obsatro.mydrive.notifications.NotificationServerService");
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS);
        // A launcher activity is registered for an extra package with the label "Chat", so the
        // notification settings list it as an installed app.
        final ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, launcher);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("org.example.chat").applicationInfo.nonLocalizedLabel = "Chat";

        CheckedTextView toggle = appToggle(openNotificationSettings(), "Chat");
        assertTrue(!toggle.isChecked());
        ((View) toggle.getParent()).performClick();
        assertTrue(storage().getEnabledNotifications().blockingFirst().stream()
                .anyMatch(group -> group.getAppId().equals("org.example.chat")));
        // opened again, the screen shows the app switched on
        toggle = appToggle(openNotificationSettings(), "Chat");
        assertTrue(toggle.isChecked());
    }

    /** With a device that forwards no notifications, the status screen's notifications row promotes one. */
    @Test
    public void promoteDeviceFromStatusShowsItsOfferAndOkEndsIt() {
        // The selected device's features are not known yet, so the notifications row starts the
        // promotion screen instead of the settings.
        final Activity promote = open(clickFeature(openStatus(), FeatureType.NOTIFICATIONS), PromotePNDActivity.class);
        assertEquals(app.getString(R.string.tt_connect_promote_pnd_title),
                ((TextView) promote.findViewById(R.id.tv_title)).getText().toString());
        // the link opens in the browser
        final TextView link = promote.findViewById(R.id.tv_link);
        final android.text.Spanned text = (android.text.Spanned) link.getText();
        final android.text.style.ClickableSpan[] spans = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertTrue(spans.length > 0);
        // The last clickable span in the text is taken as the link; clicking it should start a
        // browser view intent for the shown address.
        spans[spans.length - 1].onClick(link);
        final Intent browser = shadowOf(promote).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/navigation-devices", browser.getDataString());
        promote.findViewById(R.id.btn_ok).performClick();
        assertTrue(promote.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(promote).getResultCode());
        // The Once library records "PromotePND" as done when OK is pressed.
        assertTrue(jonathanfinerty.once.Once.beenDone("PromotePND"));
    }

    /** A tap on the promotion's link, as the text view's link handling takes it, sends the link's analytics event. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingThePromotionsLinkSendsItsAnalyticsEvent() {
        final Activity promote = open(clickFeature(openStatus(), FeatureType.NOTIFICATIONS), PromotePNDActivity.class);
        final TextView link = promote.findViewById(R.id.tv_link);
        assertTrue(link.isShown());
        // Two characters into the "navigation devices" phrase lands inside the link span; if the
        // phrase were absent, indexOf would give -1 and the offset 1.
        final int inLink = link.getText().toString().indexOf("navigation devices") + 2;
        final android.text.Layout layout = link.getLayout();
        final int line = layout.getLineForOffset(inLink);
        // The x coordinate is the left padding plus the character's horizontal position plus 1
        // pixel, so it falls inside the glyph; y is the middle of the character's line, offset by
        // the top padding.
        final float x = link.getTotalPaddingLeft() + layout.getPrimaryHorizontal(inLink) + 1;
        final float y = link.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // The log is cleared so that only an event from this tap can match the "Analytics" check
        // below.
        ShadowLog.clear();
        final long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, which the text view's link
        // handling turns into the span click.
        link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        final Intent browser = shadowOf(promote).getNextStartedActivity();
        assertNotNull("the link opened nothing", browser);
        assertEquals("http://localhost/navigation-devices", browser.getDataString());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.contains("action=LINK_OPENED")));
    }

    /** The device button opens the status screen for its tap alone, not again when the device changes. */
    @Test
    public void theDeviceButtonOpensTheStatusScreenOnceForATap() {
        // openStatus taps the device button once and consumes the intent it starts, so any later
        // start would come from the device change alone.
        openStatus();
        // Marking the selected device as paired changes it; 40 rounds of 25 ms, about 1 s, give
        // observers time to react before the queue is checked.
        storage().setDevicePaired("00:11:22:33:44:55", true).blockingAwait();
        for (int i = 0; i < 40; i++) {
            sleep();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Pair a different device, "no Bluetooth", the country has such devices, then "need help". */
    @Test
    public void howToConnectFromTheConnectFlowShowsItsSteps() throws Exception {
        final Activity status = openStatus();
        status.findViewById(R.id.vg_pair_device).performClick();
        final FragmentActivity flow = (FragmentActivity) open(shadowOf(status).getNextStartedActivity(), ConnectFlowActivity.class);
        // At each step, top asserts the exact fragment shown before its button is tapped, so a
        // wrong turn in the flow fails at that step.
        top(flow, R.id.fragment_container, ReadyToConnectFragment.class).getView().findViewById(R.id.tv_no_bluetooth).performClick();
        ShadowLooper.idleMainLooper();
        top(flow, R.id.fragment_container, Nav4CountrySelectFragment.class).getView().findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        final Fragment instructions = top(flow, R.id.fragment_container, Nav4SPPInstructionsFragment.class);
        // the instructions choose a NAV4 device (in the background) as none is known yet
        await(() -> NavigationDeviceDatabase.Companion.getDevices(app).blockingFirst().stream()
                .anyMatch(device -> device.getType() == NavigationDevice.Type.NAV4));
        instructions.getView().findViewById(R.id.tv_need_help).performClick();
        final Activity howTo = open(shadowOf(flow).getNextStartedActivity(), HowToConnectActivity.class);

        final ViewPager pages = howTo.findViewById(R.id.pager);
        // Four pages; the first page's title is shown at first, and setCurrentItem(3) without
        // animation moves straight to the last page.
        assertEquals(4, pages.getAdapter().getCount());
        assertTrue(hasText(pages, app.getString(R.string.tt_mobile_button_howto_pg1_title_android)));
        pages.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertTrue(hasText(pages, app.getString(R.string.tt_mobile_button_howto_pg4_title)));
    }

    /** A photo uploaded to the GOR stand-in, shown with its title; a URL with no image keeps the progress shown. */
    @Test
    public void fullScreenImageShowsTheTitleAndTheImageAndKeepsTheProgressWhenItFails() throws Exception {
        // A 320 by 200 solid blue PNG is written to the cache directory as the photo to upload.
        final File photo = new File(app.getCacheDir(), "lake.png");
        final BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 320, 200);
        g.dispose();
        ImageIO.write(image, "png", photo);
        TestUsers.signInNewUser(app, "image");
        // The first reference's encoded size field is replaced with 320x200, the size the image
        // was drawn at, to form the URL the screen loads.
        final String url = TestUsers.gorRepositoryOfTheSignedInUser(app).uploadImage(photo.getPath())
                .blockingFirst().getReferences()[0].getReference().replace("%7Bsize%7D", "320x200");

        // start launches from the main screen, so the intent is read from the main screen's queue
        // and built by open.
        FullScreenImageActivity.start(main, "Lake", url);
        final Activity screen = open(shadowOf(main).getNextStartedActivity(), FullScreenImageActivity.class);
        assertTrue(hasText(screen.<Toolbar>findViewById(R.id.toolbar), "Lake"));
        final ImageView preview = screen.findViewById(R.id.iv_preview);
        // Picasso hands loaded images to the screen in batches, 200 ms (by the clock) after the first
        await(() -> {
            // Each check advances the looper clock by 50 ms, so the 200 ms batch delay passes
            // after four checks; the screen counts as loaded once the image is set and the
            // progress group is hidden.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return preview.getDrawable() != null && !screen.findViewById(R.id.ll_progress_group).isShown();
        });

        // Inserting "missing-" into the media path gives a URL with no image behind it.
        FullScreenImageActivity.start(main, "Lake", url.replace("/media/", "/media/missing-"));
        final Activity failed = open(shadowOf(main).getNextStartedActivity(), FullScreenImageActivity.class);
        // the stand-in answers 404 at once; the screen is given more time than the image took above
        for (int i = 0; i < 80; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep();
        }
        assertTrue(failed.findViewById(R.id.ll_progress_group).isShown());
    }

    /**
     * The status screen, from the main screen's device button (shown once a device is chosen): a
     * device chosen by its QR code, its features (so notifications) not known yet.
     */
    private Activity openStatus() {
        // The device is selected before the tap, because the main screen shows the device button
        // only once a device is chosen.
        storage().setSelectedDevice(new NavigationDevice("00:11:22:33:44:55", "muid-1", "GO 520",
                NavigationDevice.Type.NORMAL, false, true)).blockingAwait();
        Drawer.tapShown(main, main.findViewById(R.id.ib_actionbar_pnd_status), "the device button");
        Intent started = null;
        // The status screen is started asynchronously; up to 200 polls are made, and open then
        // asserts it is StatusActivity.
        for (int i = 0; i < 200 && started == null; i++) {
            sleep();
            ShadowLooper.idleMainLooper();
            started = shadowOf(main).getNextStartedActivity();
        }
        return open(started, StatusActivity.class);
    }

    /** Taps the feature's row once the presenter has configured it; returns what it started. */
    private static Intent clickFeature(Activity status, FeatureType type) {
        // The rows are configured asynchronously, so each of up to 100 rounds scans every position
        // and clicks the matching row until a start appears; it returns null if nothing started,
        // which open rejects.
        final RecyclerView list = status.findViewById(R.id.rv_connected_features);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                // A row's item id equals the ordinal of its feature type, which is how the wanted
                // row is found.
                if (list.getAdapter().getItemId(position) == type.ordinal()) {
                    // Scrolling and idling first make sure a view holder is bound for that
                    // position, so findViewHolderForAdapterPosition can return it.
                    list.scrollToPosition(position);
                    ShadowLooper.idleMainLooper();
                    final RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
                    assertNotNull("no row shown for " + type, row);
                    row.itemView.performClick();
                }
            }
            ShadowLooper.idleMainLooper();
            started = shadowOf(status).getNextStartedActivity();
            sleep();
        }
        return started;
    }

    /**
     * Opens the settings from the drawer, waits until the notifications section is visible, and
     * taps the filter entry to start the notification settings screen.
     */
    private Activity openNotificationSettings() {
        clickDrawer(R.string.tt_mobile_menu_settings);
        final Fragment settings = top(main, R.id.content_frame, SettingsFragment.class);
        await(() -> settings.getView().findViewById(R.id.ll_notifications_settings).isShown());
        settings.getView().findViewById(R.id.enable_filter_notifications).performClick();
        final Activity screen = open(shadowOf(main).getNextStartedActivity(), NotificationsSettingsActivity.class);
        // Popping the settings off the back stack lets a second call tap the drawer and build the
        // settings fragment again, as the notifications test does.
        main.getSupportFragmentManager().popBackStackImmediate();
        return screen;
    }

    /**
     * Each call builds a new StorageImpl over the DAOs of the singleton database, so every
     * instance sees the same stored devices and notifications.
     */
    private StorageImpl storage() {
        final NavigationDeviceDatabase db = NavigationDeviceDatabase.Companion.getInstance(app);
        return new StorageImpl(app, db.deviceDao(), db.pndFeatureDao(), db.notificationDao());
    }

    /**
     * Scrolls each position into view and returns the check box whose text equals the label; it
     * throws an AssertionError when no row matches.
     */
    private static CheckedTextView appToggle(Activity screen, String label) {
        final RecyclerView list = screen.findViewById(R.id.rv_applications);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
            final RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            // A position whose row is not laid out gives a null holder and is skipped.
            final View toggle = row == null ? null : row.itemView.findViewById(R.id.ctv_app_notification_enabled);
            if (toggle != null && label.contentEquals(((CheckedTextView) toggle).getText())) {
                return (CheckedTextView) toggle;
            }
        }
        throw new AssertionError("no row for " + label);
    }

    private void clickDrawer(int label) {
        Drawer.tap(main, label);
    }

    /**
     * The fragment currently in the container must be exactly the given class; a subclass fails
     * the equality check.
     */
    private static Fragment top(FragmentActivity screen, int container, Class<? extends Fragment> type) {
        final Fragment shown = screen.getSupportFragmentManager().findFragmentById(container);
        assertNotNull(shown);
        assertEquals(type, shown.getClass());
        return shown;
    }

    /**
     * The intent must name the expected activity; it is passed to the built screen so its extras
     * reach it, and the looper is idled once after setup.
     */
    private static Activity open(Intent intent, Class<? extends Activity> type) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        final Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Up to 200 rounds of idling and 25 ms sleeps, about 5 s; the condition is checked again at
     * the end, so one met on the last round still passes.
     */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Real sleeps give background threads time to post results to the main looper; an interrupt is
     * restored rather than swallowed.
     */
    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Searches depth first and matches only shown text views; contentEquals compares the text's
     * characters whether or not it is styled.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
