package com.obsatro.mydrive.authentication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.authentication.businessLogic.AuthenticatorManager;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity;
import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController;
import com.obsatro.mydrive.ttcloud.gor.GorRepositoriesFactory;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;

import org.robolectric.Robolectric;

import io.reactivex.Observable;

/** The job tests' signed-in user. */
public final class TestUsers {

    private TestUsers() {
    }

    /**
     * Creates an account for a new e-mail (the name and a unique number) and signs it in on the
     * login screen, as when the user adds an account; answers the e-mail (password "secret1").
     */
    public static String signInNewUser(Context app, String name) throws Exception {
        String email = name + System.nanoTime() + "@example.com";
        AuthenticatorManager.getCreateAccountObservable(app,
                new CreateAccount(email, "secret1", "en_GB", "GB", null, false)).blockingFirst();
        AuthenticatorManager.invalidateCreateAccountCache();
        Intent login = new Intent(app, LoginActivity.class)
                .putExtra(LoginActivity.ARG_ACCOUNT_TYPE, AuthenticatorService.ACCOUNT_TYPE)
                .putExtra(LoginActivity.ARG_AUTH_TOKEN_TYPE, "NavCloud")
                .putExtra(LoginActivity.ARG_IS_ADDING_NEW_ACCOUNT, true)
                .putExtra(LoginActivity.ARG_ACCOUNT_NAME, email)
                .putExtra(LoginActivity.ARG_ACCOUNT_PASSWORD, "secret1");
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginScreen.findViewById(R.id.btn_login_login).performClick();
        for (int i = 0; i < 200 && !loginScreen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("not signed in", loginScreen.isFinishing());
        return email;
    }

    /** A GOR client of the signed-in user, with a NavCloud token got by logging in. */
    public static GorRepository gorRepositoryOfTheSignedInUser(Context app) {
        return GorRepositoriesFactory.getGorRepository(app, () -> Observable.just(
                MyDriveAuthenticatorController.getNewNavcloudTokenViaLogin(app).getToken().getIdentifier()));
    }
}
