/*
 * Holds the south-west and north-east corners of a bounding box as coordinate arrays. It is read
 * by Gson and passed through a Parcel, with both corners written and read in a fixed order.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Data Object representing boundingBox from the GOR response.
 */
public class PointBoundingBoxDTO implements Parcelable {
    @SerializedName("southWest")
    private double[] southWest;

    @SerializedName("northEast")
    private double[] northEast;

    /**
     * Both arrays are stored as given, without copying, so later changes to them show through the
     * getters.
     */
    public PointBoundingBoxDTO(double[] southWest, double[] northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    /**
     * Starts with two zero-length arrays rather than null, so a default instance gives empty
     * arrays from its getters.
     */
    public PointBoundingBoxDTO() {
        this(new double[0], new double[0]);
    }

    public double[] getSouthWest() {
        return southWest;
    }

    public void setSouthWest(double[] southWest) {
        this.southWest = southWest;
    }

    public double[] getNorthEast() {
        return northEast;
    }

    public void setNorthEast(double[] northEast) {
        this.northEast = northEast;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // southWest is written first because the Parcel constructor reads it first. A null array
        // is marked in the parcel and restored as null by createDoubleArray.
        dest.writeDoubleArray(this.southWest);
        dest.writeDoubleArray(this.northEast);
    }

    protected PointBoundingBoxDTO(Parcel in) {
        this.southWest = in.createDoubleArray();
        this.northEast = in.createDoubleArray();
    }

    public static final Parcelable.Creator<PointBoundingBoxDTO> CREATOR = new Parcelable.Creator<PointBoundingBoxDTO>() {
        @Override
        public PointBoundingBoxDTO createFromParcel(Parcel source) {
            return new PointBoundingBoxDTO(source);
        }

        @Override
        public PointBoundingBoxDTO[] newArray(int size) {
            return new PointBoundingBoxDTO[size];
        }
    };
}
