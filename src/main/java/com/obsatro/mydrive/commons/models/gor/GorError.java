/*
 * Carries the error type string of a route response, mapped by Gson from the errorType key and
 * passable through a Parcel.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GorError implements Parcelable {
    @Expose
    @SerializedName("errorType")
    private String errorType;

    /**
     * Rebuilds the error from the single string that writeToParcel stores; this is the only
     * constructor shown.
     */
    protected GorError(Parcel in) {
        errorType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GorError> CREATOR = new Creator<GorError>() {
        @Override
        public GorError createFromParcel(Parcel in) {
            return new GorError(in);
        }

        @Override
        public GorError[] newArray(int size) {
            return new GorError[size];
        }
    };

    public String getErrorType() {
        return errorType;
    }
}
