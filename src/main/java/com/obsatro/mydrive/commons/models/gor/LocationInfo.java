/*
 * Holds one location from the GOR response, filled either by Gson through the @SerializedName
 * fields or by one of three constructors, and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same fields in the same order. Enums travel
 * as their ordinal, with -1 standing for null. The poi flag is transient, so Gson skips it and
 * writeToParcel does not write it, which leaves it false on any copy built from JSON or from a
 * Parcel. Coordinates are kept as a two-element array with latitude first.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obsatro.mydrive.commons.models.MADCoordinates;

import java.util.ArrayList;

/**
 * Data Object representing location info from the GOR response.
 * <p>
 * <br> Formatted Address is a plain address string.
 * <br> PoiCategory is a text representation of the POI category.
 * <br> PoiSubCategories is a list of POI subcategories.
 * <br> Point is an array of two elements: Latitude and Longitude.
 */
public class LocationInfo implements Parcelable {
    @SerializedName("poiName")
    private String poiName;
    @SerializedName("formattedAddress")
    private String formattedAddress;
    @SerializedName("externalID")
    private String externalID;
    @SerializedName("provider")
    private LocationInfoProviderDTO provider;
    @SerializedName("type")
    private LocationInfoTypeDTO type;
    @SerializedName("customName")
    private String customName;
    @SerializedName("poiCategory")
    private String poiCategory;
    @SerializedName("poiSubcategories")
    private ArrayList<String> poiSubcategories;
    @SerializedName("street")
    private String street;
    @SerializedName("houseNumber")
    private String houseNumber;
    @SerializedName("postCode")
    private String postCode;
    @SerializedName("city")
    private String city;
    @SerializedName("countryISO3")
    private String countryISO3;
    @SerializedName("boundingBox")
    private PointBoundingBoxDTO boundingBox;
    /**
     * Transient, so Gson leaves it out, and writeToParcel does not write it either. Only the
     * constructors and setPoi give it a value.
     */
    private transient boolean poi;
    /**
     * Latitude at index 0 and longitude at index 1, as built by getPoint. The array is assigned
     * and returned as is, so the caller and this object share the same array.
     */
    @SerializedName("point")
    private double[] point;

    public LocationInfo() {
    }

    /**
     * Builds a point of interest from a name, an address and coordinates. Provider is always
     * TOM_TOM and type is always POI, whatever poi says. A null position becomes the point {0, 0},
     * and every field not set here stays null.
     */
    public LocationInfo(String poiName, String formattedAddress, boolean poi, MADCoordinates position) {
        this.poiName = poiName;
        this.formattedAddress = formattedAddress;
        this.poi = poi;
        this.provider = LocationInfoProviderDTO.TOM_TOM;
        this.type = LocationInfoTypeDTO.POI;
        point = getPoint(position);
    }

    public LocationInfo(String poiName,
                        String formattedAddress,
                        double[] point,
                        String externalID,
                        LocationInfoProviderDTO provider,
                        LocationInfoTypeDTO type,
                        String customName,
                        String poiCategory,
                        ArrayList<String> poiSubcategories,
                        String street,
                        String houseNumber,
                        String postCode,
                        String city,
                        String countryISO3,
                        PointBoundingBoxDTO boundingBox,
                        boolean poi
    ) {
        this.poiName = poiName;
        this.formattedAddress = formattedAddress;
        this.point = point;
        this.externalID = externalID;
        this.provider = provider;
        this.type = type;
        this.customName = customName;
        this.poiCategory = poiCategory;
        this.poiSubcategories = poiSubcategories;
        this.street = street;
        this.houseNumber = houseNumber;
        this.postCode = postCode;
        this.city = city;
        this.countryISO3 = countryISO3;
        this.boundingBox = boundingBox;
        this.poi = poi;
    }

    /**
     * Sets only address, point, provider and type. poiName, the address parts and the rest stay
     * null, and poi stays false.
     */
    public LocationInfo(
            String formattedAddress,
            double[] point,
            LocationInfoProviderDTO provider,
            LocationInfoTypeDTO type
    ) {
        this.formattedAddress = formattedAddress;
        this.point = point;
        this.provider = provider;
        this.type = type;
    }


    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public boolean isPoi() {
        return poi;
    }

    public void setPoi(boolean poi) {
        this.poi = poi;
    }

    public double[] getPoint() {
        return point;
    }

    public void setPoint(double[] point) {
        this.point = point;
    }

    public String getExternalID() {
        return externalID;
    }

    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }

    public LocationInfoProviderDTO getProvider() {
        return provider;
    }

    public void setProvider(LocationInfoProviderDTO provider) {
        this.provider = provider;
    }

    public LocationInfoTypeDTO getType() {
        return type;
    }

    public void setType(LocationInfoTypeDTO type) {
        this.type = type;
    }


    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }


    public String getPoiCategory() {
        return poiCategory;
    }

    public void setPoiCategory(String poiCategory) {
        this.poiCategory = poiCategory;
    }

    public ArrayList<String> getPoiSubcategories() {
        return poiSubcategories;
    }

    public void setPoiSubcategories(ArrayList<String> poiSubcategories) {
        this.poiSubcategories = poiSubcategories;
    }


    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryISO3() {
        return countryISO3;
    }

    public void setCountryISO3(String countryISO3) {
        this.countryISO3 = countryISO3;
    }

    public PointBoundingBoxDTO getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(PointBoundingBoxDTO boundingBox) {
        this.boundingBox = boundingBox;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.poiName);
        dest.writeString(this.formattedAddress);
        // writeDoubleArray accepts null, and the matching createDoubleArray in the reader then
        // returns null.
        dest.writeDoubleArray(this.point);
        dest.writeString(this.externalID);
        // Enums are written as ordinals, with -1 for null. For example, TRIP_ADVISOR is written as
        // 1 and read back as values()[1]. Reordering or inserting constants in
        // LocationInfoProviderDTO or LocationInfoTypeDTO changes which value a stored ordinal maps
        // back to.
        dest.writeInt(this.provider == null ? -1 : this.provider.ordinal());
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.customName);
        dest.writeString(this.poiCategory);
        // The subcategory list goes through Java serialization, and the reader casts the result
        // back to ArrayList<String>.
        dest.writeSerializable(this.poiSubcategories);
        dest.writeString(this.street);
        dest.writeString(this.houseNumber);
        dest.writeString(this.postCode);
        dest.writeString(this.city);
        dest.writeString(this.countryISO3);
        // The bounding box is written through its own writeToParcel. A null box is allowed and
        // reads back as null.
        dest.writeParcelable(this.boundingBox, flags);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A change to one side
     * must be mirrored on the other, or every later field reads the wrong data. poi is not read
     * and stays false.
     */
    protected LocationInfo(Parcel in) {
        this.poiName = in.readString();
        this.formattedAddress = in.readString();
        this.point = in.createDoubleArray();
        this.externalID = in.readString();
        int tmpProvider = in.readInt();
        // -1 restores null. Any other value is used as an index into values(), so it must be a
        // valid ordinal of the current enum.
        this.provider = tmpProvider == -1 ? null : LocationInfoProviderDTO.values()[tmpProvider];
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : LocationInfoTypeDTO.values()[tmpType];
        this.customName = in.readString();
        this.poiCategory = in.readString();
        this.poiSubcategories = (java.util.ArrayList<String>) in.readSerializable();
        this.street = in.readString();
        this.houseNumber = in.readString();
        this.postCode = in.readString();
        this.city = in.readString();
        this.countryISO3 = in.readString();
        // The PointBoundingBoxDTO class loader is passed so the framework can locate that class
        // and its CREATOR when rebuilding the box.
        this.boundingBox = in.readParcelable(PointBoundingBoxDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel source) {
            return new LocationInfo(source);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    /**
     * Turns coordinates into the {latitude, longitude} array stored in point. A null position
     * gives {0.0, 0.0} rather than null, so point is never null after the four-argument
     * constructor. Example: latitude 51.5 and longitude -0.12 give {51.5, -0.12}.
     */
    private double[] getPoint(MADCoordinates position) {
        if (position == null) {
            return new double[]{0D, 0D};
        }
        return new double[]{position.getLatitude(), position.getLongitude()};
    }
}
