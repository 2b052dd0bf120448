/*
 * Contract for a connection that can be opened, written to and closed, and that reports its
 * lifecycle and data to subscribers.
 */
package com.obsatro.mydrive.bluetooth.interfaces;

public interface CommunicationDevice {
    void open();
    void disconnect();
    void close();
    void write(byte[] data);
    void subscribe(CommunicationSubscription subscription);
    void unsubscribe(CommunicationSubscription subscription);

    /**
     * Callbacks a device sends to its subscribers. communicationDeviceNoLongerWorking carries the
     * exception that stopped the device.
     */
    interface CommunicationSubscription {
        void connectionOpened();
        void connectionClosed();
        void dataReceived(byte[] data);
        void dataWritten(int numberOfBytes);
        void communicationDeviceNoLongerWorking(CommunicationDeviceException e);
    }
}
