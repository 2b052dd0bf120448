/*
 * Wraps the single Mdw object found under the "mdw" key of the GOR metadata and passes it through
 * a Parcel.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data Object representing metadata response from the GOR response.
 */
public class Metadata implements Parcelable {
    @Expose
    @SerializedName("mdw")
    private Mdw mdw;

    public Metadata() {
    }

    protected Metadata(Parcel in) {
        // readParcelable uses the class name written by writeParcelable to find the Mdw CREATOR
        // through this class loader. A null mdw is written as null and reads back as null.
        this.mdw = in.readParcelable(Mdw.class.getClassLoader());
    }

    public Mdw getMdw() {
        return mdw;
    }

    public void setMdw(Mdw mdw) {
        this.mdw = mdw;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mdw, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel source) {
            return new Metadata(source);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };
}
