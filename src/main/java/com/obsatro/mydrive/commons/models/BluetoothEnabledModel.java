/*
 * Tracks whether the Bluetooth adapter is switched on. The starting value comes from a direct
 * query, and it is updated afterwards from system adapter-state broadcasts. Only settled ON and
 * OFF values produce a new state. getState answers the sticky bus's request for the current state,
 * and postCurrentState posts that same value.
 */
package com.obsatro.mydrive.commons.models;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obsatro.mydrive.applink.bluetooth.Bluetooth;
import com.obsatro.mydrive.commons.events.BluetoothEnabledState;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

public class BluetoothEnabledModel extends BroadcastReceiverModel<BluetoothEnabledState> {

    public BluetoothEnabledModel( Context context ) {
        super( context );
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );
        intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
        return intentFilter;

    }

    @Override
    protected void onReceive( Context context, Intent intent ) {
        int newEnabledState = getNewEnabledState( intent );

        // STATE_TURNING_ON and STATE_TURNING_OFF match neither branch, so the state is left as it
        // was. For example, OFF→TURNING_ON→ON yields a single true.
        if (newEnabledState == BluetoothAdapter.STATE_ON) {
            setStateAndPostIfChanged( new BluetoothEnabledState( true ) );
        } else if (newEnabledState == BluetoothAdapter.STATE_OFF) {
            setStateAndPostIfChanged( new BluetoothEnabledState( false ) );
        }
    }

    private int getNewEnabledState( Intent intent ) {
        // A broadcast without the extra defaults to STATE_OFF and is therefore reported as
        // disabled.
        return intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF );
    }

    @Override
    protected BluetoothEnabledState getInitialState() {
        // The adapter is queried directly so the model has a value before any state-change
        // broadcast arrives.
        boolean bluetoothEnabled = new Bluetooth().utils().isEnabled();
        return new BluetoothEnabledState( bluetoothEnabled );
    }

    @StickyEventBus.ProvideCurrentStateEvent
    public BluetoothEnabledState getState() {
        return super.getCurrentState();
    }

    @Override
    protected void postCurrentState( StickyEventBus eventBus ) {
        eventBus.post( getState() );
    }
}
