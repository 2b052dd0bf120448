/*
 * Logs the user out of the back end in three steps. First, an association check supplies only a
 * flag. Next, sleeping promotions are deactivated for the session muid. Last, the session cookies
 * and the NavCloud preference are cleared. The session's services-enabled flag is read by the
 * check and may be changed both by the check and by the deactivation. Results reuse
 * LoginScenario.LoginResult, and LOGGED_OUT is returned whenever execute completes.
 */
package com.obsatro.mydrive.tomtomservices.scenarios;

import android.content.Context;
import android.util.Pair;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.pndconnection.tasks.DeactivateSleepingPromotionsTask;
import com.obsatro.mydrive.pndconnection.tasks.SleepingPromotionsTask.SleepingPromotionsResult;
import com.obsatro.mydrive.tomtomservices.tasks.IsUserDeviceAssociatedTask;
import com.obsatro.mydrive.tomtomservices.tasks.IsUserDeviceAssociatedTask.IsUserDeviceAssociatedTaskResult;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.BackEndSession;
import com.obsatro.mydrive.utils.Preferences;

import java.util.ArrayList;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "LogoutScenario")
public class LogoutScenario implements Scenario<LoginScenario.LoginResult> {

    private final Context mContext;
    private final BackEndSession mSession;

    public LogoutScenario(final Context context, final BackEndSession session) {
        Preconditions.checkArgument(context != null, "Context may not be null");
        Preconditions.checkArgument(session != null, "Session must not be null");
        Preconditions.checkArgument(session.getMuid() != null, "Muid must be present in data");
        mContext = context;
        mSession = session;
    }

    /**
     * Constructor check failures, and any IllegalArgumentException raised during execute, are
     * logged and reported as SERVICE_UNAVAILABLE.
     */
    public static LoginScenario.LoginResult logout(Context context, BackEndSession session) {
        try {
            return new LogoutScenario(context, session).execute();
        } catch (IllegalArgumentException ex) {
            Logger.w(ex, "Cannot login");
            return LoginScenario.LoginResult.SERVICE_UNAVAILABLE;
        }
    }

    @Override
    public LoginScenario.LoginResult execute() {
        final Pair<LoginScenario.LoginResult, Boolean> pair =
                doFirstIsUserDeviceAssociated();
        final boolean isUserDeviceAssociatedAtFirstExecution = pair.second;
        deactivateSleepingPromotions(isUserDeviceAssociatedAtFirstExecution);
        clearCookies();
        return LoginScenario.LoginResult.LOGGED_OUT;
    }

    /**
     * Branches like LoginScenario's first check, except that there is no GONE branch and the last
     * branch gives GENERAL_ERROR. A GONE reply therefore gives NOT_DETERMINED_YET when services
     * are disabled, or GENERAL_ERROR with services switched off when they are enabled.
     */
    private Pair<LoginScenario.LoginResult, Boolean> doFirstIsUserDeviceAssociated() {
        Logger.v("doFirstIsUserDeviceAssociated");
        LoginScenario.LoginResult result;
        IsUserDeviceAssociatedTaskResult taskResult = IsUserDeviceAssociatedTask.execute
                (mContext, mSession);
        boolean isUserDeviceAssociatedAtFirstExecution = false;

        if (taskResult == IsUserDeviceAssociatedTaskResult.ASSOCIATED && mSession
                .isServicesEnabled()) {
            result = LoginScenario.LoginResult.LOGGED_IN_AND_ASSOCIATED;
            isUserDeviceAssociatedAtFirstExecution = true;
        } else if (taskResult
                == IsUserDeviceAssociatedTaskResult.TOKEN_EXPIRED) {
            Logger.v("doFirstIsUserDeviceAssociated: Token is expired");
            result = LoginScenario.LoginResult.SERVICE_UNAVAILABLE;
            clearCookies();
        } else if (!mSession.isServicesEnabled()
                && taskResult != IsUserDeviceAssociatedTaskResult.GENERAL_ERROR) {
            result = LoginScenario.LoginResult.NOT_DETERMINED_YET;
        } else {
            mSession.setServicesEnabled(false);
            result = LoginScenario.LoginResult.GENERAL_ERROR;
        }

        return new Pair<>(result, isUserDeviceAssociatedAtFirstExecution);
    }

    /**
     * Also removes the NavCloud preference. On TOKEN_EXPIRED this runs twice, once inside the
     * check and again in execute.
     */
    private void clearCookies() {
        Preferences.clearPreference(mContext, "NavCloud");
        /** Clear the List */
        mSession.setCookies(new ArrayList<java.net.HttpCookie>());
    }

    /**
     * On SUCCES, services are re-enabled only if the device was associated at the first check;
     * otherwise the flag stays as it is. Any other result disables services.
     */
    private void deactivateSleepingPromotions(boolean isUserDeviceAssociatedAtFirstExecution) {
        Logger.v("deactivateSleepingPromotions");
        final SleepingPromotionsResult taskResult = DeactivateSleepingPromotionsTask.execute
                (mSession.getMuid());
        switch (taskResult) {
            case SUCCES:
                if (isUserDeviceAssociatedAtFirstExecution) {
                    mSession.setServicesEnabled(true);
                }
                break;

            default:
                mSession.setServicesEnabled(false);
        }
    }
}
