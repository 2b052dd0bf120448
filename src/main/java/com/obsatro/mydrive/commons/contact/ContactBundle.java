/*
 * Bundles the result of choosing one contact address into a single immutable value: contact and
 * address ids, display name, thumbnail URI, display and route address text, and coordinates. All
 * fields are public and final and are set once by a constructor. It is Parcelable for passing
 * between components under the given bundle keys. The Parcel constructor and writeToParcel share a
 * field order in which the thumbnail comes last.
 */
package com.obsatro.mydrive.commons.contact;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ContactBundle implements Parcelable {

    public static final String BUNDLE_KEY = "BUNDLE-CONTACT-KEY";

    public static final String NKW_ADDRESS_BUNDLE_KEY = "NKW-ADDRESS-BUNDLE-KEY";

    public final long contactId;

    public final long addressId;

    public final String displayName;

    public final Uri thumbnailUri;

    public final String displayAddress;

    public final String routeAddress;

    /**
     * Stays at 0.0 when the six-argument constructor is used, so 0,0 here can also mean no
     * position was given.
     */
    public final double latitude;

    public final double longitude;

    public ContactBundle(final long contactId, final long addressId,
            final String name, final Uri thumbnailUri, final String displayAddress,
            final String routeAddress) {
        // Passes 0 for both latitude and longitude.
        this(contactId, addressId, name, thumbnailUri, displayAddress, routeAddress, 0, 0);
    }

    public ContactBundle(final long contactId, final long addressId,
            final String name, final Uri thumbnailUri, final String displayAddress,
            final String routeAddress,
            final double latitude, final double longitude) {
        this.contactId = contactId;
        this.addressId = addressId;
        this.displayName = name;
        this.thumbnailUri = thumbnailUri;
        this.displayAddress = displayAddress;
        this.routeAddress = routeAddress;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The read order is contactId, addressId, displayName, displayAddress, routeAddress, latitude,
     * longitude, then the thumbnail string. This differs from the field declaration order but
     * matches writeToParcel.
     */
    protected ContactBundle(Parcel in) {
        contactId = in.readLong();
        addressId = in.readLong();
        displayName = in.readString();
        displayAddress = in.readString();
        routeAddress = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        String uri = in.readString();
        // A null string was written for a missing thumbnail, so it is restored as a null Uri.
        if (uri == null) {
            thumbnailUri = null;
        } else {
            thumbnailUri = Uri.parse(uri);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeLong(addressId);
        dest.writeString(displayName);
        dest.writeString(displayAddress);
        dest.writeString(routeAddress);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // The URI goes out as its string form. Null is written explicitly so the reader still
        // finds a string slot at the end.
        if (thumbnailUri != null) {
            dest.writeString(thumbnailUri.toString());
        } else {
            dest.writeString(null);
        }
    }

    public static final Parcelable.Creator<ContactBundle> CREATOR =
            new Parcelable.Creator<ContactBundle>() {
                @Override
                public ContactBundle createFromParcel(final Parcel parcel) {
                    return new ContactBundle(parcel);
                }

                @Override
                public ContactBundle[] newArray(final int i) {
                    return new ContactBundle[i];
                }
            };

    @Override
    public String toString() {
        // Includes every field, with null references printed as "null".
        return "ContactBundle{" +
                "contactId=" + contactId +
                ", addressId=" + addressId +
                ", displayName=" + displayName +
                ", thumbnailUri=" + thumbnailUri +
                ", displayAddress=" + displayAddress +
                ", routeAddress=" + routeAddress +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
