/*
 * Represents one route waypoint: a HARD or SOFT type, a latitude-longitude pair, a radius and
 * optional location details. Through NavCloudLocationConvertible it supplies its address and
 * coordinates. It encodes itself either as plain "lat,lon" text or, for soft points, in a circle
 * form, and it travels through a Parcel with all five fields. Equality and hashing use only type,
 * coordinates and radius, so two points that differ only in location details or index are equal.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.mydrive.commons.models.MADCoordinates;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

public class GorWayPoint implements Parcelable, NavCloudLocationConvertible {
    public static final String HARD_TAG = "HARD";
    public static final String SOFT_TAG = "SOFT";

    private static final String DEFAULT_TYPE = HARD_TAG;
    private static final int DEFAULT_RADIUS = 20;

    private String type;
    /**
     * Latitude sits at index 0 and longitude at index 1; the coordinate getters read these slots
     * directly.
     */
    private double[] pointLatLon;
    private int radius;
    private LocationInfo locationInfo;
    /**
     * Marked transient, so Gson skips it, yet it is still written to and read from a Parcel;
     * swapIndex toggles it between 0 and 1.
     */
    private transient int index;

    public GorWayPoint() {
    }

    /**
     * A point built from coordinates alone defaults to the hard type with radius 20 and no
     * location details.
     */
    public GorWayPoint(double latitude, double longitude) {
        this.type = DEFAULT_TYPE;
        this.pointLatLon = new double[]{latitude, longitude};
        this.radius = DEFAULT_RADIUS;
    }

    public GorWayPoint(double latitude, double longitude, String address) {
        this(latitude, longitude);
        // The address goes into a new LocationInfo along with the same coordinates.
        locationInfo = new LocationInfo(null, address, false, new MADCoordinates(latitude, longitude));
    }

    public GorWayPoint(String type, double[] pointLatLon, int radius, LocationInfo locationInfo) {
        this.type = type;
        this.pointLatLon = pointLatLon;
        this.radius = radius;
        this.locationInfo = locationInfo;
    }

    /**
     * The field order here must match writeToParcel: type, coordinates, radius, location details,
     * then index.
     */
    protected GorWayPoint(Parcel in) {
        type = in.readString();
        pointLatLon = in.createDoubleArray();
        radius = in.readInt();
        locationInfo = in.readParcelable(LocationInfo.class.getClassLoader());
        index = in.readInt();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double[] getPointLatLon() {
        return pointLatLon;
    }

    public void setPointLatLon(double[] pointLatLon) {
        this.pointLatLon = pointLatLon;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }


    /**
     * When locationInfo is null this returns a fresh empty LocationInfo that is not stored, so
     * changes made to it are lost; use setLocationInfo to attach one.
     */
    public LocationInfo getLocationInfo() {
        if (locationInfo == null) {
            return new LocationInfo();
        }
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        index = i;
    }

    /**
     * Any nonzero index becomes 0 and 0 becomes 1, so an index of 2 becomes 0.
     */
    public void swapIndex() {
        if (index == 0) {
            index = 1;
        } else {
            index = 0;
        }

    }

    public static final Creator<GorWayPoint> CREATOR = new Creator<GorWayPoint>() {
        @Override
        public GorWayPoint createFromParcel(Parcel in) {
            return new GorWayPoint(in);
        }

        @Override
        public GorWayPoint[] newArray(int size) {
            return new GorWayPoint[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeDoubleArray(pointLatLon);
        dest.writeInt(radius);
        dest.writeParcelable(locationInfo, flags);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isHard() {
        return type.equals(HARD_TAG);
    }

    public boolean isSoft() {
        return type.equals(SOFT_TAG);
    }

    /**
     * Returns false when no location details are attached, without consulting an empty
     * LocationInfo.
     */
    public boolean isPOI() {
        return locationInfo != null && locationInfo.isPoi();
    }

    public double getLatitude() {
        return pointLatLon[0];
    }

    public double getLongitude() {
        return pointLatLon[1];
    }

    /**
     * Numbers get at most five decimals, a dot separator in any locale, and rounding up toward
     * positive infinity, so 51.123451 becomes 51.12346 and -0.123456 becomes -0.12345. A soft
     * point that is not forced yields "circle(lat,lon,radius)" and also sets its stored radius to
     * 20 when it was 0. Otherwise the result is "lat,lon".
     */
    public String getEncodedLatLong(boolean forced) {
        final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        otherSymbols.setDecimalSeparator('.');
        final DecimalFormat df = new DecimalFormat("#.#####", otherSymbols);
        df.setRoundingMode(RoundingMode.CEILING);

        if (isSoft() && !forced) {
            if (radius == 0) {
                radius = DEFAULT_RADIUS;
            }
            return "circle(" + df.format(getLatitude()) + "," + df.format(getLongitude()) + "," + radius + ")";
        }

        return df.format(getLatitude()) + "," + df.format(getLongitude());
    }

    /* Returns the POI name or formatted address if known, otherwise the coordinates */
    @Override
    public String getAddress() {
        // A POI prefers its POI name; otherwise the formatted address is preferred, falling back
        // to whichever of the two is known.
        if (locationInfo != null && (locationInfo.getFormattedAddress() != null || locationInfo.getPoiName() != null)) {
            if (locationInfo.isPoi() && locationInfo.getPoiName() != null) {
                return locationInfo.getPoiName();
            }
            return locationInfo.getFormattedAddress() != null ? locationInfo.getFormattedAddress() : locationInfo.getPoiName();
        } else {
            // With neither a name nor an address, the text comes from MADCoordinates.toString,
            // whose format is defined in that class.
            return getCoordinates().toString();
        }
    }

    @Override
    public String getPlainAddress() {
        return this.getAddress();
    }

    @Override
    public MADCoordinates getCoordinates() {
        return new MADCoordinates(getLatitude(), getLongitude());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GorWayPoint that = (GorWayPoint) o;

        if (radius != that.radius) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        // Compares the coordinate arrays element by element, so arrays holding equal values match
        // even when they are different objects.
        return Arrays.equals(pointLatLon, that.pointLatLon);

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(pointLatLon);
        result = 31 * result + radius;
        return result;
    }

    public static GorWayPoint fromCoordinates(MADCoordinates coordinates) {
        return new GorWayPoint(coordinates.getLatitude(), coordinates.getLongitude());
    }
}
