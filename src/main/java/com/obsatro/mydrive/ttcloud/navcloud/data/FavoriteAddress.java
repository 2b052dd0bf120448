/*
 * Stores a favorite's address as Gson-built JSON in a location's address attribute and reads a
 * display string back from it. The constructor fills only formattedAddress, passed through
 * Address.unformatAddress, and origin. parseAddressFromJson returns formattedAddress with the
 * country code appended when it is missing, or null for empty or unparseable input.
 */
package com.obsatro.mydrive.ttcloud.navcloud.data;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address;

public class FavoriteAddress {

    private static final String TAG = "FavoriteAddress";

    /**
     * Tags stored in origin; the constructor always sets NKW.
     */
    public static final String NKW = "NKW";
    public static final String LBS = "LBS";

    private String street;
    private String number;
    private String postcode;
    private String place;
    private String countryCodeISO3;
    private String formattedAddress;
    private String origin;

    public FavoriteAddress(String address) {
        formattedAddress = Address.unformatAddress(address);
        origin = NKW;
    }

    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static String parseAddressFromJson(String address) {
        String retVal = null;

        // TextUtils.isEmpty covers both null and the empty string, and both give null.
        if (!TextUtils.isEmpty(address)) {
            try {
                Gson gson = new Gson();
                FavoriteAddress favoriteAddress = gson.fromJson(address, FavoriteAddress.class);
                favoriteAddress.repairMissingCountryCode();
                retVal = favoriteAddress.getFormattedAddress();
            } catch (Exception e) {
                Log.w(TAG, "Could not parse location's address attribute");
            }
        }

        return retVal;
    }

    private void repairMissingCountryCode() {
        // Example: "Main St 1, Town" with code "ABC" becomes "Main St 1, Town, ABC"; the check is
        // a substring test, so an address that already contains the code is left unchanged.
        if (countryCodeISO3 != null && !formattedAddress.contains(countryCodeISO3)) {
            formattedAddress += ", " + countryCodeISO3;
        }
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getCountryCodeISO3() {
        return countryCodeISO3;
    }

    public void setCountryCodeISO3(String countryCodeISO3) {
        this.countryCodeISO3 = countryCodeISO3;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
