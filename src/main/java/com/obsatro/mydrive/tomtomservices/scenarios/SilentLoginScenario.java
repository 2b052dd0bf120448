/*
 * Runs a silent login for a connected PND as a chain of blocking tasks and returns the first
 * result that is not NOT_DETERMINED_YET. In plain mode it first checks whether the PND's MUID
 * matches the session. A known device then has its services status checked, while a new one has
 * sleeping promotions deactivated and goes through a full login. It then asks whether user and
 * device are associated, may reactivate sleeping promotions on older PND software, and finally
 * lets the PND associate. Association mode skips straight to that last step. All steps share the
 * BackEndSession, whose services-enabled flag earlier steps set and later steps read.
 */
package com.obsatro.mydrive.tomtomservices.scenarios;

import android.content.Context;
import android.util.Pair;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.commons.events.DisconnectCommunicationPeerCommand;
import com.obsatro.mydrive.pndconnection.tasks.ActivateSleepingPromotionsTask;
import com.obsatro.mydrive.pndconnection.tasks.CheckServicesEnabledTask;
import com.obsatro.mydrive.pndconnection.tasks.DeactivateSleepingPromotionsTask;
import com.obsatro.mydrive.pndconnection.tasks.LetPndAssociateTask;
import com.obsatro.mydrive.pndconnection.tasks.LetPndAssociateTask.LetPndAssociateResult;
import com.obsatro.mydrive.pndconnection.tasks.SleepingPromotionsTask.SleepingPromotionsResult;
import com.obsatro.mydrive.pndconnection.util.PNDSoftwareVersionHandler;
import com.obsatro.mydrive.tomtomservices.tasks.CheckSameMuidTask;
import com.obsatro.mydrive.tomtomservices.tasks.IsUserDeviceAssociatedTask;
import com.obsatro.mydrive.tomtomservices.tasks.IsUserDeviceAssociatedTask.IsUserDeviceAssociatedTaskResult;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.BackEndSession;

import com.obsatro.mydrive.commons.eventbus.StickyEventBusRegistry;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

import static com.obsatro.mydrive.tomtomservices.scenarios.SilentLoginScenario.SilentLoginResult.*;

@Log(tag = "SilentLoginScenario")
public class SilentLoginScenario implements Scenario<SilentLoginScenario.SilentLoginResult> {

    private final Context mContext;
    private final BackEndSession mBackEndSession;
    /**
     * Selects the flow in execute: true runs only letPndAssociate, false runs the full MUID-check
     * chain.
     */
    private boolean mAssociate = false;

    /**
     * May be null; sendPndInfoReceived checks for that before calling it.
     */
    private final PndInfoReceivedCallback mCallback;

    /**
     * Builds a one-shot scenario in plain mode and runs it synchronously on the calling thread.
     */
    public static SilentLoginResult doSilentLogin(final Context context, final BackEndSession backEndSession,
            final PndInfoReceivedCallback callback) {
        return new SilentLoginScenario(context, backEndSession, callback, false).execute();
    }

    /**
     * Same as doSilentLogin but in association mode, which only runs letPndAssociate with
     * associated=false.
     */
    public static SilentLoginResult doSilentLoginWithAssociation(final Context context, final BackEndSession backEndSession,
            final PndInfoReceivedCallback callback) {
        return new SilentLoginScenario(context, backEndSession, callback, true).execute();
    }

    /**
     * Context and session are required and fail fast with IllegalArgumentException; the callback
     * may be null.
     */
    public SilentLoginScenario(final Context context, final BackEndSession backEndSession,
            final PndInfoReceivedCallback callback, boolean associate) {
        Preconditions.checkArgument(context != null, "Context may not be null");
        Preconditions.checkArgument(backEndSession != null, "Session must not be null");

        mCallback = callback;
        mContext = context;
        mBackEndSession = backEndSession;
        mAssociate = associate;
    }

    /**
     * Every step's result passes through isDone exactly once, because isDone has a side effect for
     * GONE.
     */
    @Override
    public SilentLoginResult execute() {

        // letPndAssociate never returns NOT_DETERMINED_YET, so this branch always returns here.
        if (mAssociate) {
            SilentLoginResult loginResult = letPndAssociate(false);

            if (isDone(loginResult)) {
                return loginResult;
            }

        } else {
            // On a MUID check failure the first value is NOCHANGE and the PND has already been
            // disconnected.
            final Pair<SilentLoginResult, Boolean> samePndAndSuccessPair = checkSameMuid();
            final SilentLoginResult muidResult = samePndAndSuccessPair.first;
            final boolean samePND = samePndAndSuccessPair.second;

            if (isDone(muidResult)) {
                return muidResult;
            }

            // A matching MUID with session cookies keeps the existing login and only refreshes the
            // services status. A different MUID, or no cookies, goes through deactivation and a
            // full login.
            if (samePND && hasTokens()) {
                sendPndInfoReceived();
                // Returns NOCHANGE on a connection problem; otherwise returns NOT_DETERMINED_YET,
                // having cleared the session's services flag if live services are off.
                final SilentLoginResult servicesStatusResult = getServicesStatus(samePND);
                if (isDone(servicesStatusResult)) {
                    return servicesStatusResult;
                }
            } else {
                SilentLoginResult result = deactivateSleepingPromotions();
                // Only a successful deactivation (NEWPND) triggers the full login, whose outcome
                // is mapped onto this scenario's values. For example, LOGGED_IN becomes LOGGEDIN
                // and is returned, while NOT_DETERMINED_YET carries on to the association query.
                // Any unlisted outcome leaves NEWPND, which ends the scenario.
                if (NEWPND.equals(result)) {
                    switch (LoginScenario.loginAndAssociationWithPND(mContext, mBackEndSession)) {
                        case NOT_DETERMINED_YET:
                            result = NOT_DETERMINED_YET;
                            break;
                        case LOGGED_IN_AND_ASSOCIATED:
                            result = LOGGEDIN_ASSOCIATED;
                            break;
                        case LOGGED_IN:
                            result = LOGGEDIN;
                            break;
                        default:
                            break;
                    }
                }
                if (isDone(result)) {
                    return result;
                }
            }

            // The Boolean only matters when the result is NOT_DETERMINED_YET, and that happens
            // only while the session's services flag is off.
            final Pair<SilentLoginResult, Boolean> isAssociatedAndSuccessPair = isUserDeviceAssociated();
            final SilentLoginResult isAssociated = isAssociatedAndSuccessPair.first;

            if (isDone(isAssociated)) {
                return isAssociated;
            }

            final boolean associated = isAssociatedAndSuccessPair.second;

            // Sleeping promotions are reactivated only when isNewPNDVersion reports old PND
            // software; newer software goes straight to letPndAssociate.
            if (!PNDSoftwareVersionHandler.getInstance().isNewPNDVersion()) {

                final SilentLoginResult activateResult = activateSleepingPromotions(associated);
                // activateSleepingPromotions yields NOT_DETERMINED_YET only on success with no
                // association; every other outcome ends the scenario here.
                if (isDone(activateResult) && !mAssociate) {
                    return activateResult;
                }

            }

            // Always ends the scenario, since letPndAssociate never returns NOT_DETERMINED_YET.
            final SilentLoginResult result = letPndAssociate(associated);

            if (isDone(result)) {
                return result;
            }

        }
        // With letPndAssociate as written, both branches return before this point. The exception
        // flags any path that would leave the result undetermined.
        Logger.e("Unexpected end of silent login scenario.");
        throw new IllegalStateException("Silent login scenario ended without a result");
    }

    /**
     * Posts the DISCONNECT command on the sticky ModelEventBus to drop the PND connection; used
     * when the MUID check or the deactivation fails.
     */
    private void disconnectPnd() {
        StickyEventBusRegistry.get("ModelEventBus").post(DisconnectCommunicationPeerCommand.DISCONNECT);
    }

    private void sendPndInfoReceived() {
        if (mCallback != null) {
            mCallback.pndInfoReceived();
        }
    }

    /**
     * Treats any cookie in the session as a usable login token; an empty cookie collection sends
     * execute down the new-device path.
     */
    private boolean hasTokens() {
        return !mBackEndSession.getCookies().isEmpty();
    }

    /**
     * On SUCCES it clears the session's services flag, notifies the callback and returns NEWPND so
     * execute runs the full login. Any other task result disconnects the PND and returns NOCHANGE.
     */
    private SilentLoginResult deactivateSleepingPromotions() {
        Logger.v("deactivateSleepingPromtoions");

        final SleepingPromotionsResult result = DeactivateSleepingPromotionsTask.execute(mBackEndSession.getMuid());
        switch (result) {
            case SUCCES:
                mBackEndSession.setServicesEnabled(false);
                sendPndInfoReceived();
                return NEWPND;
            default:
                break;
        }
        disconnectPnd();
        return SilentLoginResult.NOCHANGE;
    }

    /**
     * The services flag is set to true before the result is examined, whatever the task returns.
     * SUCCESS, BUSINESSRULE_VIOLATION and GENERAL_ERROR map directly. Any other task value falls
     * back on the argument, e.g. associated=true gives LOGGEDIN_ASSOCIATED.
     */
    private SilentLoginResult letPndAssociate(boolean associated) {

        Logger.v("letPndAssociate");

        final LetPndAssociateResult result =
                LetPndAssociateTask.execute(mBackEndSession.getMuid(), mBackEndSession.getCookies());
        mBackEndSession.setServicesEnabled(true);
        switch (result) {
            case SUCCESS:
                return LOGGEDIN_ASSOCIATED;
            case BUSINESSRULE_VIOLATION:
                Logger.v("BusinessRule violation");
                return SilentLoginResult.BUSINESSRULE_VIOLATION;
            case GENERAL_ERROR:
                return ERROR;
        }
        Logger.v("General error");
        return associated ? LOGGEDIN_ASSOCIATED : LOGGEDIN;
    }

    /**
     * Only a successful activation with no existing association returns NOT_DETERMINED_YET, which
     * lets execute continue to letPndAssociate. A success with an association enables services and
     * returns LOGGEDIN_ASSOCIATED. A failure reports the login state implied by the argument.
     */
    private SilentLoginResult activateSleepingPromotions(boolean userDeviceAssociated) {
        Logger.v("activateSleepingPromotions");

        final SleepingPromotionsResult activationResult = ActivateSleepingPromotionsTask.execute(mBackEndSession.getMuid());
        switch (activationResult) {
            case SUCCES:
                if (userDeviceAssociated) {
                    mBackEndSession.setServicesEnabled(true);
                    return LOGGEDIN_ASSOCIATED;
                }
                return NOT_DETERMINED_YET;
            default:
                Logger.v("activateSleepingPromotions: General error");
                return userDeviceAssociated ? LOGGEDIN_ASSOCIATED : LOGGEDIN;
        }
    }

    /**
     * Maps the association query to a result plus an association flag. Errors give NOCHANGE and an
     * expired token gives NEWPND. While the services flag is off, ASSOCIATED and NOT_ASSOCIATED
     * give NOT_DETERMINED_YET so execute continues, and GONE becomes NOCHANGE, so no forced logout
     * happens there. With services on the answer is final, e.g. NOT_ASSOCIATED gives LOGGEDIN and
     * GONE gives GONE.
     */
    private Pair<SilentLoginResult, Boolean> isUserDeviceAssociated() {
        Logger.v("isUserDeviceAssociated");

        final IsUserDeviceAssociatedTaskResult isUserDeviceAssociatedTaskResult =
                IsUserDeviceAssociatedTask.execute(mContext, mBackEndSession);
        SilentLoginResult result;
        final boolean associated;
        if (isUserDeviceAssociatedTaskResult == IsUserDeviceAssociatedTaskResult.GENERAL_ERROR) {
            Logger.v("isUserDeviceAssociated: General error");
            result = NOCHANGE;
            associated = false;
        } else if (isUserDeviceAssociatedTaskResult == IsUserDeviceAssociatedTaskResult.TOKEN_EXPIRED) {
            Logger.v("isUserDeviceAssociated: Token expired");
            result = NEWPND;
            associated = false;
        } else if (!mBackEndSession.isServicesEnabled()) {
            Logger.v("isUserDeviceAssociated: Services disabled detected");
            result = NOT_DETERMINED_YET;

            switch (isUserDeviceAssociatedTaskResult) {

                case ASSOCIATED:
                    associated = true;
                    break;
                case NOT_ASSOCIATED:
                    associated = false;
                    break;
                default:
                    result = NOCHANGE;
                    associated = false;
                    break;
            }
        } else {
            result = isUserDeviceAssociatedTaskResult == IsUserDeviceAssociatedTaskResult.ASSOCIATED ? LOGGEDIN_ASSOCIATED
                    : isUserDeviceAssociatedTaskResult == IsUserDeviceAssociatedTaskResult.NOT_ASSOCIATED ? LOGGEDIN
                    : isUserDeviceAssociatedTaskResult == IsUserDeviceAssociatedTaskResult.GONE ? GONE
                    : NOCHANGE;
            // The flag is not read on this path, because every result set here ends the scenario.
            associated = false;
        }
        return new Pair<>(result, associated);
    }

    /**
     * Only ever clears the services flag and never sets it, so a flag that is already false stays
     * false even when live services are enabled.
     */
    private SilentLoginResult getServicesStatus(boolean samePND) {
        Logger.v("getServicesStatus");

        final CheckServicesEnabledTask.CheckServicesEnabledResult checkServicesEnabledResult = CheckServicesEnabledTask.executeTask();
        if (checkServicesEnabledResult == CheckServicesEnabledTask.CheckServicesEnabledResult.CONNECTION_PROBLEM) {
            Logger.v("Connection problem");
            return NOCHANGE;
        }
        final boolean enabled =
                checkServicesEnabledResult == CheckServicesEnabledTask.CheckServicesEnabledResult.LIVESERVICES_ENABLED;
        if (!enabled) {
            mBackEndSession.setServicesEnabled(false);
        }
        return NOT_DETERMINED_YET;
    }

    /**
     * Anything but NOT_DETERMINED_YET is terminal. GONE additionally forces a logout through
     * LoginScenario before returning true.
     */
    private boolean isDone(SilentLoginResult result) {
        final boolean done = result != NOT_DETERMINED_YET;

        if (result == GONE) {
            Logger.d("Service gone! Attempting to restart from SilentLoginScenario.isDone()");
            LoginScenario.forceLogoutWhenGone(mContext);
        }
        if (done) {
            Logger.v("Done with result: %s", result.name());
        }
        return done;
    }

    /**
     * Returns NOT_DETERMINED_YET for both a same and a different PND, with the Boolean telling
     * which. An error, or any unlisted value, gives NOCHANGE after disconnecting the PND.
     */
    private Pair<SilentLoginResult, Boolean> checkSameMuid() {
        Logger.v("checkSameMuid");

        SilentLoginResult result;
        boolean samePND = false;
        switch (CheckSameMuidTask.doCheck(mBackEndSession)) {
            case SAME_PND:
                result = NOT_DETERMINED_YET;
                samePND = true;
                break;
            case DIFFERENT_PND:
                result = NOT_DETERMINED_YET;
                break;
            case GENERAL_ERROR:
            default:
                Logger.v("checkSameMuid: General error");
                result = NOCHANGE;
                disconnectPnd();
                break;
        }
        return new Pair<>(result, samePND);
    }

    /**
     * NOT_DETERMINED_YET is the only value that lets execute continue; every other value ends the
     * scenario.
     */
    public enum SilentLoginResult {
        NOT_DETERMINED_YET,
        NEWPND,
        LOGGEDIN,
        LOGGEDIN_ASSOCIATED,
        NOCHANGE,
        ERROR,
        BUSINESSRULE_VIOLATION,
        GONE,
    }

    /**
     * Called once the PND is identified, either as the same device with tokens or after a
     * successful deactivation.
     */
    public interface PndInfoReceivedCallback {
        void pndInfoReceived();
    }
}
