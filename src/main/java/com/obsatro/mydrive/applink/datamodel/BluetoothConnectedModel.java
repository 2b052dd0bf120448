package com.obsatro.mydrive.applink.datamodel;

import com.obsatro.mydrive.bluetooth.helpers.EmptyCommunicationSubscription;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.events.BluetoothConnectedState;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.commons.models.DataModel;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

/**
 * This reports the connection status of the main bluetooth channel.
 *
 * <p>Note that this does NOT check whether or not bluetooth itself is enabled/disabled. Here we
 *    only check if we have a bluetooth channel open to the device.
 *
 * <p>The state follows
 *    {@link CommunicationDevice.CommunicationSubscription#connectionOpened()} and
 *    {@link CommunicationDevice.CommunicationSubscription#connectionClosed()}.
 */
public class BluetoothConnectedModel extends DataModel<BluetoothConnectedState> {

    private final CommunicationDevice mCommunicationDevice;

    public BluetoothConnectedModel(CommunicationDevice communicationDevice) {
        mCommunicationDevice = communicationDevice;
    }

    /**
     * Only open and close are overridden. Every other subscription callback keeps the
     * EmptyCommunicationSubscription behaviour.
     */
    private final CommunicationDevice.CommunicationSubscription mSubscription = new EmptyCommunicationSubscription() {
        @Override
        public void connectionOpened() {
            setStateAndPostIfChanged(new BluetoothConnectedState(true));
        }

        @Override
        public void connectionClosed() {
            setStateAndPostIfChanged(new BluetoothConnectedState(false));
        }
    };

    @Override
    protected void onPrepare(DataListener.PreparedCallback callback) {
        // The state always starts as disconnected, whatever the actual link. Only a later
        // connectionOpened sets it to true.
        mCommunicationDevice.subscribe(mSubscription);
        setState(new BluetoothConnectedState(false));
        callback.prepared();
    }

    @Override
    protected void onShutdown() {
        // Disconnected is posted before unsubscribing, so listeners see the channel closed when
        // the model stops. After unsubscribe, no callback can change the state again.
        setStateAndPostIfChanged(new BluetoothConnectedState(false));
        mCommunicationDevice.unsubscribe(mSubscription);
    }

    /**
     * Provides the current state to the sticky bus. postCurrentState posts the same value.
     */
    @StickyEventBus.ProvideCurrentStateEvent
    public BluetoothConnectedState getState() {
        return super.getCurrentState();
    }

    @Override protected void postCurrentState(StickyEventBus bus) {
        bus.post(getState());
    }
}
