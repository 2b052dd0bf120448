/*
 * Runs the silent login scenarios and turns their result into an optional UserState for the caller
 * to apply. Each do method stores the hello model it receives and then calls the scenario with
 * this object as callback. pndInfoReceived, reached through that callback, completes the hello
 * procedure on the stored model with the device type and muid from persistent data.
 */
package com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation;

import android.content.Context;

import com.google.common.base.Optional;
import com.obsatro.mydrive.pndconnection.datamodel.HelloProcedureModel;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePersistentDataImpl;
import com.obsatro.mydrive.tomtomservices.scenarios.SilentLoginScenario;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.BackEndSession;

import com.obsatro.mydrive.commons.logging.Log;

/**
 * Class that processes the silentLogin scenario.
 */
@Log(tag = "SilentLoginLogic")
public class SilentLoginLogic implements SilentLoginScenario.PndInfoReceivedCallback {

    protected final InAppPurchasePersistentDataImpl mData;
    /**
     * Replaced on each do call and null until the first one, so pndInfoReceived relies on a do
     * call having stored it.
     */
    private HelloProcedureModel mHelloProcedureModel;
    private final Context mContext;

    public SilentLoginLogic(InAppPurchasePersistentDataImpl data, Context context) {
        mData = data;
        mContext = context;
    }

    public Optional<UserState> doSilentLogin(BackEndSession backEndSession,
            HelloProcedureModel model) {
        Optional<UserState> nextUserState = Optional.absent();
        // Set before the scenario runs so that pndInfoReceived, passed in as this, has a model to
        // complete.
        mHelloProcedureModel = model;
        SilentLoginScenario.SilentLoginResult result =
                SilentLoginScenario.doSilentLogin(mContext, backEndSession, this);
        return processResult(nextUserState, result);
    }

    public Optional<UserState> doSilentLoginWithAssociation(BackEndSession backEndSession,
            HelloProcedureModel model) {
        Optional<UserState> nextUserState = Optional.absent();
        mHelloProcedureModel = model;
        SilentLoginScenario.SilentLoginResult result =
                SilentLoginScenario.doSilentLoginWithAssociation(mContext, backEndSession, this);
        return processResult(nextUserState, result);

    }

    /**
     * Starts from the value passed in, absent from both callers, and replaces it for each listed
     * result; e.g. LOGGEDIN gives SOFTLINK and LOGGEDIN_ASSOCIATED gives ASSOCIATED, while any
     * result not listed returns the input unchanged.
     */
    public static Optional<UserState> processResult(Optional<UserState> nextUserState,
            SilentLoginScenario.SilentLoginResult result) {
        // Wire the result of the SilentLoginScenario to a UserState.
        switch (result) {
            case LOGGEDIN:
                nextUserState = Optional.of(UserState.SOFTLINK);
                break;
            case LOGGEDIN_ASSOCIATED:
                nextUserState = Optional.of(UserState.ASSOCIATED);
                break;
            case NEWPND:
                nextUserState = Optional.of(UserState.NEWPND);
                break;
            case BUSINESSRULE_VIOLATION:
                nextUserState = Optional.of(UserState.BUSINESSRULE_VIOLATION);
                break;
            case ERROR:
                nextUserState = Optional.of(UserState.ERROR);
                break;
            case GONE:
                nextUserState = Optional.of(UserState.GONE);
                break;
        }
        return nextUserState;
    }

    @Override
    public void pndInfoReceived() {
        // An absent device type or muid is passed on as null.
        mHelloProcedureModel.helloProcedureCompleted(mData.getDeviceType().orNull(),
                mData.getMuid().orNull());
    }

}
