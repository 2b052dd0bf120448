/*
 * Holds a picture's width and height in pixels as strings. Gson fills them from the widthPixels
 * and heightPixels JSON keys, and the class implements Parcelable so instances can pass between
 * Android components.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExifData implements Parcelable {
    @Expose
    @SerializedName("widthPixels")
    private String widthPixels;
    @Expose
    @SerializedName("heightPixels")
    private String heightPixels;


    /**
     * Reads the two strings in the order writeToParcel writes them, width then height; changing
     * the order on either side would swap the values.
     */
    protected ExifData(Parcel in) {
        widthPixels = in.readString();
        heightPixels = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(widthPixels);
        dest.writeString(heightPixels);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Creator<ExifData> CREATOR = new Creator<ExifData>() {
        @Override
        public ExifData createFromParcel(Parcel in) {
            return new ExifData(in);
        }

        @Override
        public ExifData[] newArray(int size) {
            return new ExifData[size];
        }
    };

    public String getWidthPixels() {
        return widthPixels;
    }

    public void setWidthPixels(String widthPixels) {
        this.widthPixels = widthPixels;
    }

    public String getHeightPixels() {
        return heightPixels;
    }

    public void setHeightPixels(String heightPixels) {
        this.heightPixels = heightPixels;
    }

}
