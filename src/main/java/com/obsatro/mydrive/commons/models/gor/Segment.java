/*
 * Holds one route segment of the GOR response, including its waypoints and path points. Gson fills
 * the raw path as a list of [lat, lon, alt] arrays, while callers get a GorCoordinates list built
 * lazily from it by prepareLatLonAlts. writeToParcel sends the GorCoordinates list, and the Parcel
 * constructor rebuilds the raw arrays from it with prepareCoordinatesForGor, so both forms exist
 * after a parcel round trip. getWayPointsRoundTrip returns a copy of the waypoints that drops a
 * closing point equal to the first.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data Object representing a route segment from the GOR response.
 */
public class Segment implements Parcelable {
    @SerializedName("typeInfo")
    private String typeInfo;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("travelMode")
    private String travelMode;
    @SerializedName("costModel")
    private String costModel;
    @SerializedName("waypoints")
    private ArrayList<GorWayPoint> wayPoints;
    /**
     * Raw path points. prepareCoordinatesForGor builds each array as latitude, longitude,
     * altitude.
     */
    @SerializedName("pathLatLonAlt")
    private ArrayList<double[]> coordinates;

    /**
     * Transient, so Gson ignores it. After parsing it stays null until getCoordinates or
     * writeToParcel converts the raw arrays.
     */
    private transient List<GorCoordinates> mGorCoordinates;

    protected Segment(Parcel in) {
        this.typeInfo = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.travelMode = in.readString();
        this.costModel = in.readString();
        this.wayPoints = in.createTypedArrayList(GorWayPoint.CREATOR);
        // Read after the waypoints to match the order of writeToParcel. The raw arrays are then
        // derived from this list.
        this.mGorCoordinates = in.createTypedArrayList(GorCoordinates.CREATOR);
        prepareCoordinatesForGor();
    }

    public String getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(String typeInfo) {
        this.typeInfo = typeInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    public String getCostModel() {
        return costModel;
    }

    public void setCostModel(String costModel) {
        this.costModel = costModel;
    }

    /**
     * Works on a copy, so the stored list is unchanged. If the first and last waypoints have
     * element-wise equal coordinates, the last one is removed: [A, B, A] gives [A, B]. A single
     * waypoint is compared with itself and so is removed, giving an empty list. Null or empty
     * waypoints also give an empty list, never null.
     */
    public ArrayList<GorWayPoint> getWayPointsRoundTrip() {
        ArrayList<GorWayPoint> wayPoints = new ArrayList<>();
        if (this.wayPoints != null && !this.wayPoints.isEmpty()) {
            wayPoints.addAll(this.wayPoints);
            if (compareLatLong(wayPoints.get(0).getPointLatLon(), wayPoints.get(wayPoints.size() - 1).getPointLatLon())) {
                wayPoints.remove(wayPoints.size() - 1);
            }
        }
        return wayPoints;
    }

    public ArrayList<GorWayPoint> getWayPoints() {
        return wayPoints;
    }

    private boolean compareLatLong(double[] locationOne, double[] locationTwo) {
        // Arrays.equals compares values rather than references and treats two null arrays as
        // equal.
        return Arrays.equals(locationOne, locationTwo);
    }

    public void setWayPoints(ArrayList<GorWayPoint> wayPoints) {
        this.wayPoints = wayPoints;
    }

    /**
     * Converts the raw arrays only when no converted list exists yet, so the list is built once
     * and then reused. Returns null when neither form is set.
     */
    public List<GorCoordinates> getCoordinates() {
        prepareLatLonAlts();
        return mGorCoordinates;
    }

    /**
     * Replaces only the converted list; the raw coordinates field keeps its previous content.
     */
    public void setCoordinates(List<GorCoordinates> coordinates) {
        this.mGorCoordinates = coordinates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.typeInfo);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.travelMode);
        dest.writeString(this.costModel);
        dest.writeTypedList(wayPoints);
        // Conversion runs before writing, so a segment parsed by Gson and never read through
        // getCoordinates still writes its path points.
        prepareLatLonAlts();
        dest.writeTypedList(mGorCoordinates);
    }

    /**
     * Rebuilds one {latitude, longitude, altitude} array per GorCoordinates, in list order. Does
     * nothing when that list is null.
     */
    private void prepareCoordinatesForGor() {
        if (mGorCoordinates != null) {
            coordinates = new ArrayList<>();
            for (GorCoordinates curCoordinates : mGorCoordinates) {
                coordinates.add(new double[]{
                        curCoordinates.getLatitude(),
                        curCoordinates.getLongitude(),
                        curCoordinates.getAltitude()
                });
            }
        }
    }

    private void prepareLatLonAlts() {
        if (mGorCoordinates == null && coordinates != null) {
            mGorCoordinates = new ArrayList<>();
            for (double[] curCoordinates : coordinates) {
                mGorCoordinates.add(new GorCoordinates(curCoordinates));
            }
        }
    }

    public static final Parcelable.Creator<Segment> CREATOR = new Parcelable.Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel source) {
            return new Segment(source);
        }

        @Override
        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };
}
