package com.obsatro.mydrive.tomtomservices.datamodel;

import com.obsatro.mydrive.commons.events.CreateAccountProcedureState;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.commons.models.DataModel;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

/**
 * Outcome states are posted once and then replaced by IDLE, so subscribers receive them as one-off
 * events. Only CREATING persists as the current state.
 */
public class CreateAccountProcedureModel extends DataModel<CreateAccountProcedureState>  {

	/**
	 * Overridden from {@link DataModel}
	 */
	@Override
	protected void onPrepare(DataListener.PreparedCallback preparedCallback) {
		// The model starts in IDLE, so the first outcome always differs from the current state and
		// is posted.
		setState(CreateAccountProcedureState.IDLE);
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
	 * Posts {@link CreateAccountProcedureState#SERVICE_UNAVAILABLE} if the current state is different.
	 * After posting the state the state will be {@link CreateAccountProcedureState#IDLE}.
	 */
	public void setCreateAccountServiceUnavailable() {
		changeStateTo(CreateAccountProcedureState.SERVICE_UNAVAILABLE);
	}

	/**
	 * Posts {@link CreateAccountProcedureState#SUCCESS} if the current state is different.
	 * After posting the state the state will be {@link CreateAccountProcedureState#IDLE}.
	 */
	public void setCreateAccountSuccesful() {
		changeStateTo(CreateAccountProcedureState.SUCCESS);
	}

	/**
	 * Posts {@link CreateAccountProcedureState#USER_EXISTS} if the current state is different.
	 * After posting the state the state will be {@link CreateAccountProcedureState#IDLE}.
	 */
	public void setUserExists() {
		changeStateTo(CreateAccountProcedureState.USER_EXISTS);
	}

	/**
	 * Posts {@link CreateAccountProcedureState#CREATED_NOT_LOGGED_IN} if the current state is different.
	 * After posting the state the state will be {@link CreateAccountProcedureState#IDLE}.
	 */
	public void loginFailed() {
		changeStateTo(CreateAccountProcedureState.CREATED_NOT_LOGGED_IN);

	}

	/**
	 * Posts {@link CreateAccountProcedureState#CREATING} if the current state is different.
	 * Unlike the other setters, this one does not set the state to {@link CreateAccountProcedureState#IDLE}.
	 */
	public void setCreatingAccount() {
		// CREATING is not reset. A second call while creating therefore posts nothing.
		changeStateTo(CreateAccountProcedureState.CREATING);
	}

	/**
	 * Posts the given state if the current state is different. After posting the state the
	 * state will be {@link CreateAccountProcedureState#IDLE}. Unless we are changing to {@link CreateAccountProcedureState#CREATING} state.
	 * @param state the state to change to
	 */
	private void changeStateTo(CreateAccountProcedureState state) {
		// Calls made before prepare are dropped. A state equal to the current one posts nothing;
		// in practice only IDLE or CREATING can repeat.
		if (!isPrepared() || getState() == state) {
			return;
		}

		setStateAndPostIfChanged(state);

		// Reset the state to IDLE because IDLE means that no account creation is in progress, but only if the provided state is not IDLE.
		if (state != CreateAccountProcedureState.CREATING && state != CreateAccountProcedureState.IDLE) {
			// Example: from CREATING, setUserExists posts USER_EXISTS and then IDLE, leaving IDLE
			// as the current state.
			setStateAndPostIfChanged(CreateAccountProcedureState.IDLE);
		}
	}

	@StickyEventBus.ProvideCurrentStateEvent
	public CreateAccountProcedureState getState() {
		return super.getCurrentState();
	}

	@Override
	protected void postCurrentState(StickyEventBus eventBus) {
		eventBus.post(getState());
	}

}
