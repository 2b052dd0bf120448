/*
 * Implements every CommunicationSubscription callback as a no-op, so an anonymous subclass
 * overrides only the events it needs, as BluetoothPeer does for received data and connection
 * closed.
 */
package com.obsatro.mydrive.applink.bluetooth.helpers;

import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDeviceException;

public abstract class EmptyCommunicationSubscription implements CommunicationDevice.CommunicationSubscription {
    @Override
    public void connectionOpened(String deviceName) {}

    @Override
    public void connectionClosed() {}

    @Override
    public void dataWritten(int numberOfBytesWritten) {}

    @Override
    public void dataReceived(byte[] data) {}

    @Override
    public void communicationDeviceNoLongerWorking(CommunicationDeviceException e) {}
}
