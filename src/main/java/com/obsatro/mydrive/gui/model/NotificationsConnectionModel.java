/*
 * Turns broadcasts into a stream of ConnectionState that combines the Bluetooth adapter state with
 * the state reported by the notifications service. While the stream has a subscriber, the receiver
 * listens to local service broadcasts and to system Bluetooth broadcasts, then asks for the
 * current service state. onReceive keeps the last service state so that it can be restored when
 * Bluetooth is no longer off.
 */
package com.obsatro.mydrive.gui.model;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Registered as a local and a system receiver only while the stream has a subscriber, and unregistered on
 * dispose.
 */
public final class NotificationsConnectionModel extends BroadcastReceiver {

    public enum ConnectionState {
        BT_DISABLED,
        BT_ENABLED_NOT_CONNECTED,
        BT_ENABLED_CONNECTED
    }

    /**
     * Holds the last state from the service, re-emitted on any Bluetooth change other than off or
     * turning off; it starts as not connected.
     */
    @NonNull
    private ConnectionState mLastServiceState = ConnectionState.BT_ENABLED_NOT_CONNECTED;

    /**
     * Starts empty, so subscribers see nothing until the first broadcast, and later subscribers
     * get the latest state replayed.
     */
    private final BehaviorRelay<ConnectionState> mConnectionStateBehaviorRelay = BehaviorRelay.create();
    @NonNull
    private final Observable<ConnectionState> mConnectionStateObservable;

    private NotificationsConnectionModel(@NonNull Context context){
        mConnectionStateObservable = mConnectionStateBehaviorRelay
            .doOnSubscribe((Disposable disposable) -> {
                LocalBroadcastManager broadcastManager =
                    LocalBroadcastManager.getInstance(context);
                // Service state arrives as local broadcasts, while adapter changes are system
                // broadcasts, so the receiver is registered with both.
                IntentFilter intentFilter = new IntentFilter("com.obsatro.mydrive.notifications.action.STATE_CHANGED");
                broadcastManager.registerReceiver(this, intentFilter);
                context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

                // Sent only after both registrations so that a reply to this request reaches this
                // receiver.
                Intent intent = new Intent("com.obsatro.mydrive.notifications.action.REQUEST_STATE");
                broadcastManager.sendBroadcast(intent);
            })
            .doOnDispose(() -> {
                LocalBroadcastManager broadcastManager =
                    LocalBroadcastManager.getInstance(context);
                broadcastManager.unregisterReceiver(NotificationsConnectionModel.this);
                context.unregisterReceiver(NotificationsConnectionModel.this);
            });
    }

    @Override
    public void onReceive(Context context, @NonNull Intent intent) {

        String action = intent.getAction();

        // Any adapter state other than off or turning off, including on, turning on and a missing
        // extra that yields ERROR, re-emits the last service state.
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                // Bluetooth is off or turning off.
                mConnectionStateBehaviorRelay.accept(ConnectionState.BT_DISABLED);
            }
            else {
                mConnectionStateBehaviorRelay.accept(mLastServiceState);
            }
        }
        if (action.equals("com.obsatro.mydrive.notifications.action.STATE_CHANGED")) {
            // A missing extra reads as 0, so 0 and 1 give not connected and 2 gives connected; an
            // unknown value such as 5 is logged and the previous state is emitted again.
            switch (intent.getIntExtra("extra_state", 0)) {
                case 0:
                case 1:
                    mLastServiceState =  ConnectionState.BT_ENABLED_NOT_CONNECTED;
                    break;
                case 2:
                    mLastServiceState = ConnectionState.BT_ENABLED_CONNECTED;
                    break;
                default:
                    Logger.d("Unknown state received from Notification service");
                    break;
            }
            mConnectionStateBehaviorRelay.accept(mLastServiceState);
        }
    }

    @NonNull
    public Observable<ConnectionState> getConnectionStateObservable(){
        return mConnectionStateObservable;
    }

    @NonNull
    public static Observable<ConnectionState> getNotificationConnectionObservable(
            @NonNull Context context) {
        // Each call creates a new receiver, so each returned stream registers and unregisters its
        // own receiver.
        NotificationsConnectionModel model = new NotificationsConnectionModel(context);
        return model.getConnectionStateObservable();
    }
}
