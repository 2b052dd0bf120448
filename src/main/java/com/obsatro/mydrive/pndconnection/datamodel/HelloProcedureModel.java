/*
 * Tracks whether the hello procedure with the device has finished, and with which device id and
 * model. The state starts as not completed when the model is prepared and becomes connected-to
 * when helloProcedureCompleted is called. It falls back to not completed when a Bluetooth
 * disconnect event arrives on the event bus. Changes are posted only when the new state differs
 * from the current one.
 */
package com.obsatro.mydrive.pndconnection.datamodel;

import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.commons.events.BluetoothConnectedState;
import com.obsatro.mydrive.commons.events.HelloProcedureCompleted;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.commons.models.DataModel;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

public class HelloProcedureModel extends DataModel<HelloProcedureCompleted> {

    @Override
    protected void onPrepare(final DataListener.PreparedCallback aCallback) {
        setState(HelloProcedureCompleted.notCompleted());
        aCallback.prepared();
    }

    public void helloProcedureCompleted(final String aPndId, final String aPndModel) {
        setStateAndPostIfChanged(HelloProcedureCompleted.connectedTo(aPndId, aPndModel));
    }

    @StickyEventBus.ProvideCurrentStateEvent
    public HelloProcedureCompleted getState() {
        return super.getCurrentState();
    }

    @Override
    protected void onShutdown() {
    }

    @Subscribe
    public void pndConnectionStateChanged(final BluetoothConnectedState aBluetoothConnectedState) {
        // Connect events are ignored; only a disconnect resets the state.
        if (!aBluetoothConnectedState.isConnected()) {
            setStateAndPostIfChanged(HelloProcedureCompleted.notCompleted());
        }
    }

    @Override
    protected void postCurrentState(final StickyEventBus apStickyEventbus) {
        apStickyEventbus.post(getState());
    }
}
