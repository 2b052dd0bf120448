package com.obsatro.mydrive.applink.notification;

import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.commons.events.PndConnectionState;
import com.obsatro.mydrive.commons.models.ViewModel;

/**
 * The ViewModel for the notification wrapper in {@link ApplinkNotification}.
 */
public class NotificationViewModel extends ViewModel<NotificationViewModel.Callback> {

    /**
     * Kept after unbind. isBound() in the event handler keeps it from being used while unbound.
     */
    private Callback mCallback;
    private ModelInput mModelInput;

    /**
     * Callback that is notified if the dependency is bound.
     */
    public interface Callback extends ViewModel.Callback {
        /** called when bluetooth is disabled. */
        void displayBluetoothDisabled();

        /** Called when no connection is available. */
        void displayNotConnected();

        /** Called when a connection is made running the specified PND type. */
        void displayConnected(String pndType);
    }

    @Override
    protected void onBind(Callback callback) {
        mCallback = callback;
        mModelInput = new ModelInput();
        // The callback is set before registering, so an event arriving at once finds it non-null.
        getModelEventBus().register(mModelInput);
        // Called synchronously during bind, before any bluetooth event has been handled.
        mCallback.onBound();
    }

    @Override
    protected void onUnbind() {
        // After unregistering, no new events arrive. A runnable that is already queued is stopped
        // by the isBound() check.
        getModelEventBus().unregister(mModelInput);
        mModelInput = null;
    }

    /**
     * Class to receive events to the ViewModel.
     */
    private class ModelInput {

        /**
         * Process and display new bluetooth state.
         * @param btState bluetooth state
         */
        @Subscribe
        public void handleNewBluetoothState(final PndConnectionState btState) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Bound state is checked when the runnable runs, not when the event arrives.
                    // An event that races with unbind is dropped.
                    if (isBound()) {
                        switch (btState.getState()) {
                            case BT_DISABLED:
                                mCallback.displayBluetoothDisabled();
                                break;
                            case BT_ENABLED_CONNECTED:
                                mCallback.displayConnected(btState.getConnectedPndType());
                                break;
                            // Every state except BT_DISABLED and BT_ENABLED_CONNECTED is shown as
                            // not connected.
                            default:
                                mCallback.displayNotConnected();
                                break;
                        }
                    }
                }
            });
        }
    }
}
