/*
 * Combines Bluetooth enabled, Bluetooth connected and hello-procedure events from the bus into one
 * PndConnectionState. The handlers live in an inner object that is registered in onPrepare and
 * unregistered in onShutdown. The prepared callback is stored before registering, so it is set by
 * the time any handler can run. Each handler changes its fields under mStateMutex, ignores
 * repeated values, and calls updateModelState. That method recomputes the state, signals prepared
 * on the first computation, and posts the result.
 */
package com.obsatro.mydrive.commons.models;

import com.google.common.base.Optional;
import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.commons.events.BluetoothConnectedState;
import com.obsatro.mydrive.commons.events.BluetoothEnabledState;
import com.obsatro.mydrive.commons.events.HelloProcedureCompleted;
import com.obsatro.mydrive.commons.events.PndConnectionState;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.logging.Log;

/**
 * This model listens to several other models to find out when a personal navigation device is connected.
 * It combines the bluetooth enabled and connected states with the result of the hello procedure.
 *
 * Note that this model is considered prepared as soon as its first state has been calculated.
 */
@Log( tag = "PndConnectionModel")
public class PndConnectionModel extends DataModel<PndConnectionState> {

    /**
     * Invoked only once, by activateModelIfRequired, when the first state has been computed.
     */
    private DataListener.PreparedCallback mDataModelCallback;
    private final RequiredModelSubscriptions mSubscriptions = new RequiredModelSubscriptions();
    /**
     * The link starts as not connected and the enabled flag absent. The first state is computed,
     * and the model marked prepared, once the enabled value is known.
     */
    private Optional<Boolean> mIsBtConnected = Optional.of( false );
    private Optional<Boolean> mIsBtEnabled = Optional.absent();
    /**
     * The name and MUID are set together from one hello event and cleared together.
     */
    private Optional<String> mConnectedPndName = Optional.absent();
    private Optional<String> mConnectedPndMuid = Optional.absent();
    private boolean mHelloProcedureCompleted = false;
    private boolean mInitialized = false;

    /**
     * Guards every mutable field below. Each handler holds it across compare, update, recompute
     * and post, so concurrent events cannot interleave partial updates.
     */
    private final Object mStateMutex = new Object();

    @Override
    protected void onPrepare( DataListener.PreparedCallback dataModelCallback ) {
        mDataModelCallback = dataModelCallback;
        getEventBus().register( mSubscriptions );
    }

    @Override
    protected void onShutdown() {
        getEventBus().unregister( mSubscriptions );
    }

    private void updateModelState() {
        if( allRequiredDataIsAvailable() ){
            // The state is stored before the prepared callback fires and before the post, so both
            // observe the new value.
            setState( calculateNewState() );
            activateModelIfRequired();
            postCurrentState( getEventBus() );
        }
    }

    private void activateModelIfRequired() {
        if( !mInitialized ){
            mDataModelCallback.prepared();
            mInitialized = true;
        }
    }

    private boolean allRequiredDataIsAvailable(){
        return mIsBtEnabled.isPresent()
                && mIsBtConnected.isPresent()
                ;
    }

    private PndConnectionState calculateNewState(){

        // Disabled takes precedence: enabled=false gives BT_DISABLED whatever the connected, hello
        // and name fields hold.
        if( !mIsBtEnabled.get() ){
            return new PndConnectionState( PndConnectionState.ConnectionState.BT_DISABLED );
        }

        // All three conditions are required. For example, connected=true with hello completed but
        // no device name still yields BT_ENABLED_NOTCONNECTED.
        if( mIsBtConnected.get() && mHelloProcedureCompleted && mConnectedPndName.isPresent() ){
            return new PndConnectionState( PndConnectionState.ConnectionState.BT_ENABLED_CONNECTED
                    , mConnectedPndName.get()
                    , mConnectedPndMuid.get()
                    );
        }
        return new PndConnectionState( PndConnectionState.ConnectionState.BT_ENABLED_NOTCONNECTED );
    }

    @StickyEventBus.ProvideCurrentStateEvent
    public PndConnectionState getState(){
        return super.getCurrentState();
    }

    @Override
    protected void postCurrentState( StickyEventBus eventBus ) {
        eventBus.post( getState() );
    }

    private class RequiredModelSubscriptions {
        @Subscribe
        public void onBluetoothConnectedChanged( BluetoothConnectedState bluetoothConnectedState ){
            Boolean newBtConnectedState = bluetoothConnectedState.isConnected();

            synchronized( mStateMutex ) {
                if (!mIsBtConnected.isPresent() || mIsBtConnected.get() != newBtConnectedState) {
                    mIsBtConnected = Optional.of(newBtConnectedState);
                    // A dropped link resets the hello flag, so after reconnecting, CONNECTED is
                    // reported only once a new completed hello event arrives.
                    if( !newBtConnectedState ){
                        mHelloProcedureCompleted = false;
                    }
                    updateModelState();
                }
            }
        }

        @Subscribe
        public void onBluetoothEnabledChanged( BluetoothEnabledState bluetoothEnabledState ){
            Boolean newBtEnabled = bluetoothEnabledState.isEnabled();
            synchronized( mStateMutex ) {
                if (!mIsBtEnabled.isPresent() || mIsBtEnabled.get() != newBtEnabled) {
                    mIsBtEnabled = Optional.of( newBtEnabled );
                    // Turning Bluetooth off also marks the link as not connected. After
                    // re-enabling, the model starts from not connected until a connected event
                    // says otherwise.
                    if( !mIsBtEnabled.get() ){
                        mIsBtConnected = Optional.of( false );
                    }
                    updateModelState();
                }
            }
        }

        @Subscribe
        public void onHelloProcedureCompleted( HelloProcedureCompleted helloProcedureCompleted ){
            synchronized( mStateMutex ) {
                // While no name is stored, every hello event is applied even if its completed flag
                // matches the current one. For example, a repeated not-completed event still
                // recomputes and posts.
                if (!mConnectedPndName.isPresent() || helloProcedureCompleted.isCompleted() != mHelloProcedureCompleted ) {
                    mHelloProcedureCompleted = helloProcedureCompleted.isCompleted();
                    if( helloProcedureCompleted.isCompleted() ) {
                        mConnectedPndName = helloProcedureCompleted.getConnectedDeviceName();
                        mConnectedPndMuid = helloProcedureCompleted.getConnectedDeviceMuid();
                    } else {
                        mConnectedPndName = Optional.absent();
                        mConnectedPndMuid = Optional.absent();
                    }
                    updateModelState();
                }
            }
        }

    }

}
