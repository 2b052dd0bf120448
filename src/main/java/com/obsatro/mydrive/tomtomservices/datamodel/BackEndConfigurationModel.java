package com.obsatro.mydrive.tomtomservices.datamodel;

import android.content.Context;

import com.obsatro.mydrive.commons.events.BackEndConfigurationState;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.commons.models.DataModel;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePersistentData;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePesistentDataGetter;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

/**
 * Data model for back end URLs configuration.
 */
public class BackEndConfigurationModel extends DataModel<BackEndConfigurationState> implements
        InAppPurchasePersistentData.DataChangedListener {

	/**
	 * The application context. Used to initialize {@link InAppPurchasePersistentData} once the
	 * model is prepared.
	 */
	private final Context mContext;

	/**
	 * Class to read the persistent data for id's managed by this DataModel
	 */
	private InAppPurchasePersistentData mData;

	/**
	 * Constructor
	 *
	 * @param applicationContext
	 * 		See {@link #mContext}
	 */
	public BackEndConfigurationModel(Context applicationContext) {
		mContext = applicationContext;
	}

	/**
	 * Overridden from
	 * {@link com.obsatro.mydrive.commons.models.DataListener#onPrepare(PreparedCallback)}
	 */
	@Override
	protected void onPrepare(DataListener.PreparedCallback preparedCallback) {
		// The reader is obtained here rather than in the constructor, so onShutdown and
		// dataChanged rely on onPrepare having run first.
		mData = InAppPurchasePesistentDataGetter.getReader(mContext);
		// Subscribing before the first read means a change that lands after the read still reaches
		// dataChanged.
		mData.subscribeForDataChanges(this);
		BackEndConfigurationState state = getCurrentStateFromData();
		setState(state);
		// Readiness is reported only after the initial state is set, so a prepared model always
		// has a state.
		preparedCallback.prepared();
	}

	/**
	 * Reads the persisted data from {@link #mData} and constructs a state object from it
	 */
	private BackEndConfigurationState getCurrentStateFromData() {
		// Absent persisted values become null fields in the state.
		return new BackEndConfigurationState((String) mData.getCsl().orNull(),
		        (String) mData.getHome2Host().orNull(), (String) mData.getShopHost().orNull());
	}

	/**
	 * Overridden from DataModel. Undo onPrepare by unsubscribing from data changes
	 */
	@Override
	protected void onShutdown() {
		mData.unsubscribeForDataChanges(this);
	}

	/**
	 * Overridden from
	 * {@link com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePersistentData.DataChangedListener#dataChanged()}
	 */
	@Override
	public void dataChanged() {
		BackEndConfigurationState newState = getCurrentStateFromData();
		// Nothing is posted when the rebuilt state equals the current one.
		setStateAndPostIfChanged(newState);
	}

	/**
	 * Provide access to state through put event method
	 *
	 * @return back end configuration state if it's ready for this purpose
	 */
	@StickyEventBus.ProvideCurrentStateEvent
	public BackEndConfigurationState getState() {
		return super.getCurrentState();
	}

	@Override
	protected void postCurrentState(StickyEventBus eventBus) {
		eventBus.post(getState());
	}
}
