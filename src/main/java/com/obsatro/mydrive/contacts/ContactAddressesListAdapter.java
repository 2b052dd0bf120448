/*
 * List adapter that shows each address of a contact as two text fields: a kind label and the
 * formatted address with its country. setData replaces the whole list and triggers a redraw.
 * getView inflates the row layout only when the list offers no recycled view, then fills both
 * fields.
 */
package com.obsatro.mydrive.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.contact.ContactAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses of one contact, each with its kind (home, work, other or the contact's own label).
 */
public class ContactAddressesListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty so that getCount returns 0 before setData is called; the list passed to setData
     * is held as-is, not copied.
     */
    private List<ContactAddress> mData = new ArrayList<>();

    public ContactAddressesListAdapter(final Context context) {
        mContext = context;
    }

    public void setData(final List<ContactAddress> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ContactAddress getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids come from each address's own id, so they stay tied to the item rather than to
        // its position.
        return mData.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself; passing parent still
            // lets the layout's parameters apply.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_address_list_item, parent, false);
        }
        final ContactAddress address = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_contact_address_type)).setText(typeLabel(address));
        ((TextView) convertView.findViewById(R.id.tv_contact_address)).setText(address.formatAddressWithCountry());
        return convertView;
    }

    private String typeLabel(final ContactAddress address) {
        // HOME and WORK get fixed strings. CUSTOM shows the contact's own label, or the "other"
        // string when there is none, and any other type also reads as "other".
        switch (address.getType()) {
            case ContactAddress.ADDRESS_TYPE_HOME:
                return mContext.getString(R.string.tt_mobile_contact_address_home);
            case ContactAddress.ADDRESS_TYPE_WORK:
                return mContext.getString(R.string.tt_mobile_contact_address_work);
            case ContactAddress.ADDRESS_TYPE_CUSTOM:
                if (address.getLabel() != null) {
                    return address.getLabel();
                }
                return mContext.getString(R.string.tt_mobile_contact_address_other);
            default:
                return mContext.getString(R.string.tt_mobile_contact_address_other);
        }
    }
}
