/*
 * Handles the positive choice of the location-services prompt: it clears the
 * FIRST_LOCATION_ARRIVED shared-preference flag and then asks the view to open location settings.
 * The pause, resume and destroy callbacks have empty bodies.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

import android.content.Context;

import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.mvp.MyDrivePresenter;

public class LocationServicesFragmentPresenter implements MyDrivePresenter,
		LocationServicesFragmentContract.UserActions {

	private final LocationServicesFragmentContract.ViewActions mViewActions;

	private final MyDriveServices mMyDriveServices;

	/**
	 * Builds its own MyDriveServices from the context to reach shared preferences.
	 */
	public LocationServicesFragmentPresenter(final Context context, final LocationServicesFragmentContract.ViewActions viewActions) {
		mMyDriveServices = new MyDriveServices(context);
		mViewActions = viewActions;
	}

	@Override
	public void onClickPositive() {
		// commit writes synchronously, so the flag is already false before the settings screen is
		// requested.
		mMyDriveServices.getSharedPreferences()
							.edit().putBoolean("FIRST_LOCATION_ARRIVED", false).commit();
		mViewActions.showLocationSettings();
	}


	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void destroy() {

	}
}
