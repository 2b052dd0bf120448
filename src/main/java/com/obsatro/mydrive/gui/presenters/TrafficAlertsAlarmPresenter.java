/*
 * Creates or edits one traffic alerts alarm, made of an arrival time and a set of weekdays. The
 * constructor loads an existing alarm by the id in the intent, or keeps the origin and destination
 * favorite ids for a new one, and takes its first values from the saved bundle, then from the
 * alarm, or else 9:00 Monday to Friday. Click handlers change mHour, mMinutes and mDaysOfTheWeek
 * and redraw through updateUI. Saving first checks Google Play services: on success
 * performSaveUpdate stores the alarm, on a user-resolvable error a dialog is shown and
 * onActivityResult saves or closes afterwards.
 */
package com.obsatro.mydrive.gui.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarm;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmManager;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.navcloud.client.domain.Favorite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Presenter for traffic alerts alarm screen.
 *
 */
public class TrafficAlertsAlarmPresenter implements TrafficAlertsAlarmContract.UserActions {
    /**
     * Matched in onActivityResult to tell the Play services dialog's result apart from others.
     */
    private static final int GPS_REQUEST_CODE = 1000;
    private static final String SAVED_STATE_DAYS_OF_THE_WEEK = "SAVED_STATE_DAYS_OF_THE_WEEK";
    private static final String SAVED_STATE_HOUR = "SAVED_STATE_HOUR";
    private static final String SAVED_STATE_MINUTES = "SAVED_STATE_MINUTES";
    /**
     * mAMPM takes these two values; mHour itself always stays in 24-hour form, and the flag only
     * selects which indicator the view shows.
     */
    private static final int PM = 1;
    private static final int AM = 0;
    private final TrafficAlertsAlarmContract.ViewActions mView;
    private final Context mAppContext;
    private final TrafficAlertsAlarmManager mTrafficAlertsAlarmManager;
    private final UUID mFavoriteOrigin;
    private final UUID mFavoriteDestination;
    private final String mTitle;
    /**
     * mHour runs from 0 to 23 and mMinutes moves in steps of 5; 9:00 is the default for a new
     * alarm without saved state.
     */
    private int mHour = 9, mMinutes = 0, mAMPM;
    /**
     * Starts as an empty mutable list, replaced by the alarm's or the bundle's list when either
     * exists.
     */
    private List<Integer> mDaysOfTheWeek = new ArrayList<>();
    private final TrafficAlertsAlarm mTrafficAlertsAlarm;

    /**
     * Constructor of TrafficAlertsAlarmPresenter.
     *
     * @param context               Activity Context.
     * @param intent                traffic alerts alarm intent.
     * @param savedInstanceState    bundle with data.
     * @param trafficAlertsAlarmView traffic alerts alarm view.
     */
    public TrafficAlertsAlarmPresenter(Context context, Intent intent, Bundle savedInstanceState, TrafficAlertsAlarmContract.ViewActions trafficAlertsAlarmView) {
        mView = trafficAlertsAlarmView;
        mAppContext = context.getApplicationContext();

        MyDriveServices myDriveServices = new MyDriveServices(context);
        mTrafficAlertsAlarmManager = myDriveServices.getTrafficAlertsAlarmManager();
        mFavoriteOrigin = (UUID) intent.getSerializableExtra("TAA_ORIG");
        mFavoriteDestination = (UUID) intent.getSerializableExtra("TAA_DEST");
        // A missing id gives -1; a null result is treated as creating a new alarm on save.
        mTrafficAlertsAlarm = mTrafficAlertsAlarmManager.getTrafficAlertsAlarm(intent.getLongExtra("TAA_ID", -1));
        // The title is home-to-work when the origin extra or the existing alarm's origin is the
        // home favorite, otherwise work-to-home; for example, a new alarm whose origin extra is
        // HOME_ID gets home-to-work.
        if (!FavoriteWrapper.HOME_ID.equals(mFavoriteOrigin) && (mTrafficAlertsAlarm == null || !FavoriteWrapper.HOME_ID.equals(mTrafficAlertsAlarm.getFavoriteOrigin()))) {
            mTitle = context.getString(R.string.tt_mobile_traffic_alerts_alarm_work_to_home);
        } else {
            mTitle = context.getString(R.string.tt_mobile_traffic_alerts_alarm_home_to_work);
        }

        // Saved state takes priority over the stored alarm, so unsaved edits survive recreation of
        // the screen.
        if (savedInstanceState == null) {
            if (mTrafficAlertsAlarm != null) {
                mHour = mTrafficAlertsAlarm.getArrivalHour();
                mMinutes = mTrafficAlertsAlarm.getArrivalMinutes();
                mDaysOfTheWeek = mTrafficAlertsAlarm.getDaysOfTheWeek();
            } else {
                // A new alarm starts on the five weekdays.
                mDaysOfTheWeek.add(Calendar.MONDAY);
                mDaysOfTheWeek.add(Calendar.TUESDAY);
                mDaysOfTheWeek.add(Calendar.WEDNESDAY);
                mDaysOfTheWeek.add(Calendar.THURSDAY);
                mDaysOfTheWeek.add(Calendar.FRIDAY);
            }
        } else {
            mHour = savedInstanceState.getInt(SAVED_STATE_HOUR);
            mMinutes = savedInstanceState.getInt(SAVED_STATE_MINUTES);
            // This bundle entry is written by onSaveInstanceState.
            mDaysOfTheWeek = savedInstanceState.getIntegerArrayList(SAVED_STATE_DAYS_OF_THE_WEEK);
        }
        // The AM/PM flag is not saved; it is derived from the restored hour.
        mAMPM = getAMPMValue(mHour);
        updateUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clickBack() {
        mView.closeView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clickSave() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int googlePlayStatus = googleApiAvailability.isGooglePlayServicesAvailable(mAppContext);
        // When Play services are missing with an error the user cannot resolve, nothing happens
        // and the screen stays open.
        if (googlePlayStatus == ConnectionResult.SUCCESS) {
            performSaveUpdate();
        } else if (googleApiAvailability.isUserResolvableError(googlePlayStatus)) {
            mView.showErrorDialogFragment(googlePlayStatus, GPS_REQUEST_CODE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clickCancel() {
        mView.closeView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clickHoursUp() {
        // Wraps past midnight: 23 + 1 = 24 becomes 0, which is AM.
        mHour += 1;
        if (mHour >= 24) {
            mHour = 0;
        }
        mAMPM = getAMPMValue(mHour);
        updateUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clickHoursDown() {
        // Wraps backwards: 0 - 1 = -1 becomes 23, which is PM.
        mHour -= 1;
        if (mHour < 0) {
            mHour = 23;
        }
        mAMPM = getAMPMValue(mHour);
        updateUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clickMinutesUp() {
        // Minutes wrap without carrying into the hour: 55 + 5 = 60 becomes 0 and the hour is
        // unchanged.
        mMinutes += 5;
        if (mMinutes >= 60) {
            mMinutes = 0;
        }
        updateUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clickMinutesDown() {
        // 0 - 5 = -5 wraps to 55, again without changing the hour.
        mMinutes -= 5;
        if (mMinutes < 0) {
            mMinutes = 55;
        }
        updateUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clickDayOfTheWeek(Integer dayOfTheWeek) {
        // dayOfTheWeek is an Integer, so remove(Object) removes by value rather than by index;
        // taking away the last selected day disables saving.
        if (mDaysOfTheWeek.contains(dayOfTheWeek)) {
            mDaysOfTheWeek.remove(dayOfTheWeek);
            mView.enableDayOfTheWeek(dayOfTheWeek, false);
            if (mDaysOfTheWeek.isEmpty()) {
                mView.enableSaveButton(false);
            }
        } else {
            // Emptiness is checked before the add, so saving is re-enabled only when the first day
            // is selected again.
            if (mDaysOfTheWeek.isEmpty()) {
                mView.enableSaveButton(true);
            }
            mDaysOfTheWeek.add(dayOfTheWeek);
            mView.enableDayOfTheWeek(dayOfTheWeek, true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void toggleAmPm() {
        // Adding 12 modulo 24 switches the half of the day and keeps the clock time: 9 becomes 21,
        // and 21 becomes 33 % 24 = 9.
        mHour += 12;
        mHour %= 24;
        mAMPM = getAMPMValue(mHour);
        updateUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVED_STATE_HOUR, mHour);
        outState.putInt(SAVED_STATE_MINUTES, mMinutes);
        // Requires the list to be an ArrayList at runtime, otherwise the cast throws
        // ClassCastException.
        outState.putIntegerArrayList(SAVED_STATE_DAYS_OF_THE_WEEK, (ArrayList<Integer>) mDaysOfTheWeek);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored; after a successful resolution the alarm is saved,
        // otherwise the screen closes without saving.
        if (requestCode == GPS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                performSaveUpdate();
            } else {
                mView.closeView();
            }
        }
    }

    /**
     * Redraws every field; it only marks the listed days as enabled and never disables any, so
     * unselecting relies on the direct call in clickDayOfTheWeek.
     */
    void updateUI() {
        mView.setTitle(mTitle);
        mView.setHour(mHour);
        mView.setMinutes(mMinutes);
        if (mAMPM == AM) {
            mView.setAM();
        } else {
            mView.setPM();
        }
        for (int mDayOfTheWeek : mDaysOfTheWeek) {
            mView.enableDayOfTheWeek(mDayOfTheWeek, true);
        }
    }

    /**
     * Performs traffic alerts alarm save or update.
     */
    void performSaveUpdate() {
        // An existing alarm is updated in place; a new one needs both favorites from the cloud,
        // and if either lookup returns null nothing is saved but the view still closes.
        if (mTrafficAlertsAlarm != null) {
            updateTrafficAlertsAlarm();
        } else {
            Favorite origin = getFavorite(mFavoriteOrigin);
            Favorite destination = getFavorite(mFavoriteDestination);
            if (origin != null && destination != null) {
                saveTrafficAlertsAlarm(origin, destination);
            }
        }
        mView.closeView();
    }

    /**
     * Gets the favorite information from TTCloud.
     *
     * @param favId favorite id.
     * @return favorite information.
     */
    Favorite getFavorite(UUID favId) {
        // Looks the favorite up by id through the cloud synchronization manager of the shared
        // NavCloudHelper.
        return NavCloudHelper.getInstance(mAppContext).getCloudSynchronizationManager().getFavorite(favId);
    }

    /**
     * Saves a new traffic alerts alarm.
     *
     * @param origin      Origin favorite.
     * @param destination Destination favorite.
     */
    void saveTrafficAlertsAlarm(Favorite origin, Favorite destination) {
        // Coordinates are stored alongside the favorite ids in the new alarm.
        MADCoordinates originCoo = getCoordinates(origin);
        MADCoordinates destCoo = getCoordinates(destination);

        TrafficAlertsAlarm trafficAlertsAlarm = new TrafficAlertsAlarm();
        trafficAlertsAlarm.setFavoriteOrigin(origin.getId());
        trafficAlertsAlarm.setFavoriteDestination(destination.getId());

        trafficAlertsAlarm.setFavoriteOriginLatitude(originCoo.getLatitude());
        trafficAlertsAlarm.setFavoriteOriginLongitude(originCoo.getLongitude());

        trafficAlertsAlarm.setFavoriteDestinationLatitude(destCoo.getLatitude());
        trafficAlertsAlarm.setFavoriteDestinationLongitude(destCoo.getLongitude());

        trafficAlertsAlarm.setArrivalHour(mHour);
        trafficAlertsAlarm.setArrivalMinutes(mMinutes);
        trafficAlertsAlarm.setDaysOfTheWeek(mDaysOfTheWeek);
        // New alarms are always saved enabled.
        trafficAlertsAlarm.setEnabled(true);

        mTrafficAlertsAlarmManager.addTrafficAlertsAlarm(trafficAlertsAlarm);
    }

    /**
     * Updates an existing traffic alerts alarm.
     */
    private void updateTrafficAlertsAlarm() {
        // Editing changes only the time and days; origin, destination and their coordinates stay
        // as stored.
        mTrafficAlertsAlarm.setArrivalHour(mHour);
        mTrafficAlertsAlarm.setArrivalMinutes(mMinutes);
        mTrafficAlertsAlarm.setDaysOfTheWeek(mDaysOfTheWeek);
        mTrafficAlertsAlarmManager.updateTrafficAlertsAlarm(mTrafficAlertsAlarm);
    }

    /**
     * Retrieve the coordinates from a favorite.
     *
     * @param favorite Favorite object to calculate the coordinates.
     * @return MAD coordinates from a favorite.
     */
    MADCoordinates getCoordinates(Favorite favorite) {
        // Location values are in millionths of a degree, so 52370000 becomes 52.37.
        double latitude = favorite.getLocation().getLatitudeE6() / 1000000.0;
        double longitude = favorite.getLocation().getLongitudeE6() / 1000000.0;

        return new MADCoordinates(latitude, longitude);
    }

    private static int getAMPMValue(int hour) {
        // Hours 0 to 11 give AM and 12 to 23 give PM; for example, 12 is PM and 0 is AM.
        return (hour >= 0 && hour <= 11) ? AM : PM;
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
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // Do nothing
    }
}
