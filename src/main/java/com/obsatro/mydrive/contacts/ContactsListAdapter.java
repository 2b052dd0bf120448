/*
 * Binds a list of contacts to list rows, showing each contact's name, a circular thumbnail or
 * placeholder icon, and one address line. The address text depends on a view type derived from how
 * many addresses the contact has. No addresses and several addresses each show a fixed string,
 * while exactly one address shows that address formatted with its country. Rows are recycled
 * through a ViewHolder kept in the view's tag, so a row inflates its layout and looks up its child
 * views only once.
 */
package com.obsatro.mydrive.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.contact.Contact;
import com.obsatro.mydrive.commons.contact.ContactAddress;
import com.obsatro.mydrive.commons.contact.ContactThumbnail;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter binding contacts from the loader to the contacts list.
 *
 */
public class ContactsListAdapter extends BaseAdapter {

    public static final int CONTACT_NO_ADDRESS = 0;
    public static final int CONTACT_SINGLE_ADDRESS = 1;
    public static final int CONTACT_MULTIPLE_ADDRESSES = 2;

    private List<Contact> mData = new ArrayList<>();
    private final Context mContext;

    public ContactsListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list by reference rather than copying it, then asks the list view to redraw.
     * The list must not be null, because getCount reads its size.
     */
    public void setData(List<Contact> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Contact getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the contact's own id, not its position in the list.
        return mData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available. The layout is inflated with
        // attachToRoot false so the parent list attaches it, and the holder is stored in the tag
        // for later reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.contacts_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every row, new or recycled, is rebound in full, so text and images left over from a
        // previous contact are overwritten.
        viewHolder.bind(mData.get(position), getItemViewType(position));
        return convertView;
    }

    /**
     * Find out what type of view is needed for a position
     *
     * @param position to get data type from
     * @return view type for passed position
     */
    @Override
    public int getItemViewType(int position) {
        // For example, 0 addresses gives CONTACT_NO_ADDRESS, 1 gives CONTACT_SINGLE_ADDRESS, and 3
        // gives CONTACT_MULTIPLE_ADDRESSES.
        int numberOfAddresses = mData.get(position).getAddresses().size();
        if (numberOfAddresses == 0) {
            return CONTACT_NO_ADDRESS;
        } else if (numberOfAddresses == 1) {
            return CONTACT_SINGLE_ADDRESS;
        } else {
            return CONTACT_MULTIPLE_ADDRESSES;
        }
    }

    private static final class ViewHolder {
        private final ImageView mContactIconView;
        private final TextView mContactNameView;
        private final TextView mContactAddressView;
        private final TextView mContactDistanceView;

        public ViewHolder(View rootView) {
            mContactIconView = rootView.findViewById(R.id.iv_contact_icon);
            mContactNameView = rootView.findViewById(R.id.tv_contact_name);
            mContactAddressView = rootView.findViewById(R.id.tv_contact_address);
            mContactDistanceView = rootView.findViewById(R.id.tv_contact_distance);
        }

        public void bind(Contact contactEntry, int viewType) {
            // The name is set explicitly even when it is unknown, so a recycled row never keeps
            // the previous contact's name.
            if (contactEntry.getDisplayName() != null) {
                mContactNameView.setText(contactEntry.getDisplayName());
            } else {
                // Display empty string if name is not known
                mContactNameView.setText("");
            }

            if (contactEntry.getThumbnailUri() != null) {
                Drawable drawable = ContactThumbnail.circleDrawable(
                        mContactIconView.getContext(),
                        contactEntry.getThumbnailUri());
                mContactIconView.setImageDrawable(drawable);
            } else {
                mContactIconView.setImageResource(R.drawable.ic_nocontact_list);
            }

            List<ContactAddress> addressList = contactEntry.getAddresses();
            if (viewType == CONTACT_NO_ADDRESS) {
                mContactAddressView.setText(mContactAddressView.getContext()
                                .getString(R.string.tt_mobile_contact_no_address));
            } else if (viewType == CONTACT_MULTIPLE_ADDRESSES) {
                mContactAddressView.setText(mContactAddressView.getContext()
                        .getString(R.string.tt_mobile_contact_multiple_addresses));
            } else {
                // This branch is reached only for CONTACT_SINGLE_ADDRESS, so index 0 always
                // exists.
                mContactAddressView.setText(addressList.get(0)
                        .formatAddressWithCountry());
            }
        }
    }

}
