package com.obsatro.mydrive.commons.models;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.commons.events.PndInfo;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

/**
 * A very simple model that listens to extremely basic Bluetooth actions.
 * It is considered connected once PND info with a MUID has been received, and disconnected
 * when bluetooth is turned off or the link to that PND drops.
 */
public class SimplePndConnectionModel extends BroadcastReceiverModel<Boolean> {

    /**
     * Placed on the event bus so that clients can see when the PND connection changes
     */
    public static class PndConnectionEvent {
        /**
         * Public and mutable. Subscribers read the value directly.
         */
        public boolean connected;

        public PndConnectionEvent( boolean connected ) {
            this.connected = connected;
        }
    }

    private PndInfo mPndInfo;
    private final RequiredModelSubscriptions mSubscriptions = new RequiredModelSubscriptions();

    public SimplePndConnectionModel( Context context ) {
        super( context );
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );
        intentFilter.addAction( BluetoothDevice.ACTION_ACL_DISCONNECTED );
        return intentFilter;
    }

    @Override
    protected Boolean getInitialState() {
        return false;
    }

    @Override
    protected void onPrepare( DataListener.PreparedCallback dataModelCallback ) {
        // Base preparation runs first; shutdown undoes the steps in reverse order.
        super.onPrepare( dataModelCallback );
        getEventBus().register( mSubscriptions );
    }

    @Override
    protected void onShutdown() {
        getEventBus().unregister( mSubscriptions );
        super.onShutdown();
    }

    @Override
    protected void onReceive( Context context, Intent intent ) {
        // Only a disconnect, or the adapter turning off, clears the connection. Connecting happens
        // solely through received PND info.
        if( BluetoothDevice.ACTION_ACL_DISCONNECTED.equals( intent.getAction() ) ) {
            BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
            // Disconnects are ignored until PND info with a MAC address has been stored.
            if( (mPndInfo != null) && (mPndInfo.getMacAddress() != null) ) {
                // Uses contains, not equals, so any device address that contains the stored MAC
                // counts as a match.
                if( device.getAddress().contains( mPndInfo.getMacAddress() ) ) {
                    // Clears the stored info, so later disconnects cannot match until new info
                    // arrives.
                    mPndInfo = null;
                    setState( false );
                }
            }
        } else if( BluetoothAdapter.ACTION_STATE_CHANGED.equals( intent.getAction() ) ) {
            int newBtState = intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF );
            if( newBtState == BluetoothAdapter.STATE_OFF ) {
                setState( false );
            }
        }
    }

    @Override
    protected void setState( Boolean newState ) {
        Boolean oldState = getCurrentState();
        super.setState( newState );
        // Posts only on a change. When no previous state exists, nothing is posted.
        if( (oldState != null) && (oldState != newState) ) {
            postCurrentState( getEventBus() );
        }
    }

    @Override
    protected void postCurrentState( StickyEventBus eventBus ) {
        // Posts a PndConnectionEvent rather than the bare Boolean, so subscribers listen for that
        // type.
        eventBus.post( new PndConnectionEvent( getCurrentState().booleanValue() ) );
    }

    private class RequiredModelSubscriptions {
        @Subscribe
        public void onPndInfoReceived( PndInfo pndInfo ) {
            // Stored even without a MUID, so its MAC can still match a later disconnect.
            mPndInfo = pndInfo;

            // Only PND info that carries a MUID counts as a connected PND
            if( pndInfo.getMuid() != null ) {
                setState( true );
            }
        }
    }
}
