/*
 * Holds the key returned by a media POST together with its MediaReference entries, read by Gson
 * and passed between components as a Parcelable.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Data Object representing media POST response from the GOR response.
 */
public class PostMediaResponse implements Parcelable {
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("references")
    private MediaReference[] references;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public MediaReference[] getReferences() {
        return references;
    }

    public void setReferences(MediaReference[] references) {
        this.references = references;
    }

    // Parcel
    protected PostMediaResponse(Parcel in) {
        this.key = in.readString();
        // readParcelableArray returns a Parcelable[], which cannot be cast to MediaReference[].
        // Arrays.copyOf builds an array of the right type holding the same elements. A null array
        // stays null.
        Parcelable[] parcelables = in.readParcelableArray(MediaReference.class.getClassLoader());
        this.references = parcelables == null ? null
                : Arrays.copyOf(parcelables, parcelables.length, MediaReference[].class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        // Each element is written together with its class name, which is why the reader passes the
        // MediaReference class loader. The flags argument is not forwarded here; 0 is passed
        // instead.
        dest.writeParcelableArray(this.references, 0);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PostMediaResponse> CREATOR = new Parcelable.Creator<PostMediaResponse>() {
        @Override
        public PostMediaResponse createFromParcel(Parcel source) {
            return new PostMediaResponse(source);
        }

        @Override
        public PostMediaResponse[] newArray(int size) {
            return new PostMediaResponse[size];
        }
    };
}
