/*
 * Mutable model of a traffic alert alarm between two favorites: ids, origin and destination
 * coordinates, intended arrival time, days of the week and an enabled flag. It can be copied,
 * written to a Bundle with toBundle and rebuilt with the Bundle constructor, both using the same
 * private keys. A round trip preserves every field, with absent UUIDs and a null day list staying
 * null. equals compares all fields by value, while hashCode uses only the id and the two UUIDs.
 */
package com.obsatro.mydrive.services.traffic;

import android.os.Bundle;

import com.obsatro.mydrive.commons.models.MADCoordinates;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A traffic alert alarm between two favorite locations.
 */
public class TrafficAlertsAlarm {
    /**
     * Keys shared by toBundle and the Bundle constructor; renaming one means Bundles written under
     * the old key are read back with default values.
     */
    private static final String ID = "ID";
    private static final String ORIGIN = "ORIGIN";
    private static final String DESTINATION = "DESTINATION";
    private static final String ORIGIN_LAT = "ORIGIN_LAT";
    private static final String ORIGIN_LON = "ORIGIN_LON";
    private static final String DESTINATION_LAT = "DESTINATION_LAT";
    private static final String DESTINATION_LON = "DESTINATION_LON";
    private static final String DAYS_OF_WEEK = "DAYS_OF_WEEK";
    private static final String ARRIVAL_HOUR = "ARRIVAL_HOUR";
    private static final String ARRIVAL_MINUTES = "ARRIVAL_MINUTES";
    private static final String ENABLED = "ENABLED";

    /** The id of the alert alarm */
    private long mId;
    /** The UUID of the Favorite which is the origin of the alert */
    private UUID mFavoriteOrigin;
    /** The UUID of the Favorite which is the destination of the alert */
    private UUID mFavoriteDestination;
    /** The latitude of the origin's location */
    private double mFavoriteOriginLatitude;
    /** The longitude of the origin's location */
    private double mFavoriteOriginLongitude;
    /** The latitude of the destination's location */
    private double mFavoriteDestinationLatitude;
    /** The longitude of the destination's location */
    private double mFavoriteDestinationLongitude;
    /** The hour for the intended arrival time */
    private int mArrivalHour;
    /** The minutes to append to the hour for the intended arrival time */
    private int mArrivalMinutes;
    /** The list of the days of the week at which the alarm is set */
    private List<Integer> mDaysOfTheWeek;
    /** The flag indicating if the alarm is enabled or not */
    private boolean mEnabled;

    /**
     * Leaves every field at its Java default: id 0, null UUIDs, zero coordinates and time, null
     * day list, disabled.
     */
    public TrafficAlertsAlarm() {
    }

    /**
     * UUID references are shared, since UUID is immutable, but setDaysOfTheWeek gives the copy its
     * own day list; a null list in the source stays null.
     */
    public TrafficAlertsAlarm(TrafficAlertsAlarm alarm) {
        setId(alarm.getId());
        setFavoriteOrigin(alarm.getFavoriteOrigin());
        setFavoriteDestination(alarm.getFavoriteDestination());
        setFavoriteOriginLatitude(alarm.getFavoriteOriginLatitude());
        setFavoriteOriginLongitude(alarm.getFavoriteOriginLongitude());
        setFavoriteDestinationLatitude(alarm.getFavoriteDestinationLatitude());
        setFavoriteDestinationLongitude(alarm.getFavoriteDestinationLongitude());
        setArrivalHour(alarm.getArrivalHour());
        setArrivalMinutes(alarm.getArrivalMinutes());
        setDaysOfTheWeek(alarm.getDaysOfTheWeek());
        setEnabled(alarm.isEnabled());
    }

    /**
     * Missing keys fall back to Bundle defaults: 0 for id and time, 0.0 for coordinates, false for
     * enabled. A missing UUID string leaves the field null, but a present malformed one makes
     * UUID.fromString throw IllegalArgumentException.
     */
    public TrafficAlertsAlarm(Bundle extras) {
        setId(extras.getLong(ID));
        String favoriteOrigin = extras.getString(ORIGIN);
        if (favoriteOrigin != null) {
            setFavoriteOrigin(UUID.fromString(favoriteOrigin));
        }
        String favoriteDestination = extras.getString(DESTINATION);
        if (favoriteDestination != null) {
            setFavoriteDestination(UUID.fromString(favoriteDestination));
        }
        setFavoriteOriginLatitude(extras.getDouble(ORIGIN_LAT));
        setFavoriteOriginLongitude(extras.getDouble(ORIGIN_LON));
        setFavoriteDestinationLatitude(extras.getDouble(DESTINATION_LAT));
        setFavoriteDestinationLongitude(extras.getDouble(DESTINATION_LON));
        setArrivalHour(extras.getInt(ARRIVAL_HOUR));
        setArrivalMinutes(extras.getInt(ARRIVAL_MINUTES));
        // getIntegerArrayList returns null when the key is absent, and setDaysOfTheWeek ignores
        // null, so the list stays null.
        setDaysOfTheWeek(extras.getIntegerArrayList(DAYS_OF_WEEK));
        setEnabled(extras.getBoolean(ENABLED));
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public UUID getFavoriteOrigin() {
        return mFavoriteOrigin;
    }

    public void setFavoriteOrigin(UUID favoriteOrigin) {
        mFavoriteOrigin = favoriteOrigin;
    }

    public UUID getFavoriteDestination() {
        return mFavoriteDestination;
    }

    public void setFavoriteDestination(UUID favoriteDestination) {
        mFavoriteDestination = favoriteDestination;
    }

    public double getFavoriteOriginLatitude() {
        return mFavoriteOriginLatitude;
    }

    public void setFavoriteOriginLatitude(double latitude) {
        mFavoriteOriginLatitude = latitude;
    }

    public double getFavoriteOriginLongitude() {
        return mFavoriteOriginLongitude;
    }

    public void setFavoriteOriginLongitude(double longitude) {
        mFavoriteOriginLongitude = longitude;
    }

    public double getFavoriteDestinationLatitude() {
        return mFavoriteDestinationLatitude;
    }

    public void setFavoriteDestinationLatitude(double latitude) {
        mFavoriteDestinationLatitude = latitude;
    }

    public double getFavoriteDestinationLongitude() {
        return mFavoriteDestinationLongitude;
    }

    public void setFavoriteDestinationLongitude(double longitude) {
        mFavoriteDestinationLongitude = longitude;
    }

    public MADCoordinates getFavoriteOriginCoordinates() {
        return new MADCoordinates(mFavoriteOriginLatitude, mFavoriteOriginLongitude);
    }

    public MADCoordinates getFavoriteDestinationCoordinates() {
        return new MADCoordinates(mFavoriteDestinationLatitude, mFavoriteDestinationLongitude);
    }

    public int getArrivalHour() {
        return mArrivalHour;
    }

    public void setArrivalHour(int hour) {
        mArrivalHour = hour;
    }

    public int getArrivalMinutes() {
        return mArrivalMinutes;
    }

    public void setArrivalMinutes(int minutes) {
        mArrivalMinutes = minutes;
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it alter this alarm.
     */
    public List<Integer> getDaysOfTheWeek() {
        return mDaysOfTheWeek;
    }

    /**
     * Stores a copy, so later changes to the passed list do not reach this alarm; a null argument
     * is ignored and keeps the current list rather than clearing it.
     */
    public void setDaysOfTheWeek(List<Integer> daysOfTheWeek) {
        if (daysOfTheWeek != null) {
            // Since this is the only place the field is assigned, it always holds an ArrayList or
            // null, which the cast in toBundle depends on.
            mDaysOfTheWeek = new ArrayList<>(daysOfTheWeek);
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        mEnabled = isEnabled;
    }

    public Bundle toBundle() {
        Bundle extras = new Bundle();
        extras.putLong(ID, mId);
        if (mFavoriteOrigin != null) {
            extras.putString(ORIGIN, mFavoriteOrigin.toString());
        }
        if (mFavoriteDestination != null) {
            extras.putString(DESTINATION, mFavoriteDestination.toString());
        }
        extras.putDouble(ORIGIN_LAT, mFavoriteOriginLatitude);
        extras.putDouble(ORIGIN_LON, mFavoriteOriginLongitude);
        extras.putDouble(DESTINATION_LAT, mFavoriteDestinationLatitude);
        extras.putDouble(DESTINATION_LON, mFavoriteDestinationLongitude);
        extras.putInt(ARRIVAL_HOUR, mArrivalHour);
        extras.putInt(ARRIVAL_MINUTES, mArrivalMinutes);
        if (mDaysOfTheWeek != null) {
            // The cast succeeds because setDaysOfTheWeek only stores an ArrayList; the Bundle
            // receives this alarm's own list object, not a copy.
            extras.putIntegerArrayList(DAYS_OF_WEEK, (ArrayList<Integer>) mDaysOfTheWeek);
        }
        extras.putBoolean(ENABLED, mEnabled);

        return extras;
    }

    /**
     * Starts at true and clears the flag on each mismatch, checking every field with no early
     * exit. An object that is not a TrafficAlertsAlarm, including null, gives false. The
     * coordinates use Double.compare, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (object instanceof TrafficAlertsAlarm) {
            TrafficAlertsAlarm other = (TrafficAlertsAlarm) object;
            equal = true;
            equal = (mId != other.getId()) ? false : equal;
            // Checking from both sides gives null-aware UUID equality: two nulls match, but null
            // against a non-null UUID does not.
            equal = (mFavoriteOrigin != null && !mFavoriteOrigin.equals(other.getFavoriteOrigin()))
                    ? false : equal;
            equal = (other.getFavoriteOrigin() != null && !other.getFavoriteOrigin().equals(mFavoriteOrigin))
                    ? false : equal;
            equal = (mFavoriteDestination != null && !mFavoriteDestination.equals(other.getFavoriteDestination()))
                    ? false : equal;
            equal = (other.getFavoriteDestination() != null
                    && !other.getFavoriteDestination().equals(mFavoriteDestination))
                    ? false : equal;
            equal = (Double.compare(mFavoriteOriginLatitude, other.getFavoriteOriginLatitude()) != 0)
                    ? false : equal;
            equal = (Double.compare(mFavoriteOriginLongitude, other.getFavoriteOriginLongitude()) != 0)
                    ? false : equal;
            equal = (Double.compare(mFavoriteDestinationLatitude, other.getFavoriteDestinationLatitude()) != 0)
                    ? false : equal;
            equal = (Double.compare(mFavoriteDestinationLongitude, other.getFavoriteDestinationLongitude()) != 0)
                    ? false : equal;
            equal = (mArrivalHour != other.getArrivalHour()) ? false : equal;
            equal = (mArrivalMinutes != other.getArrivalMinutes()) ? false : equal;
            List<Integer> otherDaysOfTheWeek = other.getDaysOfTheWeek();
            // A null day list only equals another null list; an empty list is not equal to null.
            equal = ((mDaysOfTheWeek == null && otherDaysOfTheWeek != null)
                    || (mDaysOfTheWeek != null && otherDaysOfTheWeek == null))
                    ? false : equal;
            // Each list must contain every element of the other, so order and repeats are ignored,
            // e.g. [1, 2, 2] equals [2, 1].
            if (mDaysOfTheWeek != null && otherDaysOfTheWeek != null) {
                for (Integer i : mDaysOfTheWeek) {
                    equal = (!otherDaysOfTheWeek.contains(i)) ? false : equal;
                }
                for (Integer i : otherDaysOfTheWeek) {
                    equal = (!mDaysOfTheWeek.contains(i)) ? false : equal;
                }
            }
            equal = (mEnabled != other.isEnabled()) ? false : equal;
        }
        return equal;
    }

    /**
     * Hashes a string made from the id and both UUIDs, e.g. id 3 with no UUIDs gives
     * "3_null_null". Equal alarms always share these three values and therefore the hash; alarms
     * that differ only in other fields collide.
     */
    @Override
    public int hashCode() {
        StringBuilder id = new StringBuilder();
        id.append(mId);
        id.append("_");
        id.append(mFavoriteOrigin);
        id.append("_");
        id.append(mFavoriteDestination);
        return id.toString().hashCode();
    }
}
