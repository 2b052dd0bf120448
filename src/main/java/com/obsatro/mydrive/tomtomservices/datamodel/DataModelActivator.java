package com.obsatro.mydrive.tomtomservices.datamodel;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.pndconnection.datamodel.HelloProcedureModel;
import com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation.PndConfigurationUpdater;

import java.util.List;

/**
 * Class that is able to {@link com.obsatro.mydrive.commons.models.DataListener#prepare} and
 * {@link com.obsatro.mydrive.commons.models.DataListener#shutdown} all DataModels that are required
 * on the use-case level.
 */
public class DataModelActivator {

	/**
	 * Data models that will be prepared and shutdown.
	 */
	private final List<DataListener> mModels = Lists.newArrayList();

	/**
	 * The state of this activator changes with {@link #start()}
	 * and {@link #stop()}.
	 */
	private enum DataModelActivatorState {
		CONSTRUCTED,
		STARTED,
		STOPPED
	}

	/**
	 * Private attribute for the internal state.
	 */
	private DataModelActivatorState mState = DataModelActivatorState.CONSTRUCTED;

	/**
	 * Constructor for the {@code com.obsatro.mydrive.tomtomservices.datamodel.DataModelActivator}
	 * class.
	 *
	 * @param context The context used to build this DataModelActivator.
	 */
	public DataModelActivator(Context context) {
		// Models are prepared and shut down in this list order.
		mModels.add(new ConnectedDeviceInformationModel(context));
		mModels.add(new UserModel(context));
		mModels.add(new LoginProcedureModel());
		mModels.add(new HelloProcedureModel());
		mModels.add(new PndConfigurationUpdater(context));
		mModels.add(new CreateAccountProcedureModel());
		mModels.add(new BackEndConfigurationModel(context));
		mModels.add(new UserStateModel(context));
		mModels.add(new SubscriptionsProcedureModel());
	}

	/**
	 * Starts all DataModels by calling their {@link DataListener#prepare()} methods.
	 */
	public void start() {
		// A second start while started does nothing. A start after stop prepares every model
		// again.
		if (mState != DataModelActivatorState.STARTED) {
			for (DataListener model : mModels) {
				model.prepare();
			}
			mState = DataModelActivatorState.STARTED;
		}
	}

	/**
	 * Stop all DataModels by calling their {@link DataListener#shutdown()} methods.
	 */
	public void stop() {
		// Stop acts only from STARTED, so a never-started activator shuts nothing down.
		if (mState == DataModelActivatorState.STARTED) {
			for (DataListener model : mModels) {
				model.shutdown();
			}
			mState = DataModelActivatorState.STOPPED;
		}
	}

	/**
	 * @return <code>true</code> iff at the time of calling all model are prepared.
	 */
	public boolean isRunning() {
		// True only between start() and the following stop().
		return mState == DataModelActivatorState.STARTED;
	}

	/**
	 * @param type The type of data model that should be returned.
	 * @param <T>  type of the requested data model.
	 * @return the data model of the specified class, if present.
	 */
	@SuppressWarnings("unchecked")
	public <T extends DataListener> Optional<T> getModel(Class<T> type) {
		for (DataListener model : mModels) {
			// Matching uses the exact class, so a supertype or interface never matches. With
			// duplicates, the first one added is returned.
			if (model.getClass().equals(type)) {
				return Optional.of((T) model);
			}
		}
		return Optional.absent();
	}

	/**
	 * Adds and prepares a new model.
	 *
	 * @param dataListener The model to add and prepare.
	 */
	public void add(DataListener dataListener) {
		// The model is always appended; duplicates are kept. When the activator is not started,
		// the model is prepared by the next start().
		mModels.add(dataListener);
		if (mState == DataModelActivatorState.STARTED) {
			dataListener.prepare();
		}
	}

}
