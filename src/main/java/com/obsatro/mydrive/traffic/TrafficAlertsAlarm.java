/*
 * Holds the settings of one traffic alert alarm: its record ID, optional origin and destination
 * UUIDs with their coordinates, the arrival hour and minute, the selected days, and an enabled
 * flag. An alarm can be copied from another alarm, or rebuilt from a Bundle that toBundle wrote,
 * since both directions use the same key constants. equals compares every field and treats the day
 * lists as sets, while hashCode uses only the ID, origin and destination.
 */
package com.obsatro.mydrive.traffic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obsatro.mydrive.commons.models.MADCoordinates;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * TrafficAlertsAlarm is a container to hold data about a Traffic Alerts Alarm (TAA).
 */
public class TrafficAlertsAlarm {

    /**
     * toBundle and the Bundle constructor both use these keys, so their values must stay distinct;
     * two equal keys would make one put overwrite another and the read-back would mix up fields.
     */
    private static final String ID = "ID";
    private static final String ORIGIN = "ORIGIN";
    private static final String DESTINATION = "DESTINATION";
    private static final String ORIGIN_LAT = "ORIGIN_LAT";
    private static final String ORIGIN_LON = "ORIGIN_LON";
    private static final String DESTINATION_LAT = "DESTINATION_LAT";
    private static final String DESTINATION_LON = "DESTINATION_LON";
    private static final String ARRIVAL_HOUR = "ARRIVAL_HOUR";
    private static final String ARRIVAL_MINUTES = "ARRIVAL_MINUTES";
    private static final String DAYS_OF_WEEK = "DAYS_OF_WEEK";
    private static final String ENABLED = "ENABLED";

    /**
     * Stays 0 when never set, which is also what the Bundle constructor reads when the ID key is
     * missing.
     */
    private long mId;
    private UUID mFavoriteOrigin;
    private UUID mFavoriteDestination;
    private double mFavoriteOriginLatitude;
    private double mFavoriteOriginLongitude;
    private double mFavoriteDestinationLatitude;
    private double mFavoriteDestinationLongitude;
    private int mArrivalHour;
    private int mArrivalMinutes;
    /**
     * Null until the setter gets a non-null list; the setter always stores an ArrayList, which the
     * cast in toBundle relies on.
     */
    private List<Integer> mDaysOfTheWeek;
    private boolean mEnabled;

    /**
     * All fields keep Java defaults: 0 for numbers, false for enabled, and null for the UUIDs and
     * the day list.
     */
    public TrafficAlertsAlarm() {
        // Do nothing.
    }

    /**
     * Creates a new {@link TrafficAlertsAlarm}.
     *
     * @param trafficAlertsAlarm the carrying object.
     */
    public TrafficAlertsAlarm(@NonNull TrafficAlertsAlarm trafficAlertsAlarm) {
        // Going through the setters means the day list is copied rather than shared, so editing
        // one alarm's days leaves the other's untouched; UUIDs are immutable and can be shared.
        setId(trafficAlertsAlarm.getId());
        setFavoriteOrigin(trafficAlertsAlarm.getFavoriteOrigin());
        setFavoriteDestination(trafficAlertsAlarm.getFavoriteDestination());
        setFavoriteOriginLatitude(trafficAlertsAlarm.getFavoriteOriginLatitude());
        setFavoriteOriginLongitude(trafficAlertsAlarm.getFavoriteOriginLongitude());
        setFavoriteDestinationLatitude(trafficAlertsAlarm.getFavoriteDestinationLatitude());
        setFavoriteDestinationLongitude(trafficAlertsAlarm.getFavoriteDestinationLongitude());
        setArrivalHour(trafficAlertsAlarm.getArrivalHour());
        setArrivalMinutes(trafficAlertsAlarm.getArrivalMinutes());
        setDaysOfTheWeek(trafficAlertsAlarm.getDaysOfTheWeek());
        setEnabled(trafficAlertsAlarm.isEnabled());
    }

    /**
     * Creates a new {@link TrafficAlertsAlarm} from a pre-filled {@link Bundle}.
     *
     * @param trafficAlertsAlarm the carrying object.
     */
    public TrafficAlertsAlarm(@NonNull Bundle trafficAlertsAlarm) {
        // Bundle getters return 0, 0.0 or false for absent keys, so a bundle missing a field
        // yields a default rather than an error.
        setId(trafficAlertsAlarm.getLong(ID));
        // A missing origin string leaves the field null, but a string that is not a valid UUID
        // makes UUID.fromString throw IllegalArgumentException.
        String favoriteOrigin = trafficAlertsAlarm.getString(ORIGIN);
        if (favoriteOrigin != null) {
            setFavoriteOrigin(UUID.fromString(favoriteOrigin));
        }
        String favoriteDestination = trafficAlertsAlarm.getString(DESTINATION);
        if (favoriteDestination != null) {
            setFavoriteDestination(UUID.fromString(favoriteDestination));
        }
        setFavoriteOriginLatitude(trafficAlertsAlarm.getDouble(ORIGIN_LAT));
        setFavoriteOriginLongitude(trafficAlertsAlarm.getDouble(ORIGIN_LON));
        setFavoriteDestinationLatitude(trafficAlertsAlarm.getDouble(DESTINATION_LAT));
        setFavoriteDestinationLongitude(trafficAlertsAlarm.getDouble(DESTINATION_LON));
        setArrivalHour(trafficAlertsAlarm.getInt(ARRIVAL_HOUR));
        setArrivalMinutes(trafficAlertsAlarm.getInt(ARRIVAL_MINUTES));
        // An absent list comes back as null, which the setter ignores, so the field stays null.
        setDaysOfTheWeek(trafficAlertsAlarm.getIntegerArrayList(DAYS_OF_WEEK));
        setEnabled(trafficAlertsAlarm.getBoolean(ENABLED));
    }

    /**
     * Returns the record ID.
     *
     * @return the record ID.
     */
    public long getId() {
        return mId;
    }

    /**
     * Update the record ID.
     * @param id the record ID.
     */
    public void setId(long id) {
        mId = id;
    }

    @Nullable
    public UUID getFavoriteOrigin() {
        return mFavoriteOrigin;
    }

    public void setFavoriteOrigin(UUID favoriteOrigin) {
        mFavoriteOrigin = favoriteOrigin;
    }

    @Nullable
    public UUID getFavoriteDestination() {
        return mFavoriteDestination;
    }

    public void setFavoriteDestination(UUID favoriteDestination) {
        mFavoriteDestination = favoriteDestination;
    }

    public double getFavoriteOriginLatitude() {
        return mFavoriteOriginLatitude;
    }

    public void setFavoriteOriginLatitude(double favoriteOriginLatitude) {
        mFavoriteOriginLatitude = favoriteOriginLatitude;
    }

    public double getFavoriteOriginLongitude() {
        return mFavoriteOriginLongitude;
    }

    public void setFavoriteOriginLongitude(double favoriteOriginLongitude) {
        mFavoriteOriginLongitude = favoriteOriginLongitude;
    }

    public double getFavoriteDestinationLatitude() {
        return mFavoriteDestinationLatitude;
    }

    public void setFavoriteDestinationLatitude(double favoriteDestinationLatitude) {
        mFavoriteDestinationLatitude = favoriteDestinationLatitude;
    }

    public double getFavoriteDestinationLongitude() {
        return mFavoriteDestinationLongitude;
    }

    public void setFavoriteDestinationLongitude(double favoriteDestinationLongitude) {
        mFavoriteDestinationLongitude = favoriteDestinationLongitude;
    }

    /**
     * Returns the origin coordinates
     *
     * @return the origin coordinates.
     */
    @NonNull
    public MADCoordinates getFavoriteOriginCoordinates() {
        // Builds a new object on each call from the current latitude and longitude fields.
        return new MADCoordinates(mFavoriteOriginLatitude, mFavoriteOriginLongitude);
    }

    /**
     * Returns the destination coordinates
     *
     * @return the destination coordinates.
     */
    @NonNull
    public MADCoordinates getFavoriteDestinationCoordinates() {
        return new MADCoordinates(mFavoriteDestinationLatitude, mFavoriteDestinationLongitude);
    }

    public int getArrivalHour() {
        return mArrivalHour;
    }

    public void setArrivalHour(int arrivalHour) {
        mArrivalHour = arrivalHour;
    }

    public int getArrivalMinutes() {
        return mArrivalMinutes;
    }

    public void setArrivalMinutes(int arrivalMinutes) {
        mArrivalMinutes = arrivalMinutes;
    }

    @Nullable
    public List<Integer> getDaysOfTheWeek() {
        return mDaysOfTheWeek;
    }

    /**
     * Null is ignored rather than stored, so once a list has been set this setter cannot clear it
     * back to null. A non-null list is copied into a new ArrayList.
     */
    public void setDaysOfTheWeek(List<Integer> daysOfTheWeek) {
        if (daysOfTheWeek != null) {
            mDaysOfTheWeek = new ArrayList<>(daysOfTheWeek);
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Marshalls the necessary fields from the {@link TrafficAlertsAlarm} object into a {@link Bundle}.
     */
    @NonNull
    public Bundle toBundle() {
        // Optional fields that are null are skipped, so the Bundle constructor sees them as absent
        // and leaves them null again.
        Bundle bundle = new Bundle();

        bundle.putLong(ID, mId);
        if (mFavoriteOrigin != null) {
            bundle.putString(ORIGIN, mFavoriteOrigin.toString());
        }
        if (mFavoriteDestination != null) {
            bundle.putString(DESTINATION, mFavoriteDestination.toString());
        }
        bundle.putDouble(ORIGIN_LAT, mFavoriteOriginLatitude);
        bundle.putDouble(ORIGIN_LON, mFavoriteOriginLongitude);
        bundle.putDouble(DESTINATION_LAT, mFavoriteDestinationLatitude);
        bundle.putDouble(DESTINATION_LON, mFavoriteDestinationLongitude);
        bundle.putInt(ARRIVAL_HOUR, mArrivalHour);
        bundle.putInt(ARRIVAL_MINUTES, mArrivalMinutes);
        if (mDaysOfTheWeek != null) {
            // This cast cannot fail because setDaysOfTheWeek only ever stores an ArrayList.
            bundle.putIntegerArrayList(DAYS_OF_WEEK, (ArrayList<Integer>) mDaysOfTheWeek);
        }
        bundle.putBoolean(ENABLED, mEnabled);

        return bundle;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false without a null check.
        if (!(other instanceof TrafficAlertsAlarm)) {
            return false;
        }

        TrafficAlertsAlarm anotherAlarm = (TrafficAlertsAlarm) other;
        if (mId != anotherAlarm.getId()) {
            return false;
        }
        // Origin is checked in both directions, so null against non-null returns false while two
        // nulls pass.
        if (mFavoriteOrigin != null && !mFavoriteOrigin.equals(anotherAlarm.getFavoriteOrigin())) {
            return false;
        }
        if (anotherAlarm.getFavoriteOrigin() != null && !anotherAlarm.getFavoriteOrigin().equals(mFavoriteOrigin)) {
            return false;
        }
        // Same two-sided check as the origin, for the destination.
        if (mFavoriteDestination != null && !mFavoriteDestination.equals(anotherAlarm.getFavoriteDestination())) {
            return false;
        }
        if (anotherAlarm.getFavoriteDestination() != null && !anotherAlarm.getFavoriteDestination().equals(mFavoriteDestination)) {
            return false;
        }
        // Double.compare treats two NaN values as equal and tells 0.0 from -0.0, unlike ==.
        if (Double.compare(mFavoriteOriginLatitude, anotherAlarm.getFavoriteOriginLatitude()) != 0) {
            return false;
        }
        if (Double.compare(mFavoriteOriginLongitude, anotherAlarm.getFavoriteOriginLongitude()) != 0) {
            return false;
        }
        if (Double.compare(mFavoriteDestinationLatitude, anotherAlarm.getFavoriteDestinationLatitude()) != 0) {
            return false;
        }
        if (Double.compare(mFavoriteDestinationLongitude, anotherAlarm.getFavoriteDestinationLongitude()) != 0) {
            return false;
        }
        if (mArrivalHour != anotherAlarm.getArrivalHour()) {
            return false;
        }
        if (mArrivalMinutes != anotherAlarm.getArrivalMinutes()) {
            return false;
        }
        List<Integer> otherDays = anotherAlarm.getDaysOfTheWeek();
        // A null list matches only another null list.
        if (mDaysOfTheWeek == null && otherDays != null || mDaysOfTheWeek != null && otherDays == null) {
            return false;
        }
        if (mDaysOfTheWeek != null) {
            // The two containment loops compare the lists as sets, ignoring order and duplicates.
            // For example, [2, 3, 3] equals [3, 2], because every element of each list appears in
            // the other.
            for (Integer day : mDaysOfTheWeek) {
                if (!otherDays.contains(day)) {
                    return false;
                }
            }
            for (Integer otherDay : otherDays) {
                if (!mDaysOfTheWeek.contains(otherDay)) {
                    return false;
                }
            }
        }
        // The enabled flag is compared last, so two alarms that differ only in whether they are
        // enabled are still unequal.
        if (mEnabled != anotherAlarm.isEnabled()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Only the ID, origin and destination feed the hash. All three are also compared in
        // equals, so equal alarms always hash the same. A null UUID concatenates as "null", so ID
        // 5 with neither origin nor destination hashes the string "5_null_null".
        return (mId + "_"  + mFavoriteOrigin + "_" + mFavoriteDestination).hashCode();
    }
}
