package com.obsatro.mydrive.applink.bluetooth.interfaces;

/**
 * A byte link whose lifecycle and traffic events reach subscribers through
 * CommunicationSubscription.
 */
public interface CommunicationDevice {

    void subscribe(CommunicationSubscription commSubscription);

    void unsubscribe(CommunicationSubscription commSubscription);

    void write(byte[] data);

    /**
     * Close the connection. Any active subscribers are notified through
     * {@link CommunicationSubscription#connectionClosed()}.
     * Opening this device again will notify any subscribers again through
     * {@link CommunicationSubscription#connectionOpened(String)}.
     */
    void close();

    void disconnect();

    /**
     * Open the connection.
     * Once the connection is opened successfully, all subscribers are notified through
     * {@link CommunicationSubscription#connectionOpened(String)}.
     */
    void open();

    /**
     * Device event callbacks. dataWritten carries the byte count written; BluetoothPeer passes 0
     * when a write fails.
     */
    interface CommunicationSubscription {
        void connectionOpened(String deviceName);

        void connectionClosed();

        void dataWritten(int numberOfBytesWritten);

        void dataReceived(byte[] data);

        void communicationDeviceNoLongerWorking(CommunicationDeviceException exception);
    }
}
