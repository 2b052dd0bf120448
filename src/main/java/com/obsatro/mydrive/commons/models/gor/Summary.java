/*
 * Holds the summary figures of a route (length, travel time, traffic delay, and departure and
 * arrival time strings). Gson fills it from the JSON keys held in the constants, and Android can
 * pass it between components as a Parcel. applyLocalChanges writes the same values back into a
 * JSONObject. writeToParcel and the Parcel constructor share one fixed field order, so the two
 * must change together.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Summary implements Parcelable {

    /**
     * Each key is used both in a SerializedName annotation and in applyLocalChanges, so renaming
     * one changes both the Gson mapping and the JSON that is written back.
     */
    private static final String LENGTH_IN_METERS = "lengthInMeters";
    private static final String TRAVEL_TIME_IN_SECONDS = "travelTimeInSeconds";
    private static final String TRAFFIC_DELAY_IN_SECONDS = "trafficDelayInSeconds";
    private static final String DEPARTURE_TIME = "departureTime";
    private static final String ARRIVAL_TIME = "arrivalTime";

    @SerializedName(LENGTH_IN_METERS)
    private int lengthInMeters;

    @SerializedName(TRAVEL_TIME_IN_SECONDS)
    private int travelTimeInSeconds;

    @SerializedName(TRAFFIC_DELAY_IN_SECONDS)
    private int trafficDelayInSeconds;

    @SerializedName(DEPARTURE_TIME)
    private String departureTime;

    @SerializedName(ARRIVAL_TIME)
    private String arrivalTime;

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public int getLengthInMeters() {
        return lengthInMeters;
    }

    public void setLengthInMeters(int lengthInMeters) {
        this.lengthInMeters = lengthInMeters;
    }

    public int getTravelTimeInSeconds() {
        return travelTimeInSeconds;
    }

    public void setTravelTimeInSeconds(int travelTimeInSeconds) {
        this.travelTimeInSeconds = travelTimeInSeconds;
    }

    public int getTrafficDelayInSeconds() {
        return trafficDelayInSeconds;
    }

    public void setTrafficDelayInSeconds(int trafficDelayInSeconds) {
        this.trafficDelayInSeconds = trafficDelayInSeconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ints go first and then the two strings; the constructor below reads them back
        // in this order, and any mismatch would load shifted values into the wrong fields.
        dest.writeInt(lengthInMeters);
        dest.writeInt(travelTimeInSeconds);
        dest.writeInt(trafficDelayInSeconds);
        dest.writeString(departureTime);
        dest.writeString(arrivalTime);
    }

    /**
     * Writes this summary into the given object, or into a new one when null is passed, and
     * replaces keys that are already there. The three ints are put even when they are 0. The time
     * strings are put only when non-null, so a departure or arrival already in the object
     * survives. Any exception is logged and turned into a null return, so callers must check for
     * null.
     */
    public JSONObject applyLocalChanges(JSONObject jobject) {
        try {
            if (jobject == null)
                jobject = new JSONObject();

            jobject.put(LENGTH_IN_METERS, lengthInMeters);
            jobject.put(TRAVEL_TIME_IN_SECONDS, travelTimeInSeconds);
            jobject.put(TRAFFIC_DELAY_IN_SECONDS, trafficDelayInSeconds);

            if (departureTime != null) {
                jobject.put(DEPARTURE_TIME, departureTime);
            }
            if (arrivalTime != null) {
                jobject.put(ARRIVAL_TIME, arrivalTime);
            }
            return jobject;
        }
        catch (Exception e) {
            Log.e("Summary", "Error appears during converting the Summary in Itinerary");
        }
        return null;
    }

    public static final Creator<Summary> CREATOR = new Creator<Summary>() {
        @Override
        public Summary createFromParcel(Parcel in) {
            return new Summary(in);
        }

        @Override
        public Summary[] newArray(int size) {
            return new Summary[size];
        }
    };

    /**
     * With this constructor the ints start at 0 and both time strings start at null until a setter
     * or Gson fills them.
     */
    public Summary() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; a string written as null comes back as null.
     */
    protected Summary(Parcel in) {
        this.lengthInMeters = in.readInt();
        this.travelTimeInSeconds = in.readInt();
        this.trafficDelayInSeconds = in.readInt();
        this.departureTime = in.readString();
        this.arrivalTime = in.readString();
    }
}
