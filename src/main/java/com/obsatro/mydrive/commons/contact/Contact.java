/*
 * Holds one contact from the device address book: an id, a display name, thumbnail and photo URIs,
 * and an ordered list of ContactAddress entries. Callers either build it whole through a
 * constructor or fill an empty one through the setters and addAddress. It is Parcelable, so it can
 * be passed in a Bundle under BUNDLE_KEY, and the Parcel constructor must read fields in exactly
 * the order writeToParcel writes them. Equality and hashing use the name, both URIs and the
 * address list, but not the id. ContactComparator orders contacts by display name with a
 * locale-aware Collator.
 */
package com.obsatro.mydrive.commons.contact;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Contact implements Parcelable {

    public static final String BUNDLE_KEY = "Contact";

    private long mId;

    private String mDisplayName;

    private Uri mThumbnailUri;

    private Uri mPhotoUri;

    /**
     * Each constructor creates its own list, so this contact owns it. List order is the order that
     * addAddress numbers the entries by.
     */
    private final List<ContactAddress> mAddresses;

    /**
     * The caller's entries are copied into a new list, so later changes to the caller's list do
     * not reach this contact. The address indices are left as they are, and the thumbnail starts
     * as null.
     */
    public Contact(final String displayName, final Uri photoUri,
                   final List<ContactAddress> addresses) {
        mDisplayName = displayName;
        mThumbnailUri = null;
        mPhotoUri = photoUri;
        mAddresses = new ArrayList<>();
        mAddresses.addAll(addresses);
    }

    public Contact(final String displayName, final Uri photoUri,
                   final ContactAddress[] addresses) {
        this(displayName, photoUri, new ArrayList<>(Arrays.asList(addresses)));
    }

    public Contact() {
        this(null, null, new ArrayList<>());
    }

    /**
     * The list is new, but it holds the same ContactAddress objects, so editing an address through
     * the copy also changes it in the original.
     */
    public Contact(final Contact contact) {
        mId = contact.mId;
        mDisplayName = contact.mDisplayName;
        mThumbnailUri = contact.mThumbnailUri;
        mPhotoUri = contact.mPhotoUri;
        mAddresses = new ArrayList<>(contact.mAddresses);
    }

    /**
     * Reads id, name, thumbnail string, photo string, then the typed address list, matching
     * writeToParcel. A null string becomes a null Uri.
     */
    Contact(final Parcel in) {
        mId = in.readLong();
        mDisplayName = in.readString();
        final String thumbnailUri = in.readString();
        mThumbnailUri = (thumbnailUri != null) ? Uri.parse(thumbnailUri) : null;
        final String photoUri = in.readString();
        mPhotoUri = (photoUri != null) ? Uri.parse(photoUri) : null;
        mAddresses = new ArrayList<>();
        in.readTypedList(mAddresses, ContactAddress.CREATOR);
    }

    public boolean hasAddress() {
        return !mAddresses.isEmpty();
    }

    public void setId(final long id) {
        mId = id;
    }

    public void setDisplayName(final String displayName) {
        mDisplayName = displayName;
    }

    public void setThumbnailUri(final Uri thumbnailUri) {
        mThumbnailUri = thumbnailUri;
    }

    public void setPhotoUri(final Uri photoUri) {
        mPhotoUri = photoUri;
    }

    /**
     * The new address gets the list size before the add. With two addresses present, it gets index
     * 2, so indices follow list position only for addresses added here.
     */
    public void addAddress(final ContactAddress address) {
        int index = mAddresses.size();
        address.setIndex(index);
        mAddresses.add(address);
    }

    public long getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getThumbnailUri() {
        return mThumbnailUri;
    }

    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    /**
     * Returns the live list. Changes to it alter this contact, including its equals and hashCode
     * result.
     */
    public List<ContactAddress> getAddresses() {
        return mAddresses;
    }

    @Override
    public String toString() {
        // Builds output like "Anna;Main St 12, 10115 Berlin;". A null name is skipped, and each
        // address adds its formatAddress text plus a trailing ';'.
        final StringBuilder sb = new StringBuilder(64);
        if (mDisplayName != null) {
            sb.append(mDisplayName).append(';');
        }
        for (final ContactAddress address : mAddresses) {
            sb.append(address.formatAddress()).append(';');
        }
        return sb.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final Contact that = (Contact) obj;
        // mId is left out on purpose by this comparison, so two contacts with different ids but
        // the same name, URIs and addresses are equal. hashCode uses the same four fields to stay
        // consistent.
        return (Objects.equal(mDisplayName, that.mDisplayName) && Objects.equal(mThumbnailUri,
                that.mThumbnailUri) && Objects.equal(mPhotoUri, that.mPhotoUri) && Objects
                .equal(mAddresses, that.mAddresses));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mDisplayName, mThumbnailUri, mPhotoUri, mAddresses);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The field order here is the wire format read by Contact(Parcel). Null URIs are written
        // as null strings.
        dest.writeLong(mId);
        dest.writeString(mDisplayName);
        dest.writeString(mThumbnailUri != null ? mThumbnailUri.toString() : null);
        dest.writeString(mPhotoUri != null ? mPhotoUri.toString() : null);
        dest.writeTypedList(mAddresses);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(final Parcel parcel) {
            return new Contact(parcel);
        }

        @Override
        public Contact[] newArray(final int i) {
            return new Contact[i];
        }
    };

    static class ContactComparator implements Comparator<Contact> {

        @Override
        public int compare(Contact contact1, Contact contact2) {

            Collator collator = Collator.getInstance();
            // PRIMARY strength compares base letters only, so names that differ only in case, such
            // as "anna" and "Anna", compare as 0.
            collator.setStrength(Collator.PRIMARY);
            // Null names sort before all others, and two null names are equal. For example, (null,
            // "Bob") gives -1.
            if (contact1.getDisplayName() == null) {
                return contact2.getDisplayName() == null ? 0 : -1;
            } else if (contact2.getDisplayName() == null) {
                return 1;
            } else {
                return collator.compare(contact1.getDisplayName(), contact2.getDisplayName());
            }
        }
    }

}
