/*
 * Tells the user that a contact's address could not be used and offers a button to search for it
 * instead. The arguments carry the Contact and two string resource IDs: one for the warning text
 * and one for the button label. Clicking the button packs the contact's first address into a
 * ContactBundle and opens search with that address as the search phrase. The action bar title is
 * the contact's display name, set once the activity exists and again on each resume.
 */
package com.obsatro.mydrive.gui.fragments.contacts;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.components.TTFragment;
import com.obsatro.mydrive.commons.contact.Contact;
import com.obsatro.mydrive.commons.contact.ContactAddress;
import com.obsatro.mydrive.commons.contact.ContactBundle;
import com.obsatro.mydrive.commons.contact.ContactThumbnail;
import com.obsatro.mydrive.gui.Navigator;

import javax.inject.Inject;

import jonathanfinerty.once.Once;

public class ContactWrongAddressFragment extends TTFragment {

    /**
     * Keys for int string resource IDs in the arguments; getInt returns 0 for a missing key, which
     * is not a valid string resource.
     */
    public static final String WRONG_ADDRESS_DESCRIPTION_ID_KEY = "WrongAddressDescriptionId";
    public static final String WRONG_ADDRESS_BUTTON_TEXT_ID_KEY = "WrongAddressButtonTextId";
    public static final String PREVIOUS_FRAGMENT = "PreviousFragment";

    /**
     * Assigned by ContactWrongAddressFragment_MembersInjector, so it must stay non-private.
     */
    @Inject Navigator navigator;

    private Contact mContact;

    private ActionBarController mActionBarController;
    private Button mSearchButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        try {
            mActionBarController = (ActionBarController) activity;
            // mContact is already set because onCreateView runs before onActivityCreated in the
            // fragment lifecycle.
            if (null != mContact) {
                mActionBarController.setTitle(mContact.getDisplayName());
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ActionBarController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a Contact under "Contact"; every later use of mContact expects
        // it to be present.
        mContact = getArguments().getParcelable("Contact");
        View view = inflater.inflate(R.layout.contact_wrong_address_fragment, container, false);

        final ImageView contactIcon = (ImageView) view.findViewById(R.id.iv_contact_wrong_icon);
        mSearchButton = (Button) view.findViewById(R.id.btn_contact_wrong_search);
        mSearchButton.setOnClickListener(new OnSearchButtonClickListener());
        // The button label and the warning text both come from the caller, so one layout serves
        // different wrong-address cases.
        mSearchButton.setText(getArguments().getInt(WRONG_ADDRESS_BUTTON_TEXT_ID_KEY));
        TextView wrongAddressInfoTextView= (TextView) view.findViewById(R.id.tv_wrong_address_warning);
        wrongAddressInfoTextView.setText(getArguments().getInt(WRONG_ADDRESS_DESCRIPTION_ID_KEY));

        // The icon uses the photo URI, while the search bundle below carries the thumbnail URI.
        Uri uri = mContact.getPhotoUri();
        if (uri != null) {
            contactIcon.setImageDrawable(ContactThumbnail.circleDrawable(getActivity(), uri));
        } else {
            contactIcon.setImageResource(R.drawable.ic_nocontact_list);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is restored after another screen has changed it.
        mActionBarController.setTitle(mContact.getDisplayName());
    }

    private class OnSearchButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only the first address is used; a contact with no addresses throws
            // IndexOutOfBoundsException here.
            ContactAddress address = mContact.getAddresses().get(0);
            // The formatted address fills both of the last two constructor arguments, so they
            // always match.
            ContactBundle contactBundle = new ContactBundle(
                    mContact.getId(),
                    address.getId(),
                    mContact.getDisplayName(),
                    mContact.getThumbnailUri(),
                    address.formatAddress(),
                    address.formatAddress());
            final Bundle bundle = new Bundle();
            bundle.putParcelable("BUNDLE-CONTACT-KEY", contactBundle);
            // The search bar is prefilled with the same text the bundle stores as displayAddress.
            bundle.putString("search_bar_phrase", contactBundle.displayAddress);
            navigator.openSearch(bundle);
            // Records with the Once library that this button was used, so code checking this tag
            // can react to it.
            Once.markDone("clickedOnSelectButtonWhenAddressNotResolved");
        }
    }
}
