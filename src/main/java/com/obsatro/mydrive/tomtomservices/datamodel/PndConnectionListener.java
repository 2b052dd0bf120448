package com.obsatro.mydrive.tomtomservices.datamodel;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.commons.events.BluetoothConnectedState;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation.ILoginAndAssociation;
import com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation.LoginAndAssociation;

public class PndConnectionListener extends DataListener {

    /**
     * Flag indicating whether the PND is connected.
     */
    private boolean isConnected;

    /**
     * Class delegated to handle logins and associations
     */
    private final ILoginAndAssociation mLoginAssociation;

    public PndConnectionListener() {
        Optional<ILoginAndAssociation> optionalInstance = LoginAndAssociation.getAsyncInstance();
        // Construction throws IllegalStateException unless LoginAndAssociation already has an
        // async instance.
        Preconditions.checkState(optionalInstance.isPresent());
        mLoginAssociation = optionalInstance.get();
    }

    @Override
    protected void onPrepare(PreparedCallback preparedCallback) {
        // No setup is needed, so readiness is reported immediately.
        preparedCallback.prepared();
    }

    /**
     * Callback function for the bluetoothConnectivityState changes. Performs a silent login when
     * the PND becomes connected.
     *
     * @param state The state received from the Event Bus.
     */
    @Subscribe
    public void bluetoothConnectivityChanged(BluetoothConnectedState state) {
        // Only transitions act. Repeated connected events trigger no extra login. The flag starts
        // false, so the first connected event logs in.
        if (isConnected() != state.isConnected()) {
            isConnected = state.isConnected();

            if (isConnected()) {
                mLoginAssociation.silentLogin();
            }
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

	@Override
	protected void onShutdown() {
		// Nothing to do here.
	}

}
