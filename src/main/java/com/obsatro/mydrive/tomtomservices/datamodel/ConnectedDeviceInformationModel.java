package com.obsatro.mydrive.tomtomservices.datamodel;

import android.content.Context;

import com.obsatro.mydrive.commons.events.TomTomDeviceInformationState;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.commons.models.DataModel;
import com.obsatro.mydrive.pndconnection.util.PNDSoftwareVersionHandler;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePersistentData;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePesistentDataGetter;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

/**
 * Data model for information about the connected TomTom device.
 */
public class ConnectedDeviceInformationModel extends DataModel<TomTomDeviceInformationState> implements
        InAppPurchasePersistentData.DataChangedListener {

	/**
	 * The application context. Used to initialize {@link InAppPurchasePersistentData} once the
	 * model is prepared.
	 */
	private final Context mContext;

	/**
	 * Reader for the persisted data; null until onPrepare runs.
	 */
	private InAppPurchasePersistentData mData;

	/**
	 * Constructor
	 * 
	 * @param applicationContext
	 *            See {@link #mContext}
	 */
	public ConnectedDeviceInformationModel(Context applicationContext) {
		mContext = applicationContext;
	}

	/**
	 * Overridden from {@link DataListener}
	 */
	@Override
	protected void onPrepare(DataListener.PreparedCallback preparedCallback) {
		// The reader is obtained here rather than in the constructor, so onShutdown and
		// dataChanged rely on onPrepare having run first.
		mData = InAppPurchasePesistentDataGetter.getReader(mContext);
		mData.subscribeForDataChanges(this);

		// The state is set before prepared() is called, so the model never reports ready without a
		// state.
		TomTomDeviceInformationState state = createNewStateInstance();
		setState(state);
		preparedCallback.prepared();
		// Parsing happens after the model has reported itself prepared. A later dataChanged does
		// not parse the software version again.
		PNDSoftwareVersionHandler.getInstance().parseSoftwareVersion(mData.getSoftwareVersion());
	}

	/**
	 * Reads the persisted data from {@link #mData} and constructs a state object from it. The
	 * created state is not posted to the EventBus and compared with the current state, so this is
	 * not automatically set as new state of the DataModel.
	 * 
	 * @return A new state
	 */
	private TomTomDeviceInformationState createNewStateInstance() {
		// Only device type and Muid go into the state.
		TomTomDeviceInformationState state = new TomTomDeviceInformationState(
		        mData.getDeviceType(), mData.getMuid());
		return state;
	}

	/**
	 * Overridden from {@link DataModel}. Undo onPrepare by unsubscribing from data changes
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
		TomTomDeviceInformationState newState = createNewStateInstance();
		// Nothing is posted when the rebuilt state equals the current one.
		setStateAndPostIfChanged(newState);
	}

	/**
	 * Provide access to state through put event method
	 * 
	 * @return tomtom device information state if it's ready for this purpose
	 */
	@StickyEventBus.ProvideCurrentStateEvent
	public TomTomDeviceInformationState getState() {
		return super.getCurrentState();
	}

	@Override
	protected void postCurrentState(StickyEventBus eventBus) {
		eventBus.post(getState());
	}
}
