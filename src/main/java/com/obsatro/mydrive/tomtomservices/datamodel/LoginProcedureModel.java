package com.obsatro.mydrive.tomtomservices.datamodel;

import com.obsatro.mydrive.commons.events.LoginProcedureState;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.commons.models.DataModel;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

/**
 * Data model keeps information about the progress of the login procedure. This means that is will
 * tell for example the Login Fragment that an login attempt is in progress.
 */
public class LoginProcedureModel extends DataModel<LoginProcedureState>  {

	/**
	 * Overridden from {@link DataModel}
	 */
	@Override
	protected void onPrepare(DataListener.PreparedCallback preparedCallback) {
		// The model starts in IDLE, so the first outcome always differs from the current state and
		// is posted.
		setState(LoginProcedureState.IDLE);
		preparedCallback.prepared();
	}

	/**
	 * Overridden from {@link DataModel}
	 */
	@Override
	protected void onShutdown() {
		// No cleanup needed.
	}

	/**
	 * Posts {@link LoginProcedureState#LOGGING_IN} if the current state is different. Unlike the other
	 * setLogin method, this one does not set the state to {@link LoginProcedureState#IDLE}.
	 */
	public void setLoggingIn() {
		// LOGGING_IN is not reset. It stays the current state until another setter runs.
		changeStateTo(LoginProcedureState.LOGGING_IN);
	}

	/**
	 * Posts {@link LoginProcedureState#IDLE} if the current state is anything but
	 * {@link LoginProcedureState#IDLE}.
	 */
	public void setLogoutSuccessful() {
		// Example: from LOGGING_IN this posts IDLE. From IDLE it posts nothing.
		changeStateTo(LoginProcedureState.IDLE);
	}

	/**
	 * Posts {@link LoginProcedureState#SUCCESS} if the current state is different to
	 * {@link LoginProcedureState#SUCCESS}. After posting the state the state will be
	 * {@link LoginProcedureState#IDLE}.
	 */
	public void setLoginSuccessful() {
		changeStateTo(LoginProcedureState.SUCCESS);
	}

	/**
	 * Posts {@link LoginProcedureState#ERROR_USERNAME_PASSWORD} if the current state is different.
	 * After posting the state the state will be {@link LoginProcedureState#IDLE}.
	 */
	public void setLoginFailedWrongUsernamePassword() {
		changeStateTo(LoginProcedureState.ERROR_USERNAME_PASSWORD);
	}

	/**
	 * Posts {@link LoginProcedureState#SERVICE_UNAVAILABLE} if the current state is different.
	 * After posting the state the state will be {@link LoginProcedureState#IDLE}.
	 */
	public void setLoginServiceUnavailable() {
		changeStateTo(LoginProcedureState.SERVICE_UNAVAILABLE);
	}

	/**
	 * Posts the given state if the current state is different. After posting the state the
	 * state will be {@link LoginProcedureState#IDLE}. Unless we are changing to {@link LoginProcedureState#LOGGING_IN} state.
	 * @param state the state to change to
	 */
	private void changeStateTo(LoginProcedureState state) {
		// Calls made before prepare are dropped. A state equal to the current one posts nothing;
		// in practice only IDLE or LOGGING_IN can repeat.
		if (!isPrepared() || getState() == state) {
			return;
		}

		setStateAndPostIfChanged(state);

		// Reset the state to IDLE because IDLE means that no login is in progress, but only if the provided state is not IDLE.
		if (state != LoginProcedureState.IDLE && state != LoginProcedureState.LOGGING_IN) {
			// Example: from LOGGING_IN, setLoginSuccessful posts SUCCESS and then IDLE, leaving
			// IDLE as the current state.
			setStateAndPostIfChanged(LoginProcedureState.IDLE);
		}
	}

	@StickyEventBus.ProvideCurrentStateEvent
	public LoginProcedureState getState() {
		return super.getCurrentState();
	}

	@Override
	protected void postCurrentState(StickyEventBus eventBus) {
		eventBus.post(getState());
	}


}
