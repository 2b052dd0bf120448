package com.obsatro.mydrive.commons.imported;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

/**
 * a imported location bundle contains the following information: - coordinates - a query - a label
 * <p/>
 * The structure depends on the type of imported location: for instance a location that only contain
 * exact coordinates will not have a query with it, but in other cases you could have a query plus a
 * label and latitude,longitude.
 */
public class ImportedLocationBundle implements Parcelable {

    public static final String BUNDLE_KEY = "BUNDLE-IMPORTED-LOCATION-KEY";
    public final Optional<Double> mLatitude;
    public final Optional<Double> mLongitude;
    public final Optional<String> mQuery;
    public final Optional<String> mLabel;

    /**
     * public constructor, use optional to specific information which is missing or not provided
     * 
     * @param latitude
     * @param longitude
     * @param query
     * @param label
     */
    public ImportedLocationBundle(Double latitude, Double longitude, String query, String label) {
        // fromNullable turns a null argument into an absent value, so every field is non-null and
        // is only present or absent.
        mLatitude = Optional.fromNullable(latitude);
        mLongitude = Optional.fromNullable(longitude);
        mQuery = Optional.fromNullable(query);
        mLabel = Optional.fromNullable(label);
    }

    /**
     * public constructor, use this type based on query only
     * 
     * @param query
     * @param label
     */
    public ImportedLocationBundle(String query, String label) {
        this(null, null, query, label);
    }

    /**
     * Reads the fields in the order writeToParcel writes them: latitude, longitude, query, label.
     * Changing one side needs the same change in the other.
     */
    public ImportedLocationBundle(Parcel in) {
        this((Double) in.readValue(Double.class.getClassLoader()), (Double) in.readValue(Double.class.getClassLoader()), in.readString(), in.readString());
    }

    /**
     * True only when both coordinates are present. A bundle with just one of them reports no
     * coordinates.
     */
    public boolean containCoordinates() {
        return mLongitude.isPresent() && mLatitude.isPresent();
    }

    //
    // Parcelable part
    //
    public static final Parcelable.Creator<ImportedLocationBundle> CREATOR = new Creator<ImportedLocationBundle>() {

        @Override
        public ImportedLocationBundle createFromParcel(Parcel source) {
            return new ImportedLocationBundle(source);
        }

        @Override
        public ImportedLocationBundle[] newArray(int size) {
            return new ImportedLocationBundle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads two nullable doubles and
        // then two strings.
        dest.writeValue(mLatitude.orNull());
        dest.writeValue(mLongitude.orNull());
        dest.writeString(mQuery.orNull());
        dest.writeString(mLabel.orNull());

    }

}
