/*
 * Adapter that binds LocationListItem rows into a caller-supplied layout and reuses views through
 * a holder kept in the view tag. Each bound holder registers itself as its item's text listener,
 * so later setText calls on the item update the visible row directly. Rebinding a recycled row
 * first detaches the old item's listener. Icons are loaded once per resource id and cached in a
 * static map shared by all adapters.
 */
package com.obsatro.mydrive.commons.components.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obsatro.mydrive.commons.R;

/**
 *
 * @param <T> type of represented object that is returned when item in list is selected
 */
public class LocationListAdapter<T> extends ArrayAdapter<LocationListItem<T>> {

    private final Context mContext;
    private final int mResId;

    /**
     * Static cache keyed by drawable resource id; it outlives each adapter and holds drawables
     * loaded with whichever context first requested them.
     */
    private static final SparseArray<Drawable> sIcons = new SparseArray<>();

    public LocationListAdapter(Context context, int resId) {
        super(context, resId);
        mContext = context;
        mResId = resId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListItemViewHolder viewHolder;

        // The layout must contain the four ids looked up below, and storing the holder as the tag
        // lets recycled views skip these lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResId, parent, false);
            viewHolder = new ListItemViewHolder();

            viewHolder.mPrimary = convertView.findViewById(R.id.tv_list_control_primary);
            viewHolder.mSecondary = convertView.findViewById(R.id.tv_list_control_secondary);
            viewHolder.mTertiary = convertView.findViewById(R.id.tv_list_control_tertiary);
            viewHolder.mIcon = convertView.findViewById(R.id.iv_list_control_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListItemViewHolder) convertView.getTag();
            if (viewHolder != null) {
                // Detaches the holder from the item it showed before, so text changes on that item
                // no longer reach this recycled row.
                viewHolder.mItem.setOnListItemTextChangedListener(null);
            }
        }

        LocationListItem<T> item = getItem(position);

        viewHolder.mPrimary.setText(item.getText(LocationListItem.PRIMARY_TEXT_INDEX));

        String secondaryText = item.getText(LocationListItem.SECONDARY_TEXT_INDEX);
        // An empty secondary or tertiary text hides its view, and the secondary text is parsed as
        // HTML, which lets special items render their bold button label.
        if (secondaryText.isEmpty()) {
            viewHolder.mSecondary.setVisibility(View.GONE);
        } else {
            viewHolder.mSecondary.setVisibility(View.VISIBLE);
            viewHolder.mSecondary.setText(Html.fromHtml(secondaryText));
        }

        String tertiaryText = item.getText(LocationListItem.TERTIARY_TEXT_INDEX);
        if (tertiaryText.isEmpty()) {
            viewHolder.mTertiary.setVisibility(View.GONE);
        } else {
            viewHolder.mTertiary.setVisibility(View.VISIBLE);
            viewHolder.mTertiary.setText(tertiaryText);
        }

        // Setting mItem before registering makes the sender check in onListItemTextChanged accept
        // updates only from this item.
        viewHolder.mItem = item;
        item.setOnListItemTextChangedListener(viewHolder);

        Drawable iconDrawable = getIconDrawable(item.getDrawableResId(), mContext);
        viewHolder.mIcon.setImageDrawable(iconDrawable);

        return convertView;
    }

    /**
     * On a cache miss the drawable is loaded and stored, so every later row with the same id gets
     * the same Drawable instance.
     */
    private static Drawable getIconDrawable(final int resId, final Context context) {
        Drawable iconDrawable = sIcons.get(resId);
        if (iconDrawable == null) {
            iconDrawable = ContextCompat.getDrawable(context, resId);
            sIcons.put(resId, iconDrawable);
        }
        return iconDrawable;
    }

    public static class ListItemViewHolder implements LocationListItem.OnListItemTextChangedListener {
        TextView mPrimary;
        TextView mSecondary;
        TextView mTertiary;
        public ImageView mIcon;

        LocationListItem<?> mItem;

        protected ListItemViewHolder() {
            super();
        }

        @Override
        public void onListItemTextChanged(LocationListItem<?> sender, int textId, String newText) {
            // Ignores events whose sender is not the item this holder currently shows.
            if (mItem != sender) {
                return;
            }
            switch (textId) {
                case LocationListItem.PRIMARY_TEXT_INDEX:
                    mPrimary.setText(newText);
                    break;
                case LocationListItem.SECONDARY_TEXT_INDEX:
                    if (newText.isEmpty()) {
                        mSecondary.setVisibility(View.GONE);
                    } else {
                        mSecondary.setVisibility(View.VISIBLE);
                        mSecondary.setText(Html.fromHtml(newText));
                    }
                    break;
                case LocationListItem.TERTIARY_TEXT_INDEX:
                    if (newText.isEmpty()) {
                        mTertiary.setVisibility(View.GONE);
                    } else {
                        mTertiary.setVisibility(View.VISIBLE);
                        mTertiary.setText(newText);
                    }
                    break;
                // Only the three text indexes are valid, and LocationListItem.checkIndex already
                // rejects others before notifying.
                default:
                    throw new IllegalArgumentException("Unknown index: " + textId);
            }
        }
    }
}
