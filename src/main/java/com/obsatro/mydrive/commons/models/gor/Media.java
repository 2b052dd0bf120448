/*
 * Gson fills the fields from the JSON keys named in @SerializedName. writeToParcel and the Parcel
 * constructor copy the same four fields in the same order, so a field added to one must be added
 * to the other at the same position.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A media item of an itinerary (its cover or one of its content items) as GOR sends it.
 */
public class Media implements Parcelable {

    @Expose
    @SerializedName("reference")
    private String reference;

    @Expose
    @SerializedName("metadata")
    private String metadata;

    @Expose
    @SerializedName("cover")
    private boolean cover;

    /**
     * With no setter, only Gson or a parcel changes this value. When the JSON has no type key the
     * default stays, because Gson builds the object through the no-argument constructor before
     * setting the fields it finds.
     */
    @Expose
    @SerializedName("type")
    private String type = "MEDIA"; // a Media the app makes (an uploaded photo) is a MEDIA content item

    public Media() {
    }

    protected Media(Parcel in) {
        // Same order as writeToParcel.
        reference = in.readString();
        metadata = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        cover = in.readByte() != 0;
        type = in.readString();
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public boolean getCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reference);
        dest.writeString(metadata);
        dest.writeByte((byte) (cover ? 1 : 0));
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
