/*
 * No-op implementation of every CommunicationSubscription callback. A subclass overrides only the
 * events it cares about, and all other events are ignored. Being abstract, it is only used through
 * a subclass, such as an anonymous one.
 */
package com.obsatro.mydrive.bluetooth.helpers;

import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice.CommunicationSubscription;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDeviceException;

public abstract class EmptyCommunicationSubscription implements CommunicationSubscription {
    @Override
    public void connectionOpened() {
    }

    @Override
    public void connectionClosed() {
    }

    /**
     * Received data is discarded unless a subclass overrides this.
     */
    @Override
    public void dataReceived(byte[] data) {
    }

    @Override
    public void dataWritten(int numberOfBytes) {
    }

    @Override
    public void communicationDeviceNoLongerWorking(CommunicationDeviceException exception) {
    }
}
