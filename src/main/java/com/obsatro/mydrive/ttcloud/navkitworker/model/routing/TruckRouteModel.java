/*
 * Groups a truck's measurements and hazardous-goods settings, carries them through a Parcel or
 * Gson JSON, and combines their query output. Both parts start non-null, but the setters may leave
 * either one null. toQuery and getQueryParameters then simply skip that part. RouteOptionsModel
 * reads these same parts when it fills an itinerary for the truck mode.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class TruckRouteModel implements Parcelable {
    /**
     * The annotations fix the JSON keys, so stored data stays readable even if the Java field
     * names change.
     */
    @SerializedName("vehicleMeasurements")
    private VehicleMeasurements mVehicleMeasurements;
    @SerializedName("hazmat")
    private Hazmat mHazmat;

    /**
     * Both parts start with defaults so the getters return non-null until a setter replaces them.
     */
    public TruckRouteModel() {
        this.mVehicleMeasurements = new VehicleMeasurements();
        this.mHazmat = new Hazmat();
    }

    /**
     * Reads measurements and then hazmat, the same order writeToParcel uses.
     */
    protected TruckRouteModel(Parcel in) {
        mVehicleMeasurements = in.readParcelable(VehicleMeasurements.class.getClassLoader());
        mHazmat = in.readParcelable(Hazmat.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mVehicleMeasurements, flags);
        dest.writeParcelable(mHazmat, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TruckRouteModel> CREATOR =
            new Parcelable.Creator<TruckRouteModel>() {
                @Override
                public TruckRouteModel createFromParcel(Parcel in) {
                    return new TruckRouteModel(in);
                }

                @Override
                public TruckRouteModel[] newArray(int size) {
                    return new TruckRouteModel[size];
                }
            };

    public VehicleMeasurements getVehicleMeasurements() {
        return mVehicleMeasurements;
    }

    public void setVehicleMeasurements(VehicleMeasurements vehicleMeasurements) {
        this.mVehicleMeasurements = vehicleMeasurements;
    }

    public Hazmat getHazmat() {
        return mHazmat;
    }

    public void setHazmat(Hazmat hazmat) {
        this.mHazmat = hazmat;
    }

    /**
     * Joins the two query fragments with nothing added between them, measurements first. If both
     * parts are null, the result is an empty string.
     */
    public String toQuery() {
        StringBuilder stringBuilder = new StringBuilder();
        if (mVehicleMeasurements != null) {
            stringBuilder.append(mVehicleMeasurements.toQuery());
        }
        if (mHazmat != null) {
            stringBuilder.append(mHazmat.toQuery());
        }
        return stringBuilder.toString();
    }

    public Map<String, Object> getQueryParameters() {
        // Merges both maps into a new HashMap. If they share a key, the hazmat value wins because
        // it is added second.
        Map<String, Object> queryParmaeters = new HashMap<>();
        if (mVehicleMeasurements != null) {
            queryParmaeters.putAll(mVehicleMeasurements.getQueryParameters());
        }
        if (mHazmat != null) {
            queryParmaeters.putAll(mHazmat.getQueryParameters());
        }
        return queryParmaeters;
    }
}
