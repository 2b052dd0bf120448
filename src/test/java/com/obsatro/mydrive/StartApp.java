package com.obsatro.mydrive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The start command (README): launches the app as Android would on a fresh install (the
 * Application from the manifest, then the launcher activity), follows the start flow as a user
 * taps through it, and prints what each screen shows; a screenshot of each goes to
 * target/start-screens/.
 */
@RunWith(StartApp.WithStubServers.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
            // the NavCloud of an earlier test's Application in this JVM is closed and tied to that Application
            java.lang.reflect.Field navCloud = sandbox.bootstrappedClass(com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper.class).getDeclaredField("sInstance");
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
                // the welcome pages: swipe to the last one
                final ViewPager pager = screen.findViewById(id("screen_pager"));
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("\n== Screen " + n + ": " + type.getSimpleName());
            print(screen.getWindow().getDecorView(), "  ");
            screenshot(screen, n);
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
            System.out.println("  -> tap [" + ((TextView) button).getText() + "]");
            button.performClick();
            ShadowLooper.idleMainLooper();
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("\nThe start flow ends on " + screen.getClass().getSimpleName());
        assertEquals("MainActivity", screen.getClass().getSimpleName());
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
        if (!view.isShown()) {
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
