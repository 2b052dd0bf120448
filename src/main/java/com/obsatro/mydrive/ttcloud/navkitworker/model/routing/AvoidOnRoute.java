/*
 * Holds five route-avoidance flags. Gson maps them to the JSON keys in their SerializedName
 * annotations, and Android can pass them between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the flags in the same order, because the parcel carries only
 * unnamed bytes.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AvoidOnRoute implements Parcelable {

    @SerializedName("avoidOnRouteFerries")
    private boolean mFerries;

    @SerializedName("avoidOnRouteUnpavedRoads")
    private boolean mUnpavedRoads;

    @SerializedName("avoidOnRouteTollRoads")
    private boolean mTollRoads;

    @SerializedName("avoidOnRouteCarpoolLanes")
    private boolean mCarpoolLanes;

    @SerializedName("avoidOnMotorways")
    private boolean mMotorways;

    /**
     * Leaves every flag false; the second constructor sets all five at once.
     */
    public AvoidOnRoute() {
    }

    public AvoidOnRoute(boolean ferries, boolean unpavedRoads, boolean tollRoads, boolean carpoolLanes, boolean motorways) {
        mFerries = ferries;
        mUnpavedRoads = unpavedRoads;
        mTollRoads = tollRoads;
        mCarpoolLanes = carpoolLanes;
        mMotorways = motorways;
    }

    /**
     * Reads one byte per flag in the order ferries, unpaved roads, toll roads, carpool lanes,
     * motorways; any non-zero byte means true.
     */
    protected AvoidOnRoute(Parcel in) {
        mFerries = in.readByte() != 0;
        mUnpavedRoads = in.readByte() != 0;
        mTollRoads = in.readByte() != 0;
        mCarpoolLanes = in.readByte() != 0;
        mMotorways = in.readByte() != 0;
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel, so it must
     * keep this exact name.
     */
    public static final Creator<AvoidOnRoute> CREATOR = new Creator<AvoidOnRoute>() {
        @Override
        public AvoidOnRoute createFromParcel(Parcel in) {
            return new AvoidOnRoute(in);
        }

        @Override
        public AvoidOnRoute[] newArray(int size) {
            return new AvoidOnRoute[size];
        }
    };

    /**
     * Zero, because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes a single byte, 1 or 0, written in the order the Parcel constructor
        // reads them. A new flag must be added at the same position in both.
        dest.writeByte((byte) (mFerries ? 1 : 0));
        dest.writeByte((byte) (mUnpavedRoads ? 1 : 0));
        dest.writeByte((byte) (mTollRoads ? 1 : 0));
        dest.writeByte((byte) (mCarpoolLanes ? 1 : 0));
        dest.writeByte((byte) (mMotorways ? 1 : 0));
    }

    public boolean isAvoidFerries() {
        return mFerries;
    }

    public void setAvoidFerries(boolean avoidFerries) {
        mFerries = avoidFerries;
    }

    public boolean isAvoidUnpavedRoads() {
        return mUnpavedRoads;
    }

    public void setAvoidUnpavedRoads(boolean avoidUnpavedRoads) {
        mUnpavedRoads = avoidUnpavedRoads;
    }

    public boolean isAvoidTollRoads() {
        return mTollRoads;
    }

    public void setAvoidTollRoads(boolean avoidTollRoads) {
        mTollRoads = avoidTollRoads;
    }

    public boolean isAvoidCarpoolLanes() {
        return mCarpoolLanes;
    }

    public void setAvoidCarpoolLanes(boolean avoidCarpoolLanes) {
        mCarpoolLanes = avoidCarpoolLanes;
    }

    public boolean isAvoidMotorways() {
        return mMotorways;
    }

    public void setAvoidMotorways(boolean avoidMotorways) {
        mMotorways = avoidMotorways;
    }
}
