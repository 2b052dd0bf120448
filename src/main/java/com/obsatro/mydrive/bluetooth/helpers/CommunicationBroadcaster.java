/*
 * Fans each subscription event out to every registered subscriber, and is itself a
 * CommunicationSubscription, so it can be handed anywhere one is expected. Subscribers live in a
 * concurrent set, and each event first copies that set into an array. Subscribing or unsubscribing
 * from inside a callback therefore does not disturb the delivery in progress. An exception thrown
 * by one subscriber propagates to the caller, and the remaining subscribers in that copy are not
 * called.
 */
package com.obsatro.mydrive.bluetooth.helpers;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice.CommunicationSubscription;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDeviceException;

import java.util.Collection;

public class CommunicationBroadcaster implements CommunicationSubscription {
    /**
     * Because this is a set, a subscriber added twice is held and notified once. Iteration order
     * is unspecified, so subscribers cannot rely on the order in which they are called.
     */
    private final Collection<CommunicationSubscription> mSubscribers = Sets.newConcurrentHashSet();

    public void subscribe(CommunicationSubscription subscriber) {
        // A null subscriber is rejected with IllegalArgumentException, in unsubscribe as well.
        Preconditions.checkArgument(subscriber != null, "Subscriber may not be null");
        mSubscribers.add(subscriber);
    }

    public void unsubscribe(CommunicationSubscription subscriber) {
        Preconditions.checkArgument(subscriber != null, "Subscriber may not be null");
        mSubscribers.remove(subscriber);
    }

    @Override
    public void connectionOpened() {
        CommunicationSubscription[] subscriptions = copySubscriptionCollection();
        for (CommunicationSubscription s : subscriptions) {
            s.connectionOpened();
        }
    }

    /**
     * The snapshot is what every broadcast method iterates. Later changes to the set only affect
     * the next event.
     */
    private CommunicationSubscription[] copySubscriptionCollection() {
        return mSubscribers.toArray(new CommunicationSubscription[0]);
    }

    @Override
    public void connectionClosed() {
        CommunicationSubscription[] subscriptions = copySubscriptionCollection();
        for (CommunicationSubscription s : subscriptions) {
            s.connectionClosed();
        }
    }

    @Override
    public void dataWritten(int bytes) {
        CommunicationSubscription[] subscriptions = copySubscriptionCollection();
        for (CommunicationSubscription s : subscriptions) {
            s.dataWritten(bytes);
        }
    }

    @Override
    public void dataReceived(byte[] data) {
        CommunicationSubscription[] subscriptions = copySubscriptionCollection();
        for (CommunicationSubscription s : subscriptions) {
            // Every subscriber receives the same array instance, so changes one subscriber makes
            // to its contents are seen by those called after it.
            s.dataReceived(data);
        }
    }

    /**
     * Removes every subscriber without sending any callback, such as connectionClosed, to them.
     */
    public void unsubscribeAll() {
        mSubscribers.clear();
    }

    @Override
    public void communicationDeviceNoLongerWorking(CommunicationDeviceException e) {
        CommunicationSubscription[] subscriptions = copySubscriptionCollection();
        for (CommunicationSubscription s : subscriptions) {
            s.communicationDeviceNoLongerWorking(e);
        }
    }
}
