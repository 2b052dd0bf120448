/*
 * DataModel base whose state is fed by a broadcast receiver registered on the Context for the
 * subclass's IntentFilter. onPrepare registers the receiver, seeds the state from getInitialState
 * and only then reports readiness; onShutdown unregisters it. Each received intent is forwarded to
 * the subclass's onReceive.
 */
package com.obsatro.mydrive.commons.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * <p>
 * A base class for any type of DataModel which uses a broadcast receiver.
 */
public abstract class BroadcastReceiverModel<T> extends DataModel<T>
{

    /**
     * One receiver instance for the model's lifetime, so the object registered in onPrepare is the
     * same one unregistered in onShutdown.
     */
    protected final MyBroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();

    protected final Context mContext;

    protected BroadcastReceiverModel(Context context)
    {
        mContext = context;
    }

    @Override
    protected void onPrepare(PreparedCallback callback)
    {
        mContext.registerReceiver(mBroadcastReceiver, getIntentFilter());
        // The state must be set before prepared(), because DataModel's prepared task throws
        // IllegalStateException while the state is still null.
        setState(getInitialState());
        callback.prepared();
    }

    @Override
    protected void onShutdown()
    {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    protected Context getContext()
    {
        return mContext;
    }

    protected abstract T getInitialState();

    protected abstract IntentFilter getIntentFilter();

    protected abstract void onReceive(Context context, Intent intent);

    private class MyBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            BroadcastReceiverModel.this.onReceive(context, intent);
        }
    }

}
