/*
 * Pairs a media reference string with its reference type, read by Gson from JSON and passed
 * between components as a Parcelable.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data Object representing media reference from the GOR response/request.
 */
public class MediaReference implements Parcelable {
    @Expose
    @SerializedName("referenceType")
    private String referenceType;
    @Expose
    @SerializedName("reference")
    private String reference;

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    // Parcel
    protected MediaReference(Parcel in) {
        // Reads referenceType and then reference, the same order writeToParcel uses. Changing the
        // order on one side alone would swap the two values.
        this.referenceType = in.readString();
        this.reference = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.referenceType);
        dest.writeString(this.reference);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MediaReference> CREATOR = new Parcelable.Creator<MediaReference>() {
        @Override
        public MediaReference createFromParcel(Parcel source) {
            return new MediaReference(source);
        }

        @Override
        public MediaReference[] newArray(int size) {
            return new MediaReference[size];
        }
    };
}
