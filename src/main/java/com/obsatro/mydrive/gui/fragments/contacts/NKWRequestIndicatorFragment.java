/*
 * Runs an address search for a contact with a single address and shows the contact's photo while
 * it runs. newInstance stores the contact under "Contact", and onCreateView reads it back.
 * getTitle, getAddressToSearch and the callback therefore need onCreateView to have run first.
 * These overrides give NKWRequestIndicatorFragmentBase the title, the address text and the
 * callback. One result goes home with a ContactBundle; zero or many results open
 * ContactWrongAddressFragment with matching texts.
 */
package com.obsatro.mydrive.gui.fragments.contacts;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.contact.Contact;
import com.obsatro.mydrive.commons.contact.ContactBundle;
import com.obsatro.mydrive.commons.contact.ContactThumbnail;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.gui.fragments.NKWRequestIndicatorFragmentBase;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Position;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResultItem;

import javax.inject.Inject;

public class NKWRequestIndicatorFragment extends NKWRequestIndicatorFragmentBase {

    /**
     * Null until onCreateView reads it from the arguments.
     */
    private Contact mContact;

    /**
     * A separate field from the base class's navigator; the injector fills both.
     */
    @Inject
    Navigator navigator;

    public static NKWRequestIndicatorFragment newInstance(Contact contact) {
        Bundle bundle = new Bundle();
        // This key must match the one read in onCreateView.
        bundle.putParcelable("Contact", contact);
        NKWRequestIndicatorFragment fragment = new NKWRequestIndicatorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base setup runs, but the view it returns is replaced by the layout inflated below.
        super.onCreateView(inflater, container, savedInstanceState);
        mContact = getArguments().getParcelable("Contact");
        View rootView = inflater.inflate(R.layout.nkw_request_indicator_fragment, container, false);
        ImageView contactPlaceholder = rootView.findViewById(R.id.iv_contact_icon);
        contactPlaceholder.setVisibility(View.VISIBLE);

        // Without a photo URI, the default no-contact icon is shown.
        if (mContact.getPhotoUri() != null) {
            Drawable circleDrawable = ContactThumbnail.circleDrawable(getActivity(), mContact.getPhotoUri());
            contactPlaceholder.setImageDrawable(circleDrawable);
        } else {
           contactPlaceholder.setImageResource(R.drawable.ic_nocontact_list);
        }
        return rootView;
    }

    @Override
    protected NKWResultCallback getNKWResultCallback() {
        return mNKWResultCallback;
    }

    @Override
    protected String getTitle() {
        String displayName = mContact.getDisplayName();
        // A null or empty display name becomes an empty title.
        return TextUtils.isEmpty(displayName) ? "" : displayName;
    }

    @Override
    protected String getAddressToSearch() {
        // Only the first address is searched; an empty address list makes get(0) throw.
        return mContact.getAddresses().get(0).formatAddress();
    }

    private final NKWResultCallback mNKWResultCallback = new NKWResultCallback() {

        @Override
        public void onOneResult(SearchResultItem resultItem) {
            Bundle bundle = new Bundle();

            Position position = resultItem.getPosition();
            double latitude = position.getLatitude();
            double longitude = position.getLongitude();
            Address address = resultItem.getAddress();
            // Ids and name come from the contact and its first address; the display address,
            // formatted address and coordinates come from the search result.
            ContactBundle contactBundle = new ContactBundle(
                mContact.getId(),
                mContact.getAddresses().get(0).getId(),
                mContact.getDisplayName(),
                mContact.getThumbnailUri(),
                address.getStandardAddressForSearchResultWithName(mContact.getDisplayName()),
                address.getFormattedAddress(),
                latitude, longitude);

            // Whatever reads the home bundle must use this same key.
            bundle.putParcelable("BUNDLE-CONTACT-KEY", contactBundle);
            navigator.home(bundle);
        }

        @Override
        public void onZeroResult() {
            // Zero results pair the wrong-address text with the search button label; many results
            // pair the multiple-address text with the select label.
            showContactWrongAddressFragment(R.string.tt_mobile_contact_wrong_address_description,
                R.string.tt_mobile_contact_wrong_address_search);
        }

        @Override
        public void onManyResults() {
            showContactWrongAddressFragment(R.string.tt_mobile_contact_wrong_address_multiple_description,
                R.string.tt_mobile_select_button);
        }

        private void showContactWrongAddressFragment(int contactWrongAddressId, int buttonTextId) {
            Bundle extras = new Bundle();
            ContactWrongAddressFragment contactWrongAddressFragment = new ContactWrongAddressFragment();

            extras.putParcelable("Contact", mContact);
            // Passes the contacts list's class name as the "PreviousFragment" extra, along with
            // the contact and the two string resource ids.
            extras.putString("PreviousFragment", ContactsFragment.class.getName());
            extras.putInt("WrongAddressDescriptionId", contactWrongAddressId);
            extras.putInt("WrongAddressButtonTextId", buttonTextId);
            contactWrongAddressFragment.setArguments(extras);
            navigator.replaceFragment(contactWrongAddressFragment);
        }
    };
}
