/*
 * Represents one postal address of a contact: type code, id, label and the street, post code,
 * city, region and country strings, plus its index in the owning Contact's list. parseType
 * converts between the integer ADDRESS_TYPE codes and their upper-case names in both directions.
 * formatAddress and formatAddressWithCountry build display text and drop parts that are missing or
 * empty. getCountryNameFromIso3Code lazily builds a lookup of ISO3 codes to country names. The
 * Parcel constructor and writeToParcel share one field order.
 */
package com.obsatro.mydrive.commons.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactAddress implements Parcelable {

    public static final int ADDRESS_TYPE_CUSTOM = 0;

    public static final int ADDRESS_TYPE_HOME = 1;

    public static final int ADDRESS_TYPE_WORK = 2;

    public static final int ADDRESS_TYPE_OTHER = 3;

    public static final String ADDRESS_TYPE_CUSTOM_STRING = "CUSTOM";

    public static final String ADDRESS_TYPE_HOME_STRING = "HOME";

    public static final String ADDRESS_TYPE_WORK_STRING = "WORK";

    public static final String ADDRESS_TYPE_OTHER_STRING = "OTHER";

    /**
     * Maps ISO3 country codes to localized country names. It is built on the first lookup for each
     * instance, and it is not parcelled or compared.
     */
    private Map<String, String> mCodeCountryMap;

    /**
     * Set by Contact.addAddress to this entry's list position. It is parcelled, but equals ignores
     * it.
     */
    private int mIndex;

    /**
     * Holds one of the ADDRESS_TYPE_ codes. Values outside them print as OTHER.
     */
    private int mType;

    private long mId;

    private String mLabel;

    private String mCity;

    private String mStreet;

    private String mCountry;

    private String mRegion;

    private String mPostCode;

    public ContactAddress() {
    }

    /**
     * Reads fields in the order writeToParcel writes them, so both must change together.
     */
    public ContactAddress(final Parcel in) {
        mIndex = in.readInt();
        mType = in.readInt();
        mId = in.readLong();
        mLabel = in.readString();
        mCity = in.readString();
        mStreet = in.readString();
        mCountry = in.readString();
        mRegion = in.readString();
        mPostCode = in.readString();
    }

    public void setIndex(final int index) {
        mIndex = index;
    }

    public void setType(final int type) {
        mType = type;
    }

    public void setId(final long id) {
        mId = id;
    }

    public void setLabel(final String label) {
        mLabel = label;
    }

    public void setCity(final String city) {
        mCity = city;
    }

    /**
     * Puts the two street parts in the order they appear in formattedAddr. For example, with parts
     * "12" and "Main St" and formattedAddr "Main St 12", indexOf gives 8 and 0, so the street
     * becomes "Main St 12".
     */
    public void setStreet(final String streetPart1, final String streetPart2,
                          final String formattedAddr) {
        // A part missing from formattedAddr gives -1 and so counts as coming first.
        if (formattedAddr.indexOf(streetPart1) > formattedAddr.indexOf(streetPart2)) {
            mStreet = streetPart2 + ' ' + streetPart1;
        } else {
            mStreet = streetPart1 + ' ' + streetPart2;
        }
    }

    public void setStreet(final String street) {
        mStreet = street;
    }

    public void setCountry(final String country) {
        mCountry = country;
    }

    public void setRegion(final String region) {
        mRegion = region;
    }

    public void setPostCode(final String postCode) {
        mPostCode = postCode;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getType() {
        return mType;
    }

    public long getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getCity() {
        return mCity;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getRegion() {
        return mRegion;
    }

    public String getPostCode() {
        return mPostCode;
    }

    /**
     * Compares case-insensitively, so "home" gives ADDRESS_TYPE_HOME. Any unknown text gives
     * OTHER. The argument must be non-null.
     */
    public static int parseType(final String type) {
        if (ADDRESS_TYPE_HOME_STRING.equals(type.toUpperCase())) {
            return ContactAddress.ADDRESS_TYPE_HOME;
        } else if (ADDRESS_TYPE_WORK_STRING.equals(type.toUpperCase())) {
            return ContactAddress.ADDRESS_TYPE_WORK;
        } else if (ADDRESS_TYPE_CUSTOM_STRING.equals(type.toUpperCase())) {
            return ContactAddress.ADDRESS_TYPE_CUSTOM;
        } else {
            return ContactAddress.ADDRESS_TYPE_OTHER;
        }
    }

    public String getCountryNameFromIso3Code(final String iso3Code) {
        if (mCodeCountryMap == null) {
            mCodeCountryMap = new HashMap<>();
            final String[] countries = Locale.getISOCountries();
            for (final String country : countries) {
                // Country names come from getDisplayCountry, so they follow the device's default
                // display locale.
                final Locale locale =
                        new Locale(Locale.getDefault().getLanguage(), country);
                final String countryCode = locale.getISO3Country();
                final String countryName = locale.getDisplayCountry();
                mCodeCountryMap.put(countryCode, countryName);
            }
        }
        // Unknown codes, and codes whose name is empty, give "" instead of null.
        return TextUtils.isEmpty(mCodeCountryMap.get(iso3Code)) ? "" : mCodeCountryMap
                .get(iso3Code);
    }

    public String formatAddress() {
        final List<String> address = new ArrayList<>();
        address.add(mStreet);
        // If either the post code or the city is missing, each is added separately so the one
        // present survives the filtering below without a stray space. For example, post code
        // "10115" with city "Berlin" gives "10115 Berlin", while an empty post code leaves just
        // "Berlin".
        if ((TextUtils.isEmpty(mPostCode)) || (TextUtils.isEmpty(mCity))) {
            address.add(mPostCode);
            address.add(mCity);
        } else {
            address.add(mPostCode + ' ' + mCity);
        }
        // Removing null and "" entries stops the join from producing empty segments such as ", ,
        // Berlin".
        address.removeAll(Collections.singleton(null));
        address.removeAll(Collections.singleton(""));
        // A full address gives "Main St 12, 10115 Berlin".
        return TextUtils.join(", ", address);
    }

    public String formatAddressWithCountry() {
        // Region and country are appended only when non-empty, so "Main St 12, 10115 Berlin" with
        // country "Germany" and no region becomes "Main St 12, 10115 Berlin, Germany".
        return formatAddress() + (TextUtils.isEmpty(mRegion) ? "" : ", " + mRegion) + (TextUtils
                .isEmpty(mCountry) ? "" : ", " + mCountry);
    }

    @Override
    public String toString() {
        final List<String> address = new ArrayList<>();
        // The private parseType(int) turns the code into its name, such as 2 into "WORK".
        address.add(parseType(mType));
        address.add(mStreet);
        address.add(mPostCode);
        address.add(getRegion());
        address.add(mCity);
        address.add(mCountry);
        return TextUtils.join(" ", address);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        final ContactAddress address = (ContactAddress) obj;
        // Compares the type and the five location strings only. Index, id and label are ignored,
        // and hashCode uses the same six fields.
        return (Objects.equal(mType, address.mType) && Objects.equal(mCity, address.mCity)
                && Objects.equal(mStreet, address.mStreet) && Objects
                .equal(mCountry, address.mCountry)
                && Objects.equal(mRegion, address.mRegion)
                && Objects.equal(mPostCode, address.mPostCode));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mType, mCity, mStreet, mCountry, mRegion, mPostCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The wire order is index, type, id, then the six strings. The Parcel constructor must
        // read the same order.
        dest.writeInt(mIndex);
        dest.writeInt(mType);
        dest.writeLong(mId);
        dest.writeString(mLabel);
        dest.writeString(mCity);
        dest.writeString(mStreet);
        dest.writeString(mCountry);
        dest.writeString(mRegion);
        dest.writeString(mPostCode);
    }

    public static final Parcelable.Creator<ContactAddress> CREATOR =
            new Parcelable.Creator<ContactAddress>() {
                @Override
                public ContactAddress createFromParcel(final Parcel parcel) {
                    return new ContactAddress(parcel);
                }

                @Override
                public ContactAddress[] newArray(final int i) {
                    return new ContactAddress[i];
                }
            };

    /**
     * Any code other than HOME, WORK or CUSTOM maps to "OTHER".
     */
    private static String parseType(final int type) {
        switch (type) {
            case ADDRESS_TYPE_HOME:
                return ADDRESS_TYPE_HOME_STRING;
            case ADDRESS_TYPE_WORK:
                return ADDRESS_TYPE_WORK_STRING;
            case ADDRESS_TYPE_CUSTOM:
                return ADDRESS_TYPE_CUSTOM_STRING;
            default:
                return ADDRESS_TYPE_OTHER_STRING;
        }
    }
}
