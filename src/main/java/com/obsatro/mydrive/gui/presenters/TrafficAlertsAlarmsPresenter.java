/*
 * Presents the list of traffic alerts alarms and decides where the user goes first. The
 * constructor redirects a first-time user to an intro screen and a user without both home and work
 * favorites to a tutorial, closing this view in both cases. Otherwise it builds loader callbacks
 * that push loaded alarms to the view, and resume starts that loader. Add and edit requests go
 * straight to the view, and enabling an alarm goes straight to the alarm manager.
 */
package com.obsatro.mydrive.gui.presenters;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obsatro.mydrive.gui.activities.TrafficAlertsAlarmIntroScreenActivity;
import com.obsatro.mydrive.gui.activities.TrafficAlertsAlarmNoHomeWorkTutorialActivity;
import com.obsatro.mydrive.gui.loaders.TrafficAlertsAlarmsLoader;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarm;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;

import java.util.List;
import java.util.UUID;

/**
 * Presenter for the traffic alerts alarms list.
 *
 */
@SuppressWarnings("PMD.SingularField")
public class TrafficAlertsAlarmsPresenter implements TrafficAlertsAlarmsContract.UserActions {

    /**
     * Read with a default of true, so a missing key counts as first use.
     */
    public static final String PREFERENCE_FIRST_TIME_TRAFFIC_ALERTS_USAGE = "FIRST_TIME_TRAFFIC_ALERTS_USAGE";

    /**
     * initLoader reuses an existing loader with this id, so each resume reconnects to it instead
     * of creating a new one.
     */
    private static final int LOADER_TRAFFIC_ALERTS_ALARMS_ID = 1;

    /*package*/final Activity mActivity;
    /*package*/final TrafficAlertsAlarmsContract.ViewActions mView;
    private final MyDriveServices mMyDriveServices;
    /**
     * Left null on both redirect branches, where the view is closed.
     */
    private final LoaderManager.LoaderCallbacks<List<TrafficAlertsAlarm>> mTrafficAlerstAlarmListLoader;

    /**
     * Constructor of TrafficAlertsAlarmsPresenter.
     *
     * @param mainView View.
     */
    public TrafficAlertsAlarmsPresenter(Activity activity, TrafficAlertsAlarmsContract.ViewActions mainView) {
        mActivity = activity;
        mView = mainView;
        mMyDriveServices = new MyDriveServices(mActivity.getApplicationContext());

        SharedPreferences sharedPreferences = mMyDriveServices.getSharedPreferences();
        boolean isFirstTime = sharedPreferences.getBoolean(PREFERENCE_FIRST_TIME_TRAFFIC_ALERTS_USAGE, true);
        if (isFirstTime) {
            // The flag is cleared before redirecting, so the intro screen is shown only once.
            sharedPreferences.edit().putBoolean(PREFERENCE_FIRST_TIME_TRAFFIC_ALERTS_USAGE, false).apply();
            mView.startNextView(TrafficAlertsAlarmIntroScreenActivity.class);
            mView.closeView(true);
            mTrafficAlerstAlarmListLoader = null;
        } else if (!isHomeAndWorkDefined(activity)) {
            mView.startNextView(TrafficAlertsAlarmNoHomeWorkTutorialActivity.class);
            mView.closeView(true);
            mTrafficAlerstAlarmListLoader = null;
        } else {
            mTrafficAlerstAlarmListLoader = new LoaderManager.LoaderCallbacks<List<TrafficAlertsAlarm>>() {
                @Override
                public Loader<List<TrafficAlertsAlarm>> onCreateLoader(int id, Bundle args) {
                    // Each new loader gets the application context, not the activity.
                    return new TrafficAlertsAlarmsLoader(mActivity.getApplicationContext());
                }

                @Override
                public void onLoadFinished(Loader<List<TrafficAlertsAlarm>> loader, List<TrafficAlertsAlarm> alarms) {
                    mView.updateList(alarms);
                }

                @Override
                public void onLoaderReset(Loader<List<TrafficAlertsAlarm>> loader) {
                    // The view receives null on reset and must handle it.
                    mView.updateList(null);
                }
            };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clickBack() {
        mView.closeView(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAlarm(UUID originFavId, UUID destinationFavId) {
        mView.openCreateAlarm(originFavId, destinationFavId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void editAlarm(TrafficAlertsAlarm alarm) {
        mView.openEditAlarm(alarm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resume() {
        // Results arrive in the callbacks' onLoadFinished and are passed to updateList.
        mActivity.getLoaderManager().initLoader(LOADER_TRAFFIC_ALERTS_ALARMS_ID, null,
                mTrafficAlerstAlarmListLoader);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enableAlarm(TrafficAlertsAlarm alarm, boolean enable) {
        // Writes the enabled state through the alarm manager; the list view is not updated here.
        mMyDriveServices.getTrafficAlertsAlarmManager().enableTrafficAlertsAlarm(alarm, enable);
    }

    /**
     * True only when the cloud synchronization manager has both a home and a work favorite.
     */
    private static boolean isHomeAndWorkDefined(Activity activity) {
        NavCloudHelper navCloudHelper = NavCloudHelper.getInstance(activity);
        CloudSynchronizationManager cloudSynchronizationManager =
                navCloudHelper.getCloudSynchronizationManager();
        return cloudSynchronizationManager.getHomeFavorite() != null && cloudSynchronizationManager.getWorkFavorite() != null;
    }
}
