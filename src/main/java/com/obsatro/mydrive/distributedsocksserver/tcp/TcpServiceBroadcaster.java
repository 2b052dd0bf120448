/*
 * Fans running and stopped events out to a list of subscribed service listeners. It iterates over
 * an array copy, so a listener may subscribe or unsubscribe during a callback.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpService.TcpServiceListener;

import java.util.List;

public class TcpServiceBroadcaster implements TcpServiceListener {
    private final List<TcpServiceListener> mSubscribers = Lists.newLinkedList();

    /**
     * Rejects null. Adding the same listener twice makes it receive each event twice, and
     * unsubscribe removes only one occurrence.
     */
    public void subscribe(TcpServiceListener listener) {
        Preconditions.checkArgument(listener!=null);
        mSubscribers.add(listener);
    }

    public void unsubscribe(TcpServiceListener listener) {
        Preconditions.checkArgument(listener!=null);
        mSubscribers.remove(listener);
    }

    @Override
    public void running() {
        final TcpServiceListener[] listeners = copyListeners();

        for (TcpServiceListener listener : listeners) {
            listener.running();
        }
    }

    @Override
    public void stopped() {
        final TcpServiceListener[] listeners = copyListeners();

        for (TcpServiceListener listener : listeners) {
            listener.stopped();
        }
    }

    public void unsubscribeAll() {
        mSubscribers.clear();
    }

    /**
     * toArray with an empty array allocates a snapshot sized to the current list.
     */
    private TcpServiceListener[] copyListeners() {
        return mSubscribers.toArray(new TcpServiceListener[0]);
    }
}
