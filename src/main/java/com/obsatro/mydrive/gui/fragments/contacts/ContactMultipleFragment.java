/*
 * Lists the postal addresses of one contact passed in the arguments, with the contact's thumbnail
 * and name as the title. Tapping an address builds a copy of the contact holding only that address
 * and replaces this screen with an NKWRequestIndicatorFragment for it through the Navigator. The
 * contact is read in onCreateView, which runs before onActivityCreated and onResume; both use it
 * to set the action bar title.
 */
package com.obsatro.mydrive.gui.fragments.contacts;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.components.TTFragment;
import com.obsatro.mydrive.commons.contact.Contact;
import com.obsatro.mydrive.commons.contact.ContactThumbnail;
import com.obsatro.mydrive.contacts.ContactAddressesListAdapter;
import com.obsatro.mydrive.gui.Navigator;

import javax.inject.Inject;

public class ContactMultipleFragment extends TTFragment {

    private static final String TAG = "ContactMultiple";

    /**
     * Both fields are assigned by ContactMultipleFragment_MembersInjector and so must stay
     * non-private.
     */
    @Inject Navigator navigator;
    @Inject AnalyticsManager mAnalyticsManager;

    private ContactAddressesListAdapter mAdapter;
    private Contact mContact;
    private ActionBarController mActionBarController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry a Contact parcel under "Contact"; a missing bundle or key
        // leaves mContact null and later calls on it fail.
        mContact = getArguments().getParcelable("Contact");

        View view = inflater.inflate(R.layout.contact_multiple_fragment, container, false);

        final ImageView contactIcon = (ImageView)view.findViewById(R.id.iv_contact_multiple_icon);
        final ListView contactList = (ListView)view.findViewById(R.id.lv_contact_multiple_addresses);

        mAdapter = new ContactAddressesListAdapter(getActivity());
        contactList.setAdapter(mAdapter);
        // The adapter's positions follow the order of this list, which is what lets the click
        // handler fetch the tapped address with getItem(position).
        mAdapter.setData(mContact.getAddresses());
        contactList.setOnItemClickListener(mOnItemClickListener);

        Uri uri = mContact.getThumbnailUri();
        // Without a thumbnail URI the generic no-contact icon is shown instead of a circular
        // photo.
        if (uri != null) {
            contactIcon.setImageDrawable(ContactThumbnail.circleDrawable(getActivity(), uri));
        }
        else {
            contactIcon.setImageResource(R.drawable.ic_nocontact_list);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        try {
            mActionBarController = (ActionBarController)activity;
            // The title is set here only when a contact was read; onResume sets it again each time
            // the screen returns to the front.
            if(null != mContact) {
                mActionBarController.setTitle(mContact.getDisplayName());
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ActionBarController");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActionBarController.setTitle(mContact.getDisplayName());
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // simulate opening of full contact with only 1 address
            Contact filteredContact = new Contact(mContact);
            filteredContact.getAddresses().clear();
            filteredContact.addAddress(mAdapter.getItem(position));
            NKWRequestIndicatorFragment nextFragment = NKWRequestIndicatorFragment.newInstance(filteredContact);
            // The analytics event is sent only after the navigator has been asked to replace the
            // fragment.
            navigator.replaceFragment(nextFragment);
            mAnalyticsManager.sendEventHit(TAG, "CONTACTS", "SELECTED", "multiple_addresses");
        }
    };
}
