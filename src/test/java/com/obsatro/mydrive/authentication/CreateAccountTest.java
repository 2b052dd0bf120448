package com.obsatro.mydrive.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.businessLogic.NavCloudServerAuthenticator;
import com.obsatro.mydrive.authentication.gui.AlertDialogFragment;
import com.obsatro.mydrive.authentication.gui.activities.CountrySelectionActivity;
import com.obsatro.mydrive.authentication.gui.activities.CreateAccountActivity;
import com.obsatro.mydrive.authentication.gui.activities.StateSelectionActivity;
import com.obsatro.mydrive.gui.Drawer;
import com.obsatro.stubs.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Account creation with country and (US) state chosen on their screens, against the services
 * back-end stand-in; the new account can then sign in. An e-mail already taken shows its error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountsTestApp.class)
public class CreateAccountTest {

    /** Opens the picker the form asked for, taps the row and hands its result back to the form. */
    private static void pick(Activity form, Class<? extends Activity> picker, int row) {
        // Takes the next activity the form started for a result, removing it from the shadow's
        // queue. It must be the expected picker.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        // Built from the form's own intent, so the picker gets whatever extras the form passed.
        Activity screen = Robolectric.buildActivity(picker, request.intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_selection);
        Drawer.tapRow(screen, list, row);
        // Tapping a row must finish the picker. Its result code and intent are then delivered to
        // the form, keyed by the original request intent.
        assertTrue(screen.isFinishing());
        shadowOf(form).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void accountWithCountryAndState() throws Exception {
        StubServers.start();
        AuthenticatorManager.invalidateCreateAccountCache();
        String email = "new" + System.nanoTime() + "@example.com";
        // The e-mail, password and account type come in as intent extras, so the form needs no
        // typing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateAccountActivity.class)
                .putExtra("account name", email).putExtra("account password", "secret1")
                .putExtra("account type", AuthenticatorService.ACCOUNT_TYPE);
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();

        form.findViewById(R.id.incl_create_account_country).performClick();
        pick(form, CountrySelectionActivity.class, 9); // United States
        View state = form.findViewById(R.id.incl_create_account_state);
        // Choosing the United States shows the state row, and create stays disabled until a state
        // is picked.
        assertEquals(View.VISIBLE, state.getVisibility());
        assertTrue(!form.findViewById(R.id.btn_create_account).isEnabled());
        state.performClick();
        pick(form, StateSelectionActivity.class, 42); // Texas
        assertEquals("Texas", ((TextView) state.findViewById(R.id.tv_item)).getText().toString());

        form.findViewById(R.id.btn_create_account).performClick();
        // Polls up to 200 times, idling the main looper and then waiting 25 ms, about 5 s in all.
        // The create request runs off the main thread and its answer is posted back.
        for (int i = 0; i < 200 && !form.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(email, shadowOf(form).getResultIntent().getStringExtra("account name"));
        assertEquals(email, NavCloudServerAuthenticator.getAuthenticationManager().logon(email, "secret1").getUsername());
    }

    @Test
    public void takenEmailShowsTheDuplicateError() throws Exception {
        StubServers.start();
        String email = "taken" + System.nanoTime() + "@example.com";
        AuthenticatorManager.invalidateCreateAccountCache();
        // The account is created beforehand, so the form's request for the same e-mail is a
        // duplicate.
        AuthenticatorManager.getCreateAccountObservable(RuntimeEnvironment.getApplication(),
                new com.obsatro.mydrive.authentication.network.model.CreateAccount(email, "secret1", "nl_NL", "NL", null, false))
                .blockingFirst();
        AuthenticatorManager.invalidateCreateAccountCache();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateAccountActivity.class)
                .putExtra("account name", email).putExtra("account password", "secret1");
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
        form.findViewById(R.id.incl_create_account_country).performClick();
        pick(form, CountrySelectionActivity.class, 6); // Netherlands
        form.findViewById(R.id.btn_create_account).performClick();

        AlertDialogFragment dialog = null;
        // Polls until an AlertDialogFragment is attached to the form, for up to about 5 s.
        for (int i = 0; i < 200 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            dialog = (AlertDialogFragment) form.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof AlertDialogFragment).findFirst().orElse(null);
        }
        // One more idle so the dialog's views exist before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = dialog.getDialog().findViewById(android.R.id.message);
        // The duplicate error shows the string tt_mobile_error7, and the form stays open instead
        // of finishing.
        assertEquals(form.getString(R.string.tt_mobile_error7), message.getText().toString());
        assertTrue(!form.isFinishing());
    }
}
