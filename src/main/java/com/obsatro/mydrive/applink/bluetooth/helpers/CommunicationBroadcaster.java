/*
 * Fans out connection events from one device to any number of subscribers and mirrors them as
 * state changes on a StateListener. connectionOpened records the address and reports connecting.
 * The first data written or received after that reports connected. connectionClosed reports
 * disconnected and forgets the address. Subscribers live in a concurrent set, and each event is
 * delivered over an array snapshot, so subscribing or unsubscribing during delivery does not
 * disturb the loop in progress.
 */
package com.obsatro.mydrive.applink.bluetooth.helpers;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.obsatro.mydrive.applink.AppLink.StateListener;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice.CommunicationSubscription;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDeviceException;
import com.obsatro.mydrive.util.logging.Logger;

import java.util.Arrays;
import java.util.Collection;

public class CommunicationBroadcaster implements CommunicationSubscription {

    private final StateListener mListener;
    private final Collection<CommunicationSubscription> mSubscribers = Sets.newConcurrentHashSet();
    private String mAddress;
    /**
     * Makes onConnected fire once per connection, on the first dataWritten or dataReceived;
     * connectionOpened and connectionClosed reset it.
     */
    private boolean reportedWorking = false;

    public CommunicationBroadcaster(StateListener listener) {
        mListener = listener;
    }

    /**
     * Listener that ignores every state change, for broadcasters that only relay events to
     * subscribers.
     */
    public CommunicationBroadcaster() {
        this(new StateListener() {
            @Override
            public void onError(final Throwable t) {}

            @Override
            public void onDisconnected(final String address) {}

            @Override
            public void onConnecting(final String address) {}

            @Override
            public void onConnected(final String address) {}
        });
    }

    /**
     * Null is rejected with IllegalArgumentException; adding the same subscriber twice keeps one
     * entry because the collection is a set.
     */
    public void subscribe(CommunicationSubscription sub) {
        Preconditions.checkArgument(sub != null, "Subscriber may not be null");
        Logger.d("Adding subscriber " + sub);
        mSubscribers.add(sub);
    }

    public void unsubscribe(CommunicationSubscription sub) {
        Preconditions.checkArgument(sub != null, "Subscriber may not be null");
        Logger.d("Removing subscriber " + sub);
        mSubscribers.remove(sub);
    }

    @Override
    public void connectionOpened(String deviceName) {
        reportedWorking = false;
        mAddress = deviceName;
        mListener.onConnecting(deviceName);
        for (CommunicationSubscription sub : copySubscriptionCollection()) {
            sub.connectionOpened(deviceName);
        }
    }

    private CommunicationSubscription[] copySubscriptionCollection() {
        return mSubscribers.toArray(new CommunicationSubscription[0]);
    }

    @Override
    public void connectionClosed() {
        reportedWorking = false;
        // mAddress is cleared only after listeners and subscribers have run, so onDisconnected
        // gets the address from the last connectionOpened, or null if there was none.
        mListener.onDisconnected(mAddress);
        for (CommunicationSubscription sub : copySubscriptionCollection()) {
            sub.connectionClosed();
        }
        mAddress = null;
    }

    @Override
    public void dataWritten(int numberOfBytes) {
        if (!reportedWorking) {
            reportedWorking = true;
            mListener.onConnected(mAddress);
        }
        for (CommunicationSubscription sub : copySubscriptionCollection()) {
            sub.dataWritten(numberOfBytes);
        }
    }

    @Override
    public void dataReceived(byte[] data) {
        if (!reportedWorking) {
            reportedWorking = true;
            mListener.onConnected(mAddress);
        }
        Logger.d("DataReceived, forwarding to subscribers: " +
                Arrays.toString(mSubscribers.toArray()));
        for (CommunicationSubscription sub : copySubscriptionCollection()) {
            sub.dataReceived(data);
        }
    }

    /**
     * Drops every subscriber; the StateListener is kept and still receives later events.
     */
    public void unsubscribeAll() {
        mSubscribers.clear();
    }

    @Override
    public void communicationDeviceNoLongerWorking(CommunicationDeviceException e) {
        // Leaves reportedWorking and the address untouched; only connectionClosed resets them.
        mListener.onError(e);
        for (CommunicationSubscription sub : copySubscriptionCollection()) {
            sub.communicationDeviceNoLongerWorking(e);
        }
    }
}
