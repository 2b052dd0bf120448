package com.obsatro.mydrive.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.obsatro.mydrive.MyDriveApplication;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.gui.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app as installed: the Application from the manifest, the launcher, the start flow. */
@RunWith(StartApp.WithStubServers.class)
public class StartFlowTest {

    /**
     * A fresh install goes from the splash through the welcome page, the privacy agreement and the
     * connect flow (skipped) to the main screen; started again, the splash goes straight there.
     */
    @Test
    public void freshInstallReachesMainScreenOnceThroughFirstRunScreens() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        assertEquals(MyDriveApplication.class, app.getClass());
        StartApp.startProviders(app);

        assertEquals(Arrays.asList("SplashScreenActivity", "WelcomeScreenActivity",
                        "PrivacyAgreementActivity", "ConnectFlowActivity", "MainActivity"),
                follow(new Intent(app, SplashScreenActivity.class)));

        assertEquals(Arrays.asList("SplashScreenActivity", "MainActivity"),
                follow(new Intent(app, SplashScreenActivity.class)));
    }

    /** Opens each screen, taps its go-on button when it does not hand over by itself. */
    private static List<String> follow(Intent intent) throws Exception {
        final List<String> screens = new ArrayList<>();
        while (intent != null && screens.size() < 8) {
            assertNotNull("not an explicit intent: " + intent, intent.getComponent());
            final Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            ShadowLooper.idleMainLooper();
            screens.add(screen.getClass().getSimpleName());
            final ViewPager pager = screen.findViewById(R.id.screen_pager);
            if (pager != null) {
                // the welcome pages: the user swipes to the last one
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                ShadowLooper.idleMainLooper();
            }
            intent = nextScreen(screen);
            if (intent == null) {
                for (int button : new int[] {R.id.btn_welcome, R.id.btn_ok, R.id.btn_skip}) {
                    if (screen.findViewById(button) != null) {
                        screen.findViewById(button).performClick();
                        ShadowLooper.idleMainLooper();
                        intent = nextScreen(screen);
                        break;
                    }
                }
            }
        }
        return screens;
    }

    /** The next app screen started, past requests to the system (permissions). */
    private static Intent nextScreen(Activity screen) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        while (started != null && started.getComponent() == null) {
            started = shadowOf(screen).getNextStartedActivity();
        }
        return started;
    }
}
