/*
 * Reads device contacts and their postal addresses from the Android contacts provider, and writes
 * address edits back. loadContacts runs two queries: one builds a map of contacts keyed by contact
 * id, kept in the first query's sort order, and a second query over postal data rows attaches each
 * address to its contact by that id. loadContactsContainsAddress filters the result, and
 * getContactWithAddress searches it. isContactEditable combines these with editContactAddress to
 * find out whether a write to a contact's address is actually stored.
 */
package com.obsatro.mydrive.commons.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import com.obsatro.mydrive.commons.utils.Preferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactsManager {

    private final ContentResolver mContentResolver;
    private final Context mAppContext;

    public ContactsManager(Context appContext, ContentResolver contentResolver) {
        mAppContext = appContext;
        mContentResolver = contentResolver;
    }

    /**
     * Queries the provider again on every call and returns a new list. A contact with no postal
     * data row still appears, but no address is added to it.
     */
    public synchronized List<Contact> loadContacts() {
        LinkedHashMap<Long, Contact> contacts = readContacts();
        addAddresses(contacts);
        return asList(contacts);
    }

    /**
     * Keeps a contact only if at least one of its addresses formats to a non-empty string.
     * Contacts for which hasAddress() is false, or whose addresses all format empty, are dropped
     * through the iterator, so the list is never changed by a call that bypasses the loop's
     * iterator.
     */
    public synchronized List<Contact> loadContactsContainsAddress() {
        List<Contact> contactsAsArray = loadContacts();
        Iterator<Contact> iterator = contactsAsArray.iterator();
        while (iterator.hasNext()) {
            Contact next = iterator.next();
            boolean shouldRemove = true;
            if(next.hasAddress()) {
                for (ContactAddress address : next.getAddresses()) {
                    if(!TextUtils.isEmpty(address.formatAddress())) {
                        shouldRemove = false;
                    }
                }
            }
            if(shouldRemove) {
                iterator.remove();
            }
        }
        return contactsAsArray;
    }

    /**
     * Returns false when the id is absent from the contacts with a usable address; such a contact
     * always has at least one address, so get(0) is reached only on a non-empty list. Each lookup
     * here reloads every contact from the provider.
     */
    public boolean isContactEditable(long contactId) {
        Contact contact = getContactWithAddress(contactId);
        ContactAddress address = contact != null ? contact.getAddresses().get(0) : null;
        if (address != null) {
            //change the city, read it back and, if the change was stored, set the original city back;
            //the contact counts as editable only when the change was stored
            String cityBeforeChange = getCityFromContactWithAddress(contact);
            // Adding a trailing space makes a value that differs from the original, so an
            // unchanged read-back shows the write was not stored; for example "Lyon" is written as
            // "Lyon ".
            String cityWithChange = cityBeforeChange + " ";
            address.setCity(cityWithChange);
            editContactAddress(address.getId(), address);
            // Reloads from the provider rather than reusing the in-memory address, which already
            // holds the changed city and would always compare equal.
            Contact contactWithAddressChangedCity = getContactWithAddress(contactId);
            String cityAfterChange = getCityFromContactWithAddress(contactWithAddressChangedCity);
            if (cityWithChange.equals(cityAfterChange)) {
                // The original city is written back only when the change was stored; otherwise
                // there is nothing to undo.
                address.setCity(cityBeforeChange);
                editContactAddress(address.getId(), address);
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search over a fresh filtered load. Returns null both for an unknown id and for a
     * contact with no non-empty address.
     */
    private Contact getContactWithAddress(long contactId) {
        List<Contact> contacts = loadContactsContainsAddress();
        for (int i = 0, size = contacts.size(); i < size; i++) {
            Contact contact = contacts.get(i);
            if(contact.getId() == contactId) {
                return contact;
            }
        }
        return null;
    }

    /**
     * The contact must have at least one address; only the first one is read.
     */
    private static String getCityFromContactWithAddress(Contact contact) {
        return contact.getAddresses().get(0).getCity();
    }

    /**
     * The preference, which defaults to true, picks both the name column and the sort key. True
     * gives DISPLAY_NAME ordered by SORT_KEY_PRIMARY; false reads and orders by
     * SORT_KEY_ALTERNATIVE. The LinkedHashMap keeps the cursor's order, and a repeated id replaces
     * the earlier contact but keeps its original position.
     */
    private LinkedHashMap<Long, Contact> readContacts() {
        boolean orderContactsByName =
                Preferences.getBooleanPreference(mAppContext,
                        "PREFERENCE_ORDER_CONTACTS_BY_NAME", true);
        String nameByColumn = orderContactsByName ? ContactsContract.Contacts.DISPLAY_NAME : ContactsContract.Contacts.SORT_KEY_ALTERNATIVE;

        LinkedHashMap<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();

        Uri contactsContentUri = ContactsContract.Contacts.CONTENT_URI;

        String[] columnsToReturn = {
                ContactsContract.Contacts._ID,
                nameByColumn,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                ContactsContract.Contacts.PHOTO_URI
        };

        String sortOrder =
                (orderContactsByName ? ContactsContract.Contacts.SORT_KEY_PRIMARY
                        : ContactsContract.Contacts.SORT_KEY_ALTERNATIVE)
                        + " ASC";

        Cursor contactCursor =
                mContentResolver
                        .query(contactsContentUri, columnsToReturn, null, null, sortOrder);
        // A null cursor gives an empty map, and every later step then finds no contacts.
        if (null != contactCursor) {
            while (contactCursor.moveToNext()) {
                Contact contact = new Contact();
                long contactId =
                        contactCursor.getLong(contactCursor
                                .getColumnIndex(ContactsContract.Contacts._ID));
                String displayName =
                        contactCursor.getString(contactCursor.getColumnIndex(nameByColumn));
                String photoPath =
                        contactCursor.getString(contactCursor
                                .getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                String thumbnailPath =
                        contactCursor.getString(contactCursor
                                .getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                contact.setId(contactId);
                contact.setDisplayName(displayName);
                // pathToUri keeps a missing photo as null instead of parsing it.
                contact.setPhotoUri(pathToUri(photoPath));
                contact.setThumbnailUri(pathToUri(thumbnailPath));
                contacts.put(contactId, contact);
                }
            contactCursor.close();
        }
        return contacts;
    }

    /**
     * Reads every data row whose MIME type is a postal address, not only those of the loaded
     * contacts. Rows whose contact id is not in the map are skipped. Each address id is the data
     * row's _ID, which editContactAddress later uses as its key.
     */
    private void addAddresses(LinkedHashMap<Long, Contact> contacts) {
        Uri dataContentUri = ContactsContract.Data.CONTENT_URI;
        String[] columnsToReturn =
                new String[] {
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.Data._ID,
                        StructuredPostal.STREET,
                        StructuredPostal.CITY,
                        StructuredPostal.REGION,
                        StructuredPostal.POSTCODE,
                        StructuredPostal.COUNTRY,
                        StructuredPostal.LABEL,
                        StructuredPostal.TYPE
                };

        String[] selectionArgs =
                new String[] { StructuredPostal.CONTENT_ITEM_TYPE };
        // Ordering by row id decides the order of each contact's addresses, and therefore which
        // one isContactEditable treats as first.
        String sortOrder = ContactsContract.Data._ID + " ASC";

        Cursor addressCursor =
                mContentResolver.query(dataContentUri, columnsToReturn,
                        ContactsContract.Data.MIMETYPE + " = ?", selectionArgs,
                        sortOrder);
        if (null != addressCursor) {
            while (addressCursor.moveToNext()) {
                long contactId =
                        addressCursor.getLong(addressCursor
                                .getColumnIndex(ContactsContract.Data.CONTACT_ID));
                Contact contact = contacts.get(contactId);

                if (null != contact) {
                    ContactAddress contactAddress = new ContactAddress();
                    contactAddress.setId(addressCursor.getLong(addressCursor.getColumnIndex(ContactsContract.Data._ID)));
                    contactAddress.setStreet(addressCursor.getString(addressCursor.getColumnIndex(StructuredPostal.STREET)));
                    contactAddress.setCity(addressCursor.getString(addressCursor.getColumnIndex(StructuredPostal.CITY)));
                    contactAddress.setPostCode(addressCursor.getString(addressCursor.getColumnIndex(StructuredPostal.POSTCODE)));
                    contactAddress.setRegion(addressCursor.getString(addressCursor.getColumnIndex(StructuredPostal.REGION)));
                    contactAddress.setCountry(addressCursor.getString(addressCursor.getColumnIndex(StructuredPostal.COUNTRY)));
                    contactAddress.setType(addressCursor.getInt(addressCursor.getColumnIndex(StructuredPostal.TYPE)));
                    contactAddress.setLabel(addressCursor.getString(addressCursor.getColumnIndex(StructuredPostal.LABEL)));

                    // Add this address to its contact
                    contact.addAddress(contactAddress);
                }
            }
            addressCursor.close();
        }

    }

    /**
     * Overwrites only street, city, postcode and country on the data row whose _ID equals dataId;
     * region, type and label are left unchanged. Returns the provider's count of updated rows,
     * which is 0 when no row matches.
     */
    public int editContactAddress(long dataId, ContactAddress contactAddress) {
        Uri contactDataUri = ContactsContract.Data.CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(StructuredPostal.STREET, contactAddress.getStreet());
        values.put(StructuredPostal.CITY, contactAddress.getCity());
        values.put(StructuredPostal.POSTCODE, contactAddress.getPostCode());
        values.put(StructuredPostal.COUNTRY, contactAddress.getCountry());

        String where = ContactsContract.Data._ID + " = ?";
        String[] whereParams = new String[]{String.valueOf(dataId)};

        return mContentResolver.update(contactDataUri, values, where, whereParams);
    }

    private static Uri pathToUri(String path) {
        return path != null ? Uri.parse(path) : null;
    }

    /**
     * Copies the values in the map's insertion order into a list sized to the map. A null map
     * gives null.
     */
    private static <C> List<C> asList(LinkedHashMap<Long, C> map) {
        List<C> list = null;
        if (map != null) {
            int size = map.size();
            list = new ArrayList<C>(size);
            Iterator<C> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                C value = iterator.next();
                list.add(value);
            }
        }
        return list;
    }

}
