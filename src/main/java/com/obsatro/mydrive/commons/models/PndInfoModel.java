/*
 * Holds the latest PndInfo delivered by in-process broadcasts whose action is the PndInfo class
 * name. The value is read from the "key_pndinfo" extra. A broadcast without that extra resets the
 * state to the shared empty instance, so a sender can clear the info. getState and
 * postCurrentState expose the value on the sticky bus.
 */
package com.obsatro.mydrive.commons.models;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obsatro.mydrive.commons.events.PndInfo;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

/**
 * This model provides info on a remote connected PND, received through local broadcasts.
 * If no info has been received it returns PndInfo#sEmptyPndInfo.
 */
public class PndInfoModel extends LocalBroadcastReceiverModel<PndInfo> {

    public PndInfoModel( Context context ) {
        super( context );
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // The action string is the class's own name, so sender and receiver agree on it without a
        // separate constant.
        intentFilter.addAction( PndInfo.class.getName() );
        return intentFilter;
    }

    @Override
    protected PndInfo getInitialState() {
        return PndInfo.sEmptyPndInfo;
    }

    @Override
    protected void onReceive( Context context, Intent intent ) {
         // A null intent is ignored and the previous state is kept.
         if (intent != null){
            PndInfo pndInfo = intent.<PndInfo>getParcelableExtra( "key_pndinfo" );
            if( pndInfo != null ){
                setStateAndPostIfChanged( pndInfo );
            } else {
                // A missing or null extra is treated as a reset to the empty info, not as a no-op.
                setStateAndPostIfChanged( PndInfo.sEmptyPndInfo );
            }
        }
    }

    @StickyEventBus.ProvideCurrentStateEvent
    public PndInfo getState(){
        return super.getCurrentState();
    }

    @Override
    protected void postCurrentState( StickyEventBus eventBus ) {
        eventBus.post( getState() );
    }
}
