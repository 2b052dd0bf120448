/*
 * Mirrors the persisted UserState as model state. Preparation reads the state from the store and
 * subscribes to it, each store change callback reads it again, and shutdown unsubscribes. Unlike
 * the email model, dataChanged() here checks neither isPrepared() nor whether the value changed
 * before it hands the value on.
 */
package com.obsatro.mydrive.tomtomservices.datamodel;

import android.content.Context;

import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.commons.models.DataModel;
import com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation.UserState;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePersistentData;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePesistentDataGetter;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

public class UserStateModel extends DataModel<UserState> implements InAppPurchasePersistentData.DataChangedListener {

    private final InAppPurchasePersistentData data;

    public UserStateModel(Context context) {
        data = InAppPurchasePesistentDataGetter.getReader(context);
    }

    @Override
    protected void onPrepare(DataListener.PreparedCallback callback) {
        setState(data.getUserState());
        data.subscribeForDataChanges(this);
        callback.prepared();
    }

    @Override
    protected void onShutdown() {
        data.unsubscribeForDataChanges(this);
    }

    /**
     * The store notifies after a write of any field, so many of these calls carry an unchanged
     * user state; setStateAndPostIfChanged gets the value in every case.
     */
    @Override
    public void dataChanged() {
        setStateAndPostIfChanged(data.getUserState());
    }

    /**
     * The annotation lets the sticky bus ask for the current UserState.
     */
    @StickyEventBus.ProvideCurrentStateEvent
    public UserState getState() {
        return super.getCurrentState();
    }

    @Override
    protected void postCurrentState(StickyEventBus stickyEventBus) {
        stickyEventBus.post(getState());
    }
}
