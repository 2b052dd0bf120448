/*
 * Gson-mapped tag that can also be sent through a Parcel. The Parcel constructor and writeToParcel
 * must keep the same field order: the enum goes as its constant name and the media as a nested
 * Parcelable. Localized name, order index and media play no part in equality.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A GOR tag on an itinerary: a collection, a description tag or a preferred travel month.
 * Two tags are equal when name and type are.
 */
public class Tag implements Parcelable {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("localizedName")
    private String localizedName;

    @Expose
    @SerializedName("tagType")
    private TagType tagType;

    @Expose
    @SerializedName("orderIndexWithinType")
    private int orderIndexWithinType;

    @Expose
    @SerializedName("media")
    private Media media;

    public Tag() {
    }

    protected Tag(Parcel in) {
        // Same order as writeToParcel.
        name = in.readString();
        localizedName = in.readString();
        // tagType is written as its constant name or as null. A null is read back as null rather
        // than passed to valueOf, which throws on null; a name that matches no constant would
        // throw IllegalArgumentException.
        String type = in.readString();
        tagType = type == null ? null : TagType.valueOf(type);
        orderIndexWithinType = in.readInt();
        // Media's class loader lets the Parcel find Media's CREATOR when it rebuilds the nested
        // object; a null media is written and read back as null.
        media = in.readParcelable(Media.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }

    public TagType getTagType() {
        return tagType;
    }

    public void setTagType(TagType tagType) {
        this.tagType = tagType;
    }

    public int getOrderIndexWithinType() {
        return orderIndexWithinType;
    }

    public void setOrderIndexWithinType(int orderIndexWithinType) {
        this.orderIndexWithinType = orderIndexWithinType;
    }

    public Media getMedia() {
        return media;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Tag other = (Tag) obj;
        // Two null names compare equal; enum constants compare by identity, so a null type only
        // equals a null type.
        return (name == null ? other.name == null : name.equals(other.name)) && tagType == other.tagType;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields equals uses, with 0 for a null, so equal tags always hash
        // alike; a tag with a null name and a null type hashes to 0.
        return 31 * (name == null ? 0 : name.hashCode()) + (tagType == null ? 0 : tagType.hashCode());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(localizedName);
        dest.writeString(tagType == null ? null : tagType.name());
        dest.writeInt(orderIndexWithinType);
        dest.writeParcelable(media, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
