/*
 * Runs the login and device-association flow as a process-wide singleton that keeps the user state
 * in persistent data. getSyncInstance creates the instance once, and getAsyncInstance wraps it in
 * a proxy built over its NamedQueue. start creates the data models, the persistent data writer and
 * SilentLoginLogic, then tries a silent login only while a PND connection exists; stop releases
 * them and shuts the queue down. Silent login and association checks turn remote results into a
 * UserState stored through setUserState, while logout writes the persistent data directly. Methods
 * that read mData or mSilentLogin need start to have run and stop not yet.
 */
package com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation;

import android.content.Context;

import com.google.common.base.Optional;
import com.obsatro.mydrive.pndconnection.datamodel.HelloProcedureModel;
import com.obsatro.mydrive.tomtomservices.datamodel.CreateAccountProcedureModel;
import com.obsatro.mydrive.tomtomservices.datamodel.DataModelActivator;
import com.obsatro.mydrive.tomtomservices.datamodel.LoginProcedureModel;
import com.obsatro.mydrive.tomtomservices.datamodel.PndConnectionListener;
import com.obsatro.mydrive.tomtomservices.datamodel.SubscriptionsProcedureModel;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePersistentDataImpl;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePesistentDataGetter;
import com.obsatro.mydrive.tomtomservices.scenarios.LogoutScenario;
import com.obsatro.mydrive.tomtomservices.tasks.IsUserDeviceAssociatedTask;
import com.obsatro.mydrive.tomtomservices.tasks.IsUserDeviceAssociatedTask.IsUserDeviceAssociatedTaskResult;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.BackEndSession;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.threading.AsyncProxyCreator;
import com.obsatro.mydrive.commons.threading.NamedQueue;

/**
 * This class manages the LoginAndAssociation logic at a high level. It takes care of starting and
 * stopping the necessary dependencies.
 */
@Log(tag = "Login&Association")
public final class LoginAndAssociation implements ILoginAndAssociation {

    public static Optional<String> sOverrideOdsHost = Optional.absent();
    /**
     * Shared by both accessors; set on the first getSyncInstance call and never replaced
     * afterwards.
     */
    private static LoginAndAssociation mInstance;
    /**
     * Created lazily from mInstance and cached, so every caller of getAsyncInstance receives the
     * same proxy object.
     */
    private static ILoginAndAssociation mAsyncInstance;
    private final Context mContext;
    private final NamedQueue mQueue;
    private final DataModelActivator mDataModels;
    private final BackEndSession mBackEndSession;
    /**
     * Makes repeated start and stop calls no-ops and stops setUserState from writing once stop has
     * begun.
     */
    private boolean mIsRunning = false;
    /**
     * Both this and mData are null before start and after stop; startDependencies creates them and
     * stopDependencies clears them.
     */
    private SilentLoginLogic mSilentLogin;
    private InAppPurchasePersistentDataImpl mData;

    /**
     * Constructs a singleton instance of the LoginAndAssociation class.
     */
    private LoginAndAssociation(Context context, NamedQueue queue) {
        mContext = context;
        mQueue = queue;
        // The data models and back-end session live as long as the singleton; only the data models
        // are started and stopped with start and stop.
        mDataModels = new DataModelActivator(mContext);
        mBackEndSession = new BackEndSession(mContext);
    }

    /**
     * Gets the singleton instance.
     *
     * @see #getAsyncInstance()
     */
    public synchronized static LoginAndAssociation getSyncInstance(Context context, NamedQueue queue) {
        // Only the first call's context and queue are used; arguments passed on later calls are
        // ignored because the instance already exists.
        if (mInstance == null) {
            mInstance = new LoginAndAssociation(context, queue);
        }

        return mInstance;
    }

    /**
     * @return Returns an asynchronous proxy to the singleton instance of the LoginAndAssociation
     * class.
     * @see LoginAndAssociation
     * @see #getSyncInstance(Context, NamedQueue)
     */
    public static synchronized Optional<ILoginAndAssociation> getAsyncInstance() {
        // Returns absent until getSyncInstance has created the instance, so callers must handle
        // the empty case.
        if (mInstance == null) {
            return Optional.absent();
        } else if (mAsyncInstance == null) {
            // The proxy is built over the instance and the queue it was constructed with.
            mAsyncInstance =
                    AsyncProxyCreator.createAsyncProxy(mInstance, mInstance.mQueue);
        }

        return Optional.of(mAsyncInstance);
    }

    /**
     * Marks the beginning of the start procedure.
     */
    public void start() {
        // Repeated start calls are ignored while running; after a stop, start builds the
        // dependencies again.
        if (!mIsRunning) {
            mIsRunning = true;
            // Dependencies must be created first: isConnectedToPnd reads the data models, and
            // silentLogin uses mSilentLogin and mData.
            startDependencies();

            if (isConnectedToPnd()) {
                silentLogin(
                );
            } else {
                Logger.v("Will not start silentLogin because there is no PND connection currently.");
            }
        }
    }

    private void startDependencies() {
        // Adds the listener that isConnectedToPnd later looks up by class.
        mDataModels.add(new PndConnectionListener());
        mDataModels.start();
        mData = InAppPurchasePesistentDataGetter.getWriter(mContext);
        mSilentLogin = new SilentLoginLogic(mData, mContext);

        Logger.v("UserState = [ %s ]", mData.getUserState().name());
    }

    /**
     * Checks whether the LoginAndAssociation class is connected to the PND.
     *
     * @return True if connected, false otherwise.
     */
    public boolean isConnectedToPnd() {
        // False if no PndConnectionListener model is registered or if the registered one reports
        // no connection.
        Optional<PndConnectionListener> pndConnectionListener = mDataModels
                .getModel(PndConnectionListener.class);
        return pndConnectionListener.isPresent() && pndConnectionListener.get().isConnected();
    }

    @Override
    public void silentLogin() {
        Logger.v("Starting silent login");
        Optional<UserState> nextUserState =
                mSilentLogin.doSilentLogin(mBackEndSession, getHelloProcedureModel());

        // An absent result leaves the stored state unchanged; the else branch only logs the
        // current value.
        if (nextUserState.isPresent()) {
            Logger.v("Silent login resulted in: %s", nextUserState.get().name());
            setUserState(nextUserState.get());
        } else {
            Logger.v("Silent login resulted in: %s", mData.getUserState());
        }
    }

    /**
     * @return Gets the hello response properties.
     */
    private HelloProcedureModel getHelloProcedureModel() {
        // Throws IllegalStateException instead of returning an absent model, so a silent login
        // without a hello model fails immediately.
        Optional<HelloProcedureModel> model = mDataModels.getModel(HelloProcedureModel.class);
        if (!model.isPresent()) {
            throw new IllegalStateException("Expected to have a hello procedure datamodel");
        }
        return model.get();
    }

    @Override
    public void logout() {
        // Writes mData directly, bypassing the change and running checks of setUserState; mData is
        // null outside start and stop, so this needs a running instance. The email is cleared to
        // an empty string before the logout scenario runs.
        mData.setUserState(UserState.NEWPND);
        mData.setEmail("");
        LogoutScenario.logout(mContext, mBackEndSession);

    }

    /**
     * Optional listener called at the end of silentLoginWithAssociation; while it is null nobody
     * is notified.
     */
    public ISilentLoginResponse mSilentLoginResponse;

    @Override
    public void setSilentLogin(ISilentLoginResponse iSilentLoginResponse) {
        mSilentLoginResponse = iSilentLoginResponse;

    }

    @Override
    public void clearSilentLogin() {
        mSilentLoginResponse = null;
    }

    @Override
    public void silentLoginWithAssociation() {
        Logger.v("Starting silent login");
        Optional<UserState> nextUserState = mSilentLogin
                .doSilentLoginWithAssociation(mBackEndSession, getHelloProcedureModel());

        if (nextUserState.isPresent()) {
            Logger.v("Silent login resulted in: %s", nextUserState.get().name());
            setUserState(nextUserState.get());
        } else {
            Logger.v("Silent login resulted in: %s", mData.getUserState());
        }
        // The listener receives the raw Optional, including absent when the scenario result mapped
        // to no state, and is called after any new state has been stored.
        if (mSilentLoginResponse != null) {
            mSilentLoginResponse.onSilentLoginResponse(nextUserState);
        }

    }

    /**
     * Like getHelloProcedureModel, fails with IllegalStateException rather than returning an
     * absent model.
     */
    private LoginProcedureModel getLoginProcedureModel() {
        Optional<LoginProcedureModel> model = mDataModels.getModel(LoginProcedureModel.class);
        if (!model.isPresent()) {
            throw new IllegalStateException("Expected to have a login datamodel");
        }
        return model.get();
    }

    private SubscriptionsProcedureModel getSubscriptionsProcedureModel() {
        Optional<SubscriptionsProcedureModel> model = mDataModels
                .getModel(SubscriptionsProcedureModel.class);
        if (!model.isPresent()) {
            throw new IllegalStateException("Expected to have a subscriptions datamodel");
        }
        return model.get();
    }

    private CreateAccountProcedureModel getCreateAccountProcedureModel() {
        Optional<CreateAccountProcedureModel> model = mDataModels
                .getModel(CreateAccountProcedureModel.class);
        if (!model.isPresent()) {
            throw new IllegalStateException("Expected to have a createAccount datamodel");
        }
        return model.get();
    }

    /**
     * An absent result changes nothing; a present one goes through the same checks as the overload
     * below.
     */
    private void setUserState(Optional<UserState> silentLoginResult) {
        if (silentLoginResult.isPresent()) {
            setUserState(silentLoginResult.get());
        }
    }

    private void setUserState(UserState userState) {
        // Writes only when the value differs and the instance is still running; e.g. stored
        // SOFTLINK with new SOFTLINK writes and logs nothing, while SOFTLINK to ASSOCIATED is
        // logged and stored.
        if (mData.getUserState() != userState) {
            // only set state if we are still running
            if (mIsRunning) {
                Logger.v("UserState [ %s ] -> [ %s ]", mData.getUserState().name(),
                        userState.name());
                mData.setUserState(userState);
            }
        }
    }

    /**
     * Marks the beginning of the stop procedure.
     */
    public void stop() {
        // Only the first stop after a start does anything.
        if (mIsRunning) {
            // Cleared before the dependencies are released, so setUserState stops writing before
            // mData goes away.
            mIsRunning = false;

            Logger.v("Stopping");
            stopDependencies();
            Logger.v("Stopped");

            // The queue passed at construction is shut down last, after the dependencies have been
            // released.
            mQueue.shutdown();
        }
    }

    private void stopDependencies() {
        mDataModels.stop();
        mData = null;
        mSilentLogin = null;
    }

    public BackEndSession getBackEndSession() {
        return mBackEndSession;
    }

    /**
     * Callback contract for the result of silentLoginWithAssociation, registered through
     * setSilentLogin.
     */
    public interface ISilentLoginResponse {

        public void onSilentLoginResponse(Optional<UserState> silentLoginResponse);
    }

    @Override
    public void checkUserDeviceAssociated() {

        IsUserDeviceAssociatedTaskResult isAssociated =
                IsUserDeviceAssociatedTask.execute(mContext, mBackEndSession);
        // ASSOCIATED and GONE map one to one; every other task result falls back to SOFTLINK.
        if (isAssociated == IsUserDeviceAssociatedTaskResult.ASSOCIATED) {
            setUserState(UserState.ASSOCIATED);
        } else if (isAssociated == IsUserDeviceAssociatedTaskResult.GONE) {
            setUserState(UserState.GONE);
        } else {
            setUserState(UserState.SOFTLINK);
        }
    }

}
