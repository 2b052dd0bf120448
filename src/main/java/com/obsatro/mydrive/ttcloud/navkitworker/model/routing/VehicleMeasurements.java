/*
 * Holds a vehicle's size, weights, top speed and country for routing requests. Gson maps the
 * fields by their SerializedName keys, and Parcelable lets the object pass between Android
 * components. toQuery and getQueryParameters turn the same values into request parameters. Both
 * skip values that are not positive and cut weights and speed down to whole numbers.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class VehicleMeasurements implements Parcelable {

    /**
     * The EU default holds for objects built through the no-argument constructor, including
     * Gson-created ones whose JSON lacks "country".
     */
    @SerializedName("country")
    private CountryType mCountry = CountryType.EU;

    @SerializedName("vehicleLength")
    private float mLength;
    @SerializedName("vehicleWidth")
    private float mWidth;
    @SerializedName("vehicleHeight")
    private float mHeight;
    @SerializedName("vehicleWeight")
    private float mGrossWeight;
    @SerializedName("vehicleAxleWeight")
    private float mAxleWeight;
    @SerializedName("vehicleMaxSpeed")
    private float mMaxSpeed;

    /**
     * These parameter names equal the SerializedName keys, so JSON fields and query parameters
     * share one naming.
     */
    private static final String QUERY_PARAM_LENGTH = "vehicleLength";
    private static final String QUERY_PARAM_WIDTH = "vehicleWidth";
    private static final String QUERY_PARAM_HEIGHT = "vehicleHeight";
    private static final String QUERY_PARAM_GROSS_WEIGHT = "vehicleWeight";
    private static final String QUERY_PARAM_AXLE_WEIGHT = "vehicleAxleWeight";
    private static final String QUERY_PARAM_MAX_SPEED = "vehicleMaxSpeed";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The country travels as its ordinal, and the seven writes must stay in the exact order
        // the Parcel constructor reads them.
        dest.writeInt(mCountry.ordinal());
        dest.writeFloat(mLength);
        dest.writeFloat(mWidth);
        dest.writeFloat(mHeight);
        dest.writeFloat(mGrossWeight);
        dest.writeFloat(mAxleWeight);
        dest.writeFloat(mMaxSpeed);
    }

    public VehicleMeasurements() {
    }

    protected VehicleMeasurements(Parcel in) {
        // Reads mirror writeToParcel's order. Changing or reordering one side alone would hand
        // every later value to the wrong field.
        mCountry = CountryType.valueOf(in.readInt());
        mLength = in.readFloat();
        mWidth = in.readFloat();
        mHeight = in.readFloat();
        mGrossWeight = in.readFloat();
        mAxleWeight = in.readFloat();
        mMaxSpeed = in.readFloat();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<VehicleMeasurements> CREATOR = new Creator<VehicleMeasurements>() {
        public VehicleMeasurements createFromParcel(Parcel source) {
            return new VehicleMeasurements(source);
        }

        public VehicleMeasurements[] newArray(int size) {
            return new VehicleMeasurements[size];
        }
    };

    public CountryType getCountry() {
        return mCountry;
    }

    public void setCountry(CountryType country) {
        mCountry = country;
    }

    public float getLength() {
        return mLength;
    }

    public void setLength(float length) {
        mLength = length;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public float getGrossWeight() {
        return mGrossWeight;
    }

    public void setGrossWeight(float grossWeight) {
        mGrossWeight = grossWeight;
    }

    public float getAxleWeight() {
        return mAxleWeight;
    }

    public void setAxleWeight(float axleWeight) {
        mAxleWeight = axleWeight;
    }

    public float getMaxSpeed() {
        return mMaxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        mMaxSpeed = maxSpeed;
    }

    /**
     * Generates the query string for all positive measurements.
     *
     * @return the query string, each parameter prefixed with '&'
     */
    public String toQuery() {
        // A float field left unset is 0, and the '> 0' checks drop it, so an all-zero object
        // yields an empty string. Each present parameter begins with '&' so the result can be
        // appended to an existing query. Example: length 12.5 and gross weight 7500.9 give
        // "&vehicleLength=12.5&vehicleWeight=7500".
        StringBuilder sb = new StringBuilder();

        if (mLength > 0) {
            sb.append('&').append(QUERY_PARAM_LENGTH).append('=').append(mLength);
        }
        if (mWidth > 0) {
            sb.append('&').append(QUERY_PARAM_WIDTH).append('=').append(mWidth);
        }
        if (mHeight > 0) {
            sb.append('&').append(QUERY_PARAM_HEIGHT).append('=').append(mHeight);
        }
        if (mGrossWeight > 0) {
            // Casting to int truncates toward zero, so 7500.9 becomes 7500; length, width and
            // height keep their decimals.
            sb.append('&').append(QUERY_PARAM_GROSS_WEIGHT).append('=').append((int) mGrossWeight);
        }
        if (mAxleWeight > 0) {
            sb.append('&').append(QUERY_PARAM_AXLE_WEIGHT).append('=').append((int) mAxleWeight);
        }
        if (mMaxSpeed > 0) {
            sb.append('&').append(QUERY_PARAM_MAX_SPEED).append('=').append((int) mMaxSpeed);
        }

        return sb.toString();
    }

    /**
     * Applies the same positive-only filter and truncation as toQuery, but returns boxed values:
     * Float for the three dimensions and Integer for both weights and the speed. Being a HashMap,
     * it keeps no key order.
     */
    public Map<String, Object> getQueryParameters() {
        Map<String, Object> map = new HashMap<>();
        if (mLength > 0) {
            map.put(QUERY_PARAM_LENGTH, mLength);
        }
        if (mWidth > 0) {
            map.put(QUERY_PARAM_WIDTH, mWidth);
        }
        if (mHeight > 0) {
            map.put(QUERY_PARAM_HEIGHT, mHeight);
        }
        if (mGrossWeight > 0) {
            map.put(QUERY_PARAM_GROSS_WEIGHT, (int) mGrossWeight);
        }
        if (mAxleWeight > 0) {
            map.put(QUERY_PARAM_AXLE_WEIGHT, (int) mAxleWeight);
        }
        if (mMaxSpeed > 0) {
            map.put(QUERY_PARAM_MAX_SPEED, (int) mMaxSpeed);
        }
        return map;
    }
}
