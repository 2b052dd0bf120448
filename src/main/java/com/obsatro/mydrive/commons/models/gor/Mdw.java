/*
 * Holds the mdw metadata strings of the GOR response as seven string fields. Gson fills them using
 * the key constants, and the object travels between components as a Parcelable, writing and
 * reading the strings in one fixed order. The same constants drive applyLocalChanges, which copies
 * every non-null field onto a JSON object. That lets values changed through the setters be merged
 * back into raw response JSON.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Data Object representing the mdw metadata from the GOR response.
 */
public class Mdw implements Parcelable {

    /**
     * These key names are shared by the Gson annotations and applyLocalChanges, so parsing and
     * merging use identical JSON keys.
     */
    private static final String VERSION = "version";
    private static final String OPTIMALITY_INDEX = "optimalityIndex";
    private static final String TRAFFIC = "traffic";
    private static final String INSTRUCTIONS_TYPE = "instructionsType";
    private static final String BEST_ORDER = "bestOrder";
    private static final String VIA_ROAD_NUMBERS = "viaRoadNumbers";
    private static final String VEHICLE_HEADING = "vehicleHeading";

    @Expose
    @SerializedName(VERSION)
    private String version;
    @Expose
    @SerializedName(OPTIMALITY_INDEX)
    private String optimalityIndex;
    @Expose
    @SerializedName(TRAFFIC)
    private String traffic;
    @Expose
    @SerializedName(INSTRUCTIONS_TYPE)
    private String instructionsType;
    @Expose
    @SerializedName(BEST_ORDER)
    private String bestOrder;
    @Expose
    @SerializedName(VIA_ROAD_NUMBERS)
    private String viaRoadNumbers;
    @Expose
    @SerializedName(VEHICLE_HEADING)
    private String vehicleHeading;

    public Mdw() {
    }

    /**
     * Reads the seven strings in the same order writeToParcel writes them, so both sides must
     * change together.
     */
    protected Mdw(Parcel in) {
        this.version = in.readString();
        this.optimalityIndex = in.readString();
        this.traffic = in.readString();
        this.instructionsType = in.readString();
        this.bestOrder = in.readString();
        this.viaRoadNumbers = in.readString();
        this.vehicleHeading = in.readString();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOptimalityIndex() {
        return optimalityIndex;
    }

    public void setOptimalityIndex(String optimalityIndex) {
        this.optimalityIndex = optimalityIndex;
    }

    public String getInstructionsType() {
        return instructionsType;
    }

    public void setInstructionsType(String instructionsType) {
        this.instructionsType = instructionsType;
    }

    public String getBestOrder() {
        return bestOrder;
    }

    public void setBestOrder(String bestOrder) {
        this.bestOrder = bestOrder;
    }

    public String getViaRoadNumbers() {
        return viaRoadNumbers;
    }

    public void setViaRoadNumbers(String viaRoadNumbers) {
        this.viaRoadNumbers = viaRoadNumbers;
    }

    public String getVehicleHeading() {
        return vehicleHeading;
    }

    public void setVehicleHeading(String vehicleHeading) {
        this.vehicleHeading = vehicleHeading;
    }

    /**
     * Only the exact, case-sensitive string "true" counts. null, "TRUE" and "false" all give
     * false. traffic has this check and a setter but no plain getter.
     */
    public boolean isTrafficEnabled() {
        return (traffic != null) && traffic.equals("true");
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
        dest.writeString(this.optimalityIndex);
        dest.writeString(this.traffic);
        dest.writeString(this.instructionsType);
        dest.writeString(this.bestOrder);
        dest.writeString(this.viaRoadNumbers);
        dest.writeString(this.vehicleHeading);
    }

    public static final Creator<Mdw> CREATOR = new Creator<Mdw>() {
        @Override
        public Mdw createFromParcel(Parcel source) {
            return new Mdw(source);
        }

        @Override
        public Mdw[] newArray(int size) {
            return new Mdw[size];
        }
    };

    /**
     * Copies each non-null field onto the given object under its key, replacing any value already
     * there. Keys for null fields are left as they were, and a null argument gets a new empty
     * object. Example: with only traffic set to "false", {"version":"2"} becomes
     * {"version":"2","traffic":"false"}.
     */
    public JSONObject applyLocalChanges(JSONObject mdwJSONObject) {
        try {
            if (mdwJSONObject == null) {
                mdwJSONObject = new JSONObject();
            }
            if (version != null) {
                mdwJSONObject.put(VERSION, version);
            }
            if (optimalityIndex != null) {
                mdwJSONObject.put(OPTIMALITY_INDEX, optimalityIndex);
            }
            if (traffic != null) {
                mdwJSONObject.put(TRAFFIC, traffic);
            }
            if (instructionsType != null) {
                mdwJSONObject.put(INSTRUCTIONS_TYPE, instructionsType);
            }
            if (bestOrder != null) {
                mdwJSONObject.put(BEST_ORDER, bestOrder);
            }
            if (viaRoadNumbers != null) {
                mdwJSONObject.put(VIA_ROAD_NUMBERS, viaRoadNumbers);
            }
            if (vehicleHeading != null) {
                mdwJSONObject.put(VEHICLE_HEADING, vehicleHeading);
            }
            return mdwJSONObject;
        } catch (Exception e) {
            // On any exception the method logs and returns null, not the object. The object passed
            // in may already hold the keys written before the failure.
            Log.e("MDW", "Error appears during converting the mdw in Itinerary");
        }
        return null;
    }
}
