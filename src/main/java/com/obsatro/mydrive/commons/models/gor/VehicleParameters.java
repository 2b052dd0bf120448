/*
 * Describes a vehicle by its maximum speed, weight, axle weight, length, width, height and hazmat
 * options, plus a nullable empty flag. Gson maps these to and from the JSON keys in the constants,
 * and Android passes them as a Parcel. Every field carries @Expose, so a Gson instance that
 * requires that annotation still includes all of them. No value is checked or converted here:
 * numbers stay in whatever units the caller or the JSON used.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleParameters implements Parcelable {

    private static final String VEHICLE_MAX_SPEED = "maxSpeed";
    private static final String VEHICLE_WEIGHT = "weight";
    private static final String VEHICLE_AXLE_WEIGHT = "axleWeight";
    private static final String VEHICLE_LENGTH = "length";
    private static final String VEHICLE_WIDTH = "width";
    private static final String VEHICLE_HEIGHT = "height";
    private static final String HAZMAT_OPTIONS = "hazmatOptions";
    private static final String EMPTY = "empty";

    /**
     * The flag is a boxed Boolean, so it can stay null when the key is missing or was never set,
     * which is a different state from false.
     */
    @Expose
    @SerializedName(value = EMPTY)
    private Boolean empty;

    public Boolean getEmpty() {
        return empty;
    }

    public void setEmpty(Boolean empty) {
        this.empty = empty;
    }

    @Expose
    @SerializedName(value = VEHICLE_MAX_SPEED)
    private int vehicleMaxSpeed;

    @Expose
    @SerializedName(value = VEHICLE_WEIGHT)
    private int vehicleWeight;

    @Expose
    @SerializedName(value = VEHICLE_AXLE_WEIGHT)
    private int vehicleAxleWeight;

    @Expose
    @SerializedName(value = VEHICLE_LENGTH)
    private double vehicleLength;

    @Expose
    @SerializedName(value = VEHICLE_WIDTH)
    private double vehicleWidth;

    @Expose
    @SerializedName(value = VEHICLE_HEIGHT)
    private double vehicleHeight;

    /**
     * The getter and setter store and return the same array reference, so if a caller changes the
     * array afterwards, the change shows up in this object.
     */
    @Expose
    @SerializedName(value = HAZMAT_OPTIONS)
    private String[] hazmatOptions;

    /**
     * With this constructor the numeric fields start at 0, and hazmatOptions and empty start at
     * null.
     */
    public VehicleParameters() {
    }

    public int getVehicleMaxSpeed() {
        return vehicleMaxSpeed;
    }

    public void setVehicleMaxSpeed(int vehicleMaxSpeed) {
        this.vehicleMaxSpeed = vehicleMaxSpeed;
    }

    public int getVehicleWeight() {
        return vehicleWeight;
    }

    public void setVehicleWeight(int vehicleWeight) {
        this.vehicleWeight = vehicleWeight;
    }

    public int getVehicleAxleWeight() {
        return vehicleAxleWeight;
    }

    public void setVehicleAxleWeight(int vehicleAxleWeight) {
        this.vehicleAxleWeight = vehicleAxleWeight;
    }

    public double getVehicleLength() {
        return vehicleLength;
    }

    public void setVehicleLength(double vehicleLength) {
        this.vehicleLength = vehicleLength;
    }

    public double getVehicleWidth() {
        return vehicleWidth;
    }

    public void setVehicleWidth(double vehicleWidth) {
        this.vehicleWidth = vehicleWidth;
    }

    public double getVehicleHeight() {
        return vehicleHeight;
    }

    public void setVehicleHeight(double vehicleHeight) {
        this.vehicleHeight = vehicleHeight;
    }

    public String[] getHazmatOptions() {
        return hazmatOptions;
    }

    public void setHazmatOptions(String[] hazmatOptions) {
        this.hazmatOptions = hazmatOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is three ints, then three doubles, then the string array, then the empty flag. The Parcel constructor
     * reads the same sequence, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing the type of any field here, for example from int to double, also means changing
        // the matching read call, or every later value is read from the wrong bytes.
        dest.writeInt(vehicleMaxSpeed);
        dest.writeInt(vehicleWeight);
        dest.writeInt(vehicleAxleWeight);
        dest.writeDouble(vehicleLength);
        dest.writeDouble(vehicleWidth);
        dest.writeDouble(vehicleHeight);
        // A null array is written in a form that createStringArray reads back as null.
        dest.writeStringArray(hazmatOptions);
        // writeValue is used because empty may be null; it writes a type marker first, so null,
        // true and false all survive the trip.
        dest.writeValue(empty);
    }

    public static final Creator<VehicleParameters> CREATOR = new Creator<VehicleParameters>() {
        @Override
        public VehicleParameters createFromParcel(Parcel in) {
            return new VehicleParameters(in);
        }

        @Override
        public VehicleParameters[] newArray(int size) {
            return new VehicleParameters[size];
        }
    };

    protected VehicleParameters(Parcel in) {
        this.vehicleMaxSpeed = in.readInt();
        this.vehicleWeight = in.readInt();
        this.vehicleAxleWeight = in.readInt();
        this.vehicleLength = in.readDouble();
        this.vehicleWidth = in.readDouble();
        this.vehicleHeight = in.readDouble();
        // Gives null when a null array was written, so getHazmatOptions can return null after
        // unparcelling.
        hazmatOptions = in.createStringArray();
        // readValue returns the boxed object or null, and the cast keeps a null flag as null
        // rather than turning it into false.
        this.empty = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
