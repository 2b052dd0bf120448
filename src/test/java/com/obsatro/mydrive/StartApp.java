package com.obsatro.mydrive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import androidx.viewpager.widget.ViewPager;

import com.obsatro.mydrive.authentication.AuthenticatorAccountManager;
import com.obsatro.mydrive.gui.Drawer;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start command (README): launches the app as Android would on a fresh install (the
 * Application from the manifest, then the launcher activity), follows the start flow as a user
 * taps through it, signs in as a new user on the login screen the main screen asks for, and prints
 * what each screen shows; a screenshot of each goes to target/start-screens/.
 */
@RunWith(StartApp.WithStubServers.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the account manager hands sign-in requests to the app's authenticator, as on Android; NavCloud's
// event bus calls public methods of its non-public subscribers, which Robolectric allows on the JVM
// for the classes of an instrumented package
@Config(shadows = AuthenticatorAccountManager.class, instrumentedPackages = "com.obsatro.navcloud.client.android")
public class StartApp {

    /** The button a user taps to go on, per screen (the first one shown is tapped). */
    private static final String[] GO_ON = {"btn_welcome", "btn_next", "btn_ok", "btn_skip"};

    /** Starts the stand-in servers in the app's class loader before the Application is created. */
    public static class WithStubServers extends RobolectricTestRunner {
        public WithStubServers(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(org.robolectric.internal.bytecode.Sandbox sandbox,
                org.junit.runners.model.FrameworkMethod method, java.lang.reflect.Method bootstrappedMethod) throws Throwable {
            System.out.println("Stand-in servers: " + sandbox.bootstrappedClass(com.obsatro.stubs.server.StubServers.class)
                    .getMethod("start").invoke(null));
            // one Application per process on Android: drop the NavCloud set up by an earlier test's Application
            final java.lang.reflect.Field navCloud = sandbox.bootstrappedClass(
                    com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper.class).getDeclaredField("sInstance");
            navCloud.setAccessible(true);
            navCloud.set(null, null);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /** Android creates the manifest's content providers as the app starts; Robolectric leaves that to the test. */
    public static void startProviders(android.content.Context app) throws Exception {
        // a WorkManager left by an earlier test in this JVM belongs to that test's Application
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        final android.content.pm.ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        for (android.content.pm.ProviderInfo provider : providers == null ? new android.content.pm.ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
        }
    }

    @Test
    public void start() throws Exception {
        final android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        startProviders(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        Activity screen = null;
        for (int n = 1; n <= 8 && intent != null; n++) {
            final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            if (screen.findViewById(id("screen_pager")) instanceof ViewPager) {
                // the welcome pages: the first page's Next, then a swipe to each next page, as a user goes
                final ViewPager pager = screen.findViewById(id("screen_pager"));
                Drawer.settle(screen, () -> false);
                show(screen);
                tap(find(pager, id("btn_welcome")));
                Drawer.settle(screen, () -> false);
                for (int page = 1; page < pager.getAdapter().getCount() - 1; page++) {
                    swipeLeft(pager);
                    Drawer.settle(screen, () -> false);
                }
            }
            show(screen);
            if (screen.getClass().getSimpleName().equals("MainActivity")) {
                break;
            }
            Intent started = shadowOf(screen).getNextStartedActivity();
            while (started != null && started.getComponent() == null) {
                // a request to the system (permissions, settings): shown, not followed
                System.out.println("  asks the system: " + started.getAction());
                started = shadowOf(screen).getNextStartedActivity();
            }
            if (started != null) {
                // the screen handed over by itself (the splash)
                intent = started;
                continue;
            }
            final View button = goOnButton(screen.getWindow().getDecorView());
            if (button == null) {
                break;
            }
            tap(button);
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("\nThe start flow ends on " + screen.getClass().getSimpleName());
        assertEquals("MainActivity", screen.getClass().getSimpleName());
        signIn(screen);
    }

    /**
     * Signed out, the main screen asks the account manager for a NavCloud token, which shows the
     * authenticator's login screen; a new user creates an account there, signs in with it and is
     * back on the main screen.
     */
    private static void signIn(final Activity main) throws Exception {
        final Intent asked = awaitStarted(main);
        assertNotNull("the main screen asked for no sign-in", asked);
        for (Intent other = shadowOf(main).getNextStartedActivity(); other != null; other = shadowOf(main).getNextStartedActivity()) {
            System.out.println("  asks the system: " + other.getAction());
        }
        final Activity login = Robolectric.buildActivity(
                Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked).setup().get();
        ShadowLooper.idleMainLooper();
        show(login);
        tap(login, "btn_login_create");

        final ShadowActivity.IntentForResult create = shadowOf(login).getNextStartedActivityForResult();
        final Activity form = open(create);
        final String email = "driver" + System.currentTimeMillis() + "@example.com";
        type(form, "et_create_account_email", email);
        type(form, "et_create_account_password", "secret1");
        tap(form, "incl_create_account_country");
        final ShadowActivity.IntentForResult countries = shadowOf(form).getNextStartedActivityForResult();
        final Activity picker = open(countries);
        final ListView list = picker.findViewById(id("lv_selection"));
        int row = 0;
        while (!"United Kingdom".equals(list.getItemAtPosition(row).toString())) {
            row++;
        }
        System.out.println("  -> tap [" + list.getItemAtPosition(row) + "]");
        Drawer.tapRow(picker, list, row);
        shadowOf(form).receiveResult(countries.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        show(form);
        tap(form, "btn_create_account");
        await(form::isFinishing);
        shadowOf(login).receiveResult(create.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ShadowLooper.idleMainLooper();

        show(login);
        tap(login, "btn_login_login");
        final NavCloudHelper navCloud = NavCloudHelper.getInstance(main);
        await(() -> login.isFinishing() && navCloud.isLoggedIn());
        show(main);
        System.out.println("\nSigned in as " + email + "; the start command ends on " + main.getClass().getSimpleName());
    }

    /** Opens the screen started for a result. */
    private static Activity open(final ShadowActivity.IntentForResult request) throws Exception {
        final Activity screen = Robolectric.buildActivity(
                Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class), request.intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        show(screen);
        return screen;
    }

    private static void type(final Activity screen, final String field, final String text) {
        System.out.println("  types \"" + text + "\"");
        ((TextView) screen.findViewById(id(field))).setText(text);
    }

    private static void tap(final Activity screen, final String button) {
        final View view = screen.findViewById(id(button));
        final View label = view instanceof ViewGroup ? find(view, id("tv_item")) : view;
        System.out.println("  -> tap [" + ((TextView) label).getText() + "]");
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tap(final View button) {
        System.out.println("  -> tap [" + ((TextView) button).getText() + "]");
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger drawn from right to left across the view. */
    private static void swipeLeft(final View view) {
        final long time = SystemClock.uptimeMillis();
        final float y = view.getHeight() / 2f;
        System.out.println("  -> swipe left");
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() * 0.8f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, view.getWidth() * 0.2f, y, 0));
    }

    /** Waits, with the main looper running, for work off the main thread (the servers' answers). */
    private static void await(final java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next app screen the activity starts, printing requests to the system on the way. */
    private static Intent awaitStarted(final Activity from) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            final Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            } else if (started != null) {
                System.out.println("  asks the system: " + started.getAction());
            } else {
                Thread.sleep(25);
            }
        }
        return null;
    }

    /** Screens shown so far. */
    private static int shown;

    private static void show(final Activity screen) {
        final int n = ++shown;
        System.out.println("\n== Screen " + n + ": " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        screenshot(screen, n);
    }

    private static int id(final String name) {
        final android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static View goOnButton(final View root) {
        for (final String name : GO_ON) {
            final View view = find(root, id(name));
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** A shown view with that id. */
    private static View find(final View view, final int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(final View view, final String indent) {
        // a view with no width is not seen (a button's word while the button is gone)
        if (!view.isShown() || view.getWidth() == 0) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(indent + "field: " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof Button) {
            System.out.println(indent + "[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewPager) {
            // only the page shown
            final ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                final View page = pager.getChildAt(i);
                if (page.getLeft() == pager.getScrollX()) {
                    print(page, indent);
                }
            }
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(final Activity screen, final int n) {
        try {
            final View root = screen.getWindow().getDecorView();
            if (root.getWidth() == 0) {
                return;
            }
            final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            final File dir = new File("target/start-screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            System.out.println("  (no screenshot: " + e + ")");
        }
    }
}
