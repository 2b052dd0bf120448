/*
 * Variant of BroadcastReceiverModel that registers its receiver with LocalBroadcastManager instead
 * of the Context, so it receives only intents sent through that manager. onPrepare is final and
 * keeps the parent's order: register, set the initial state, then call prepared().
 */
package com.obsatro.mydrive.commons.models;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class LocalBroadcastReceiverModel<T> extends BroadcastReceiverModel<T>
{

    protected LocalBroadcastReceiverModel(Context context)
    {
        super(context);
    }

    @Override
    protected final void onPrepare(PreparedCallback callback)
    {
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mBroadcastReceiver, getIntentFilter());
        setState(getInitialState());
        callback.prepared();
    }

    @Override
    protected void onShutdown()
    {
        // Must mirror onPrepare: the parent's onShutdown would unregister from the Context, where
        // this receiver was never registered.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }
}
