/*
 * Tracks whether the device has a network connection. It starts from a direct check and re-checks
 * on each system connectivity-change broadcast. The broadcast only triggers a fresh
 * NetworkUtils.isNetworkConnected query with the model's context; the intent's extras are not
 * read. The result goes to setStateAndPostIfChanged.
 */
package com.obsatro.mydrive.commons.models;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obsatro.mydrive.commons.events.NetworkConnectionState;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.net.NetworkUtils;

public class NetworkConnectionModel extends BroadcastReceiverModel<NetworkConnectionState> {

    public NetworkConnectionModel( Context context ) {
        super( context );
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
        intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
        return intentFilter;

    }

    @Override
    protected void onReceive( Context context, Intent intent ) {
        boolean newConnectedState = getNewConnectedState( intent );

        // There is no filtering here. Each connectivity broadcast builds a new state object, and
        // any suppression of repeated values rests with setStateAndPostIfChanged.
        setStateAndPostIfChanged( new NetworkConnectionState( newConnectedState ) );
    }

    private boolean getNewConnectedState( Intent intent ) {
        // The answer comes from the context, not from the intent, so it reflects connectivity at
        // the moment of the query.
        return NetworkUtils.isNetworkConnected( getContext() ) ;
    }

    @Override
    protected NetworkConnectionState getInitialState() {
        return new NetworkConnectionState( NetworkUtils.isNetworkConnected(
                getContext() ) );
    }

    @StickyEventBus.ProvideCurrentStateEvent
    public NetworkConnectionState getState() {
        return super.getCurrentState();
    }

    @Override
    protected void postCurrentState( StickyEventBus eventBus ) {
        eventBus.post( getState() );
    }
}
