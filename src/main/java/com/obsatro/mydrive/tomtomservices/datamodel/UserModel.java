/*
 * Tracks the user's login level and email address as one UserInfo state. Preparation sets the
 * level to NOT_LOGGED_IN, takes the email from the persisted store and subscribes to store
 * changes. After that, UserState events from the event bus change only the login level, and store
 * change callbacks change only the email. Shutdown removes the store subscription.
 */
package com.obsatro.mydrive.tomtomservices.datamodel;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.commons.events.UserInfo;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.commons.models.DataModel;
import com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation.UserState;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePersistentData;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePesistentDataGetter;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.logging.Logger;

public class UserModel extends DataModel<UserInfo> implements InAppPurchasePersistentData.DataChangedListener {

    /**
     * Store that supplies the email. It is obtained once in the constructor and used by
     * preparation, the change callbacks and shutdown.
     */
    private final InAppPurchasePersistentData mData;

    public UserModel(final Context context) {
        mData = InAppPurchasePesistentDataGetter.getReader(context);
    }

    @Override
    protected void onPrepare(DataListener.PreparedCallback callback) {
        Logger.d("onPrepare() called with: " + "callback = [" + callback + "]");

        Optional<String> userEmail = mData.getUserEmail();
        // The login level always starts as NOT_LOGGED_IN, whatever the store holds; only a later
        // UserState event can raise it.
        setState(new UserInfo(UserInfo.LoggedInState.NOT_LOGGED_IN, userEmail));

        // The subscription is made after the first state is set, but dataChanged() still ignores
        // callbacks until isPrepared() reports true.
        mData.subscribeForDataChanges(this);
        callback.prepared();
    }

    /**
     * Reduces the detailed UserState to a coarser level. ASSOCIATED maps to ASSOCIATED; SOFTLINK,
     * BUSINESSRULE_VIOLATION and ERROR all map to LOGGED_IN; any other value, for example INITIAL,
     * maps to NOT_LOGGED_IN.
     */
    private UserInfo.LoggedInState getLoginState(UserState userState) {
        switch (userState) {
            case ASSOCIATED:
                return UserInfo.LoggedInState.ASSOCIATED;
            case SOFTLINK:
            case BUSINESSRULE_VIOLATION:
            case ERROR:
                return UserInfo.LoggedInState.LOGGED_IN;
            default:
                return UserInfo.LoggedInState.NOT_LOGGED_IN;
        }
    }

    /**
     * The event bus calls this for each posted UserState. The method keeps the current email and
     * replaces the login level. It is synchronized with the email path so that the two
     * read-then-replace updates of the state cannot interleave.
     */
    @Subscribe
    public synchronized void newStateReceived(final UserState userState) {
        Logger.d("newStateReceived() called with: " + "userState = [" + userState + "]");

        UserInfo amigoLoginState = new UserInfo(getLoginState(userState), getState().getEmailAddress());
        setStateAndPostIfChanged(amigoLoginState);
    }

    @Override
    protected void onShutdown() {
        mData.unsubscribeForDataChanges(this);
    }

    /**
     * Keeps the current login level and swaps in the new email; a null email becomes absent.
     */
    private synchronized void setEmailAddress(final String emailAddress) {
        Logger.d("setEmailAddress() called with: " + "emailAddress = [" + emailAddress + "]");
        setStateAndPostIfChanged(new UserInfo(getState().getLoggedInState(), Optional.fromNullable(emailAddress)));
    }

    @Override
    public synchronized void dataChanged() {
        Logger.d("dataChanged() called");
        if (isPrepared()) {
            Optional<String> emailOpt = mData.getUserEmail();
            // Compares Optionals, so absent against absent counts as equal and triggers no update;
            // only a real change of email goes on to setEmailAddress.
            if (!emailOpt.equals(getState().getEmailAddress())) {
                setEmailAddress(emailOpt.orNull());
            }
        }
    }

    /**
     * The annotation lets the sticky bus ask for the latest UserInfo.
     */
    @StickyEventBus.ProvideCurrentStateEvent
    public UserInfo getState() {
        return super.getCurrentState();
    }

    @Override
    protected void postCurrentState(StickyEventBus stickyEventBus) {
        stickyEventBus.post(getState());
    }
}
