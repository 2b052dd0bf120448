package com.obsatro.mydrive.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obsatro.mydrive.MyDriveApplication;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.StartApp;
import com.obsatro.mydrive.authentication.AuthenticatorAccountManager;
import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.gui.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app as installed: the Application from the manifest, the launcher, the start flow. */
@RunWith(StartApp.WithStubServers.class)
// sign-in requests reach the app's authenticator as on Android; NavCloud's event bus calls public
// methods of its non-public subscribers (Robolectric allows that for an instrumented package)
@Config(shadows = AuthenticatorAccountManager.class, instrumentedPackages = "com.obsatro.navcloud.client.android")
public class StartFlowTest {

    /** The last screen follow opened. */
    private static Activity last;

    /**
     * A fresh install goes from the splash through the welcome page, the privacy agreement and the
     * connect flow (skipped) to the main screen, which, signed out, asks for sign-in: the login
     * screen; signed in, the main screen is back with its NavCloud session open. Started again, the
     * splash goes straight to the main screen.
     */
    @Test
    public void freshInstallReachesMainScreenOnceThroughFirstRunScreens() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        assertEquals(MyDriveApplication.class, app.getClass());
        StartApp.startProviders(app);

        assertEquals(Arrays.asList("SplashScreenActivity", "WelcomeScreenActivity",
                        "PrivacyAgreementActivity", "ConnectFlowActivity", "MainActivity"),
                follow(new Intent(app, SplashScreenActivity.class)));

        final Activity main = last;
        Intent login = null;
        for (int i = 0; i < 400 && login == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            login = nextScreen(main);
        }
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        final String email = "start" + System.nanoTime() + "@example.com";
        AuthenticatorManager.invalidateCreateAccountCache();
        AuthenticatorManager.getCreateAccountObservable(app,
                new CreateAccount(email, "secret1", "en_GB", "GB", null, false)).blockingFirst();
        AuthenticatorManager.invalidateCreateAccountCache();
        final Activity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) loginScreen.findViewById(R.id.et_login_email)).setText(email);
        ((TextView) loginScreen.findViewById(R.id.et_login_password)).setText("secret1");
        loginScreen.findViewById(R.id.btn_login_login).performClick();
        final NavCloudHelper navCloud = NavCloudHelper.getInstance(app);
        for (int i = 0; i < 400 && !(loginScreen.isFinishing() && navCloud.isLoggedIn()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("not signed in", loginScreen.isFinishing());
        assertTrue("no NavCloud session", navCloud.isLoggedIn());
        assertTrue("the main screen is gone", !main.isFinishing());

        assertEquals(Arrays.asList("SplashScreenActivity", "MainActivity"),
                follow(new Intent(app, SplashScreenActivity.class)));
    }

    /**
     * A location shared again while the splash is still coming up reaches it as a new intent: the
     * screen it hands over to gets the newer location.
     */
    @Test
    public void theSplashHandsOnTheLocationOfItsNewestIntent() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        final ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("geo:52.3731,4.8922"))).create().start();
        splash.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:48.8566,2.3522")));
        splash.resume();
        ShadowLooper.idleMainLooper();
        final Intent next = nextScreen(splash.get());
        assertNotNull("the splash handed over to nothing", next);
        final MADCoordinates center = next.getParcelableExtra("com.obsatro.mydrive.EXTRA_CENTER_LOCATION");
        assertNotNull("no location handed on", center);
        assertEquals(48.8566, center.getLatitude(), 1e-6);
        assertEquals(2.3522, center.getLongitude(), 1e-6);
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
            last = screen;
            if (screen.getClass().getSimpleName().equals("MainActivity")) {
                break;
            }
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
