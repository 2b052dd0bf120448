/*
 * Tracks the subscription fetching procedure as a SubscriptionsProcedureState shared through a
 * StickyEventBus. onPrepare starts at IDLE and reports the model prepared; each public setter
 * hands its state to changeStateTo, which posts it and then posts IDLE again.
 */
package com.obsatro.mydrive.tomtomservices.datamodel;

import com.obsatro.mydrive.commons.events.SubscriptionsProcedureState;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.commons.models.DataModel;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

public class SubscriptionsProcedureModel extends DataModel<SubscriptionsProcedureState> {

	@Override
	protected void postCurrentState(StickyEventBus eventBus) {
		// Posts whatever state is current, which is IDLE after any completed change.
		eventBus.post(getState());
	}

	@Override
	protected void onPrepare(DataListener.PreparedCallback preparedCallback) {
		setState(SubscriptionsProcedureState.IDLE);
		preparedCallback.prepared();
	}

	@StickyEventBus.ProvideCurrentStateEvent
	public SubscriptionsProcedureState getState() {
		return super.getCurrentState();
	}

	@Override
	protected void onShutdown() {
		// No cleanup needed.
	}


	private void changeStateTo(SubscriptionsProcedureState state) {
		// Calls before preparation, or with the state already current, are dropped.
		if (!isPrepared() || getState() == state) {
			return;
		}

		setStateAndPostIfChanged(state);

		// Reset the state to IDLE because IDLE means that a subscription fetching is not in progress, but only if the provided state is not IDLE.
		if (state != SubscriptionsProcedureState.IDLE) {
			// Unlike LoginProcedureModel, no state is exempt here, so RETRIEVING is also followed
			// straight away by IDLE and a later getState() reads IDLE.
			setStateAndPostIfChanged(SubscriptionsProcedureState.IDLE);
		}
	}


	public void setSubscriptionsRetrieved() {
		changeStateTo(SubscriptionsProcedureState.RETRIEVED);
	}

	public void setWrongDataFromat() {
		changeStateTo(SubscriptionsProcedureState.WRONG_DATA_FORMAT);
	}


	public void setcacheError() {
		changeStateTo(SubscriptionsProcedureState.CACHE_ERROR);
	}

	public void setRetrievingSubscriptions() {
		changeStateTo(SubscriptionsProcedureState.RETRIEVING);
	}

	public void setSubscriptionsServiceUnavailable() {
		changeStateTo(SubscriptionsProcedureState.SERVICE_UNAVAILABLE);
	}

}
