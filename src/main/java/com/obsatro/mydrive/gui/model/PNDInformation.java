/*
 * Holds four identifying strings for a PND (MAC address, connection type, MUID, model) and moves
 * them between Android components as a Parcelable. parseURL reads them from the query parameters
 * of a URL, and isValidPNDInformationFormat checks them with the per-field validators.
 * needsAppLink tells callers whether the connection type is BYOC.
 */
package com.obsatro.mydrive.gui.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PNDInformation implements Parcelable {
    /**
     * Single-letter query-parameter names read by parseURL; a missing parameter yields a null
     * field.
     */
    private final static String MAC_ADDRESS_PARSING_FIELD = "a";
    private final static String TYPE_PARSING_FIELD = "t";
    private final static String MUID_PARSING_FIELD = "s";
    private final static String MODEL_NAME_PARSING_FIELD = "m";

    /**
     * "B" in the t parameter maps to BYOC; any other value, including a missing one, becomes GPRS.
     */
    private final static String TYPE_GPRS_CONNECTED = "GPRS";
    private final static String TYPE_BRING_YOUR_OWN_CONNECTIVITY = "BYOC";
    private final static String TYPE_BRING_YOUR_OWN_CONNECTIVITY_PARSED_FIELD = "B";



    public final String mMacAddress;
    public final String mType;
    public final String mMUID;
    public final String mModel;

    public PNDInformation(String macAddress, String type, String MUID, String model) {
        this.mMacAddress = macAddress;
        this.mType = type;
        this.mMUID = MUID;
        this.mModel = model;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other mismatches the fields.
     */
    protected PNDInformation(Parcel in) {
        mMacAddress = in.readString();
        mType = in.readString();
        mMUID = in.readString();
        mModel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mMacAddress);
        parcel.writeString(mType);
        parcel.writeString(mMUID);
        parcel.writeString(mModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PNDInformation> CREATOR = new Creator<PNDInformation>() {
        @Override
        public PNDInformation createFromParcel(Parcel in) {
            return new PNDInformation(in);
        }

        @Override
        public PNDInformation[] newArray(int size) {
            return new PNDInformation[size];
        }
    };


    public static PNDInformation parseURL(String pndUrl) {
        final Uri androidIntentUri = Uri.parse(pndUrl);
        final String macAddress = androidIntentUri.getQueryParameter(MAC_ADDRESS_PARSING_FIELD);
        final String connectivity = androidIntentUri.getQueryParameter(TYPE_PARSING_FIELD);
        // Because of this default, mType is never null after parseURL even when t is absent.
        String type = TYPE_GPRS_CONNECTED;

        if(TYPE_BRING_YOUR_OWN_CONNECTIVITY_PARSED_FIELD.equalsIgnoreCase(connectivity)) {
            type = TYPE_BRING_YOUR_OWN_CONNECTIVITY;
        }

        final String muid = androidIntentUri.getQueryParameter(MUID_PARSING_FIELD);
        final String model = androidIntentUri.getQueryParameter(MODEL_NAME_PARSING_FIELD);

        return new PNDInformation(macAddress, type, muid, model);
    }

    /**
     * All four fields must be non-null and pass their own validator; a null object gives false.
     */
    public static boolean isValidPNDInformationFormat(PNDInformation pndInformationToValidate) {
        if(pndInformationToValidate != null && pndInformationToValidate.mMacAddress != null
                && pndInformationToValidate.mType != null && pndInformationToValidate.mMUID != null
                && pndInformationToValidate.mModel != null) {
            if(isValidMAC(pndInformationToValidate.mMacAddress)
                && isValidType(pndInformationToValidate.mType)
                && isValidMuid(pndInformationToValidate.mMUID)
                && isValidModel(pndInformationToValidate.mModel)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidMAC(String mac) {
        if(mac == null) {
            return false;
        }
        // The ^ and $ anchors make find() match the whole string: "00:1A:2b:3C:4D:5E" passes,
        // while dashes or a trailing character fail.
        final String REGEX = "^[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}$";

        // The pattern is compiled again on every call.
        final Pattern pattern = Pattern.compile(REGEX);
        Matcher matcher = pattern.matcher(mac);
        return matcher.find();
    }

    public static boolean isValidType(String type) {
        // Case-insensitive, so "gprs" and "byoc" are valid, but "B", the raw URL value, is not.
        if(TYPE_BRING_YOUR_OWN_CONNECTIVITY.equalsIgnoreCase(type)
                || TYPE_GPRS_CONNECTED.equalsIgnoreCase(type)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidMuid(String muid) {
        // The length must be 10 to 20 inclusive, with no space: 9 characters fails and 20 passes;
        // other whitespace is not checked.
        if(muid == null || muid.length() < 10 || muid.length() > 20 || muid.contains(" ")) {
            return false;
        }
        return true;
    }

    public static boolean isValidModel(String model) {
        // Only the length is checked, from 6 to 100 characters inclusive; any characters are
        // allowed.
        if(model == null || model.length() < 6 || model.length() > 100) {
            return false;
        }
        return true;
    }

    public boolean needsAppLink() {
        // True only for BYOC, matched case-insensitively; GPRS and null types return false.
        return TYPE_BRING_YOUR_OWN_CONNECTIVITY.equalsIgnoreCase(mType);
    }
}
