/*
 * Drives a back-end login as a fixed chain of steps, each mapped to a LoginResult, and stops at
 * the first step whose result is anything but NOT_DETERMINED_YET. The steps run in this order:
 * login, a first device-association check, activation of sleeping promotions, letting the PND
 * associate, and a second association check. loginAndAssociationWithPND runs the same chain
 * without the login step. The shared BackEndSession carries state between the steps: its
 * services-enabled flag is set and read along the way, and its cookies are reset when the token
 * has expired or the service is gone. A 410 reply also triggers account removal and an app
 * relaunch.
 */
package com.obsatro.mydrive.tomtomservices.scenarios;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.authentication.AuthenticatorController;
import com.obsatro.mydrive.pndconnection.tasks.ActivateSleepingPromotionsTask;
import com.obsatro.mydrive.pndconnection.tasks.LetPndAssociateTask;
import com.obsatro.mydrive.tomtomservices.datamodel.UserCredentials;
import com.obsatro.mydrive.tomtomservices.tasks.IsUserDeviceAssociatedTask;
import com.obsatro.mydrive.tomtomservices.tasks.IsUserDeviceAssociatedTask.IsUserDeviceAssociatedTaskResult;
import com.obsatro.mydrive.tomtomservices.tasks.LoginTask;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.BackEndSession;
import com.obsatro.mydrive.utils.Preferences;

import java.util.ArrayList;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "LoginScenario")
public class LoginScenario implements Scenario<LoginScenario.LoginResult> {

    /**
     * NOT_DETERMINED_YET is the only value that lets a step hand on to the next one; LOGGED_OUT is
     * returned by LogoutScenario.
     */
    public enum LoginResult {
        /* The result is not yet known. Default state or result of intermediate step. */
        NOT_DETERMINED_YET,
        /* The service is not available at the moment */
        SERVICE_UNAVAILABLE,
        /* The service returned a list of all supported services. */
        SERVICES_RETRIEVED,
        /* A login attempted with an unknown user name or password */
        UNKNOWN_USER_OR_PASSWORD,
        /* Logged in and the Device is associated. */
        LOGGED_IN_AND_ASSOCIATED,
        /* Just logged in, no device association. */
        LOGGED_IN,
        /* Unspecified/unknown exception happened. */
        GENERAL_ERROR,
        /* Successfully logged out */
        LOGGED_OUT,
        /* The service replied with 410 - GONE */
        SERVICE_GONE,
    }

    private final Context mContext;
    private final UserCredentials mCredentials;
    /**
     * Shared with the tasks and changed by the steps, since each step may reset its
     * services-enabled flag or its cookie list.
     */
    private final BackEndSession mSession;

    /**
     * Throws IllegalArgumentException on a null context, session, session muid or credentials, and
     * login turns that into SERVICE_UNAVAILABLE. The muid is required because the promotion and
     * PND tasks are called with it.
     */
    public LoginScenario(final Context context, final BackEndSession session, final UserCredentials
            credentials) {
        Preconditions.checkArgument(context != null, "Context may not be null");
        Preconditions.checkArgument(session != null, "Session must not be null");
        Preconditions.checkArgument(session.getMuid() != null, "Muid must be present in data");
        Preconditions.checkArgument(credentials != null, "Credentials must not be null");
        mContext = context;
        mCredentials = credentials;
        mSession = session;
    }

    /**
     * Any IllegalArgumentException, whether from the constructor checks or thrown during execute,
     * is logged and reported as SERVICE_UNAVAILABLE; other exceptions, including the
     * IllegalStateException from execute, still propagate.
     */
    public static LoginResult login(Context context, BackEndSession session,
                                    UserCredentials credentials) {
        try {
            return new LoginScenario(context, session, credentials).execute();
        } catch (IllegalArgumentException ex) {
            Logger.w(ex, "Cannot login");
            return LoginResult.SERVICE_UNAVAILABLE;
        }
    }

    /**
     * Calls AuthenticatorController.removeAccounts for the app's account type, sets
     * SHOW_APP_UPGRADE_DIALOG_KEY to true, then starts the package's launch activity. NEW_TASK
     * lets a non-activity context start it, and CLEAR_TASK makes it the root of a fresh task.
     */
    public static void forceLogoutWhenGone(final Context context) {
        AuthenticatorController.removeAccounts(context,
                "com.obsatro.mydrive", null);
        Preferences.storeBooleanPreference(context,
                "SHOW_APP_UPGRADE_DIALOG_KEY",
                true);
        final Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public LoginResult execute() {
        // Example: the login succeeds (NOT_DETERMINED_YET) and the first check finds an associated
        // device with services enabled (flag true). Promotion activation then ends the run with
        // LOGGED_IN_AND_ASSOCIATED on success or LOGGED_IN on failure. So the PND and second-check
        // steps run only when the flag is false.
        LoginResult result;
        // Logic is mostly repeated in loginAndAssociationWithPND

        // Login to the back end
        result = doLogin();
        if (isDone(result)) return result;

        // Determine whether or not a device is associated
        Pair<LoginResult, Boolean> pair = doFirstIsUserDeviceAssociated();
        // Except for SERVICE_GONE and SERVICE_UNAVAILABLE, this result is overwritten by the
        // promotions step, so e.g. LOGGED_IN_AND_ASSOCIATED here is returned
        // only through the flag.
        result = pair.first;
        final boolean isUserDeviceAssociatedAtFirstExecution = pair.second;
        // The scenario ends after SERVICE_GONE or SERVICE_UNAVAILABLE (expired token).
        if (result == LoginResult.SERVICE_GONE) {
            Logger.d(
                    "Service gone! Attempting to restart from LoginScenario.getServiceRightsObservable()");
            forceLogoutWhenGone(mContext);
        }
        if (result == LoginResult.SERVICE_GONE || result == LoginResult.SERVICE_UNAVAILABLE) return result;

        // Activate the sleeping promotion.
        result = activateSleepingPromotions(isUserDeviceAssociatedAtFirstExecution);
        if (isDone(result)) return result;

        // Let the PND finish the association.
        result = letPndAssociate();
        if (isDone(result)) return result;

        // Determine again whether the device is associated.
        result = doSecondIsUserDeviceAssociated(isUserDeviceAssociatedAtFirstExecution);

        // The scenario must end with a determined result, so NOT_DETERMINED_YET at this point is
        // thrown rather than returned.
        if (!isDone(result)) {
            Logger.e("Unexpected end of login scenario.");
            throw new IllegalStateException("Login scenario ended without a result");
        }
        return result;
    }

    /**
     * Starts at the first association check and uses whatever state the session already holds; it
     * takes no credentials. The raw Pair needs the casts below, and the application context is the
     * one handed to forceLogoutWhenGone.
     */
    public static LoginResult loginAndAssociationWithPND(Context context, BackEndSession session) {
        LoginResult result;
        final Pair pair = doFirstIsUserDeviceAssociated(context, session);
        result = (LoginResult) pair.first;
        final boolean isUserDeviceAssociatedAtFirstExecution = (Boolean) pair.second;
        if (result == LoginResult.SERVICE_GONE) {
            Logger.d(
                    "Service gone! Attempting restart from LoginScenario.loginAndAssociationWithPND()");
            forceLogoutWhenGone(context.getApplicationContext());
        }
        if (result == LoginResult.SERVICE_GONE || result == LoginResult.SERVICE_UNAVAILABLE) return result;
        result = activateSleepingPromotions(session, isUserDeviceAssociatedAtFirstExecution);
        if (isDone(result)) return result;
        result = letPndAssociate(session);
        if (isDone(result)) return result;
        result = doSecondIsUserDeviceAssociated(context, session,
                isUserDeviceAssociatedAtFirstExecution);
        if (!isDone(result)) {
            Logger.e("Unexpected end of login scenario.");
            throw new IllegalStateException("Login scenario ended without a result");
        }
        return result;
    }

    /**
     * A successful login maps to NOT_DETERMINED_YET so that isDone lets execute continue. Any task
     * result other than the three handled ones is logged and treated as SERVICE_UNAVAILABLE.
     */
    private LoginResult doLogin() {
        Logger.v("doLogin");

        LoginResult result;
        final LoginTask.LoginTaskResult taskResult = LoginTask.execute(mContext, mCredentials, mSession);

        switch (taskResult) {
            case LOGGED_IN:
                result = LoginResult.NOT_DETERMINED_YET;
                break;
            case UNKNOWN_USERNAME_OR_PASSWORD:
                result = LoginResult.UNKNOWN_USER_OR_PASSWORD;
                break;
            case SERVICE_UNAVAILABLE:
                Logger.v("doLogin: Service unavailable");
                result = LoginResult.SERVICE_UNAVAILABLE;
                break;
            default:
                Logger.d("Unexpected result of login: %s", taskResult.name());
                result = LoginResult.SERVICE_UNAVAILABLE;
        }
        return result;
    }

    private Pair<LoginResult, Boolean> doFirstIsUserDeviceAssociated() {
        return doFirstIsUserDeviceAssociated(mContext, mSession);
    }

    /**
     * Branch order matters. The flag is true only when the task says ASSOCIATED and services are
     * already enabled. TOKEN_EXPIRED and GONE reset the cookies. With services disabled, any
     * result except GENERAL_ERROR gives NOT_DETERMINED_YET, and that includes ASSOCIATED.
     * Otherwise, for example NOT_ASSOCIATED with services enabled, or GENERAL_ERROR, services are
     * switched off and the result is LOGGED_IN.
     */
    private static Pair<LoginResult, Boolean> doFirstIsUserDeviceAssociated
            (Context context, BackEndSession session) {
        Logger.v("doFirstIsUserDeviceAssociated");
        LoginResult result;
        IsUserDeviceAssociatedTaskResult taskResult = IsUserDeviceAssociatedTask.execute
                (context, session);
        boolean isUserDeviceAssociatedAtFirstExecution = false;

        if (taskResult == IsUserDeviceAssociatedTaskResult.ASSOCIATED
                && session.isServicesEnabled()) {
            result = LoginResult.LOGGED_IN_AND_ASSOCIATED;
            isUserDeviceAssociatedAtFirstExecution = true;
        } else if (taskResult == IsUserDeviceAssociatedTaskResult.TOKEN_EXPIRED) {
            Logger.v("doFirstIsUserDeviceAssociated: Token is expired");
            result = LoginResult.SERVICE_UNAVAILABLE;
            clearCookies(session);
        } else if (taskResult == IsUserDeviceAssociatedTaskResult.GONE) {
            Logger.v("doFirstIsUserDeviceAssociated: Service replied with 410 - GONE");
            result = LoginResult.SERVICE_GONE;
            clearCookies(session);
        } else if (!session.isServicesEnabled() && taskResult
                != IsUserDeviceAssociatedTaskResult.GENERAL_ERROR) {
            result = LoginResult.NOT_DETERMINED_YET;
        } else {
            session.setServicesEnabled(false);
            result = LoginResult.LOGGED_IN;
        }

        return new Pair<>(result, isUserDeviceAssociatedAtFirstExecution);
    }

    private void clearCookies() {
        clearCookies(mSession);
    }

    private static void clearCookies(final BackEndSession session) {
        /** Clear the List */
        session.setCookies(new ArrayList<java.net.HttpCookie>());
    }

    private LoginResult activateSleepingPromotions(boolean isUserDeviceAssociatedAtFirstExecution) {
        return activateSleepingPromotions(mSession, isUserDeviceAssociatedAtFirstExecution);
    }

    /**
     * On SUCCES, a device associated at the first check ends the scenario as
     * LOGGED_IN_AND_ASSOCIATED with services enabled, while an unassociated one hands on. Any
     * other task result disables services and ends with LOGGED_IN.
     */
    private static LoginResult activateSleepingPromotions(BackEndSession session,
                                                          boolean isUserDeviceAssociatedAtFirstExecution) {
        Logger.v("activateSleepingPromotions");
        LoginResult result;
        switch (ActivateSleepingPromotionsTask.execute(session.getMuid())) {
            case SUCCES:
                if (isUserDeviceAssociatedAtFirstExecution) {
                    session.setServicesEnabled(true);
                    result = LoginResult.LOGGED_IN_AND_ASSOCIATED;
                } else {
                    result = LoginResult.NOT_DETERMINED_YET;
                }
                break;

            default:
                session.setServicesEnabled(false);
                result = LoginResult.LOGGED_IN;
        }
        return result;
    }

    private LoginResult letPndAssociate() {
        return letPndAssociate(mSession);
    }

    /**
     * Sends the muid and the current cookies to the PND task, and every outcome switches services
     * on. SUCCESS ends with LOGGED_IN_AND_ASSOCIATED, BUSINESSRULE_VIOLATION ends with LOGGED_IN,
     * and any other result hands on to the second check.
     */
    private static LoginResult letPndAssociate(BackEndSession session) {
        Logger.v("letPndAssociate");
        LoginResult result;
        switch (LetPndAssociateTask.execute(session.getMuid(), session.getCookies())) {
            case SUCCESS:
                result = LoginResult.LOGGED_IN_AND_ASSOCIATED;
                session.setServicesEnabled(true);
                break;
            case BUSINESSRULE_VIOLATION:
                Logger.v("Business rule violation");
                result = LoginResult.LOGGED_IN;
                session.setServicesEnabled(true);
                break;
            default:
                result = LoginResult.NOT_DETERMINED_YET;
                session.setServicesEnabled(true);
        }
        return result;
    }

    private LoginResult doSecondIsUserDeviceAssociated(boolean isUserDeviceAssociatedAtFirstExecution) {
        return doSecondIsUserDeviceAssociated(mContext, mSession,
                isUserDeviceAssociatedAtFirstExecution);
    }

    /**
     * Unlike the first check, this ignores the services-enabled flag and maps every task result to
     * a determined value. Results without their own case, GONE among them, fall back to the first
     * check's flag: true gives LOGGED_IN_AND_ASSOCIATED and false gives LOGGED_IN.
     */
    private static LoginResult doSecondIsUserDeviceAssociated(Context context,
                                                              BackEndSession session,
                                                              boolean isUserDeviceAssociatedAtFirstExecution) {
        Logger.v("doSecondIsUserDeviceAssociated");
        LoginResult result;
        switch (IsUserDeviceAssociatedTask.execute(context, session)) {
            case ASSOCIATED:
                result = LoginResult.LOGGED_IN_AND_ASSOCIATED;
                break;
            case TOKEN_EXPIRED:
                Logger.v("doSecondIsUserDeviceAssociated: Login token is expired");
                result = LoginResult.SERVICE_UNAVAILABLE;
                break;
            case NOT_ASSOCIATED:
                result = LoginResult.LOGGED_IN;
                break;
            default:
                if (isUserDeviceAssociatedAtFirstExecution) {
                    result = LoginResult.LOGGED_IN_AND_ASSOCIATED;
                } else {
                    result = LoginResult.LOGGED_IN;
                }
        }

        return result;
    }

    /**
     * Every value other than NOT_DETERMINED_YET, whether error or success, ends the chain and is
     * logged.
     */
    private static boolean isDone(LoginResult result) {
        boolean done = result != LoginResult.NOT_DETERMINED_YET;
        if (done) {
            Logger.v("Done with result: %s", result.name());
        }
        return done;
    }
}
