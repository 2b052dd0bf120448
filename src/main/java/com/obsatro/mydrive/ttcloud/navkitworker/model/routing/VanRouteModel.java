/*
 * Holds the vehicle measurements that RouteOptionsModel uses for its camper-like modes, and
 * carries them through a Parcel or Gson JSON. It exposes them as a query string or a parameter
 * map. A null measurement object, which only the setter can produce, yields an empty string and an
 * empty map.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class VanRouteModel implements Parcelable {
    /**
     * The annotation fixes the JSON key, and it matches the key TruckRouteModel uses for its
     * measurements.
     */
    @SerializedName("vehicleMeasurements")
    private VehicleMeasurements mVehicleMeasurements;

    public VanRouteModel() {
        // Starts with default measurements so the getter returns non-null until the setter
        // replaces them.
        this.mVehicleMeasurements = new VehicleMeasurements();
    }

    protected VanRouteModel(Parcel in) {
        mVehicleMeasurements = in.readParcelable(VehicleMeasurements.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mVehicleMeasurements, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VanRouteModel> CREATOR =
            new Parcelable.Creator<VanRouteModel>() {
                @Override
                public VanRouteModel createFromParcel(Parcel in) {
                    return new VanRouteModel(in);
                }

                @Override
                public VanRouteModel[] newArray(int size) {
                    return new VanRouteModel[size];
                }
            };

    public VehicleMeasurements getVehicleMeasurements() {
        return mVehicleMeasurements;
    }

    public void setVehicleMeasurements(VehicleMeasurements vehicleMeasurements) {
        this.mVehicleMeasurements = vehicleMeasurements;
    }

    /**
     * Returns only the measurements fragment, or an empty string when there are no measurements.
     */
    public String toQuery() {
        StringBuilder stringBuilder = new StringBuilder();
        if (mVehicleMeasurements != null) {
            stringBuilder.append(mVehicleMeasurements.toQuery());
        }
        return stringBuilder.toString();
    }

    public Map<String, Object> getQueryParameters() {
        // Builds a new map on each call, so callers can add entries without changing this model.
        Map<String, Object> queryParmaeters = new HashMap<>();
        if (mVehicleMeasurements != null) {
            queryParmaeters.putAll(mVehicleMeasurements.getQueryParameters());
        }
        return queryParmaeters;
    }
}
