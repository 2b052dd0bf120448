/*
 * Feeds navigation drawer entries into a list view, showing only the entries whose shouldBeShown
 * returns true. The full array passed to the constructor is kept as a fixed master list.
 * reconsiderItems rebuilds the visible list from it and notifies observers. getCount, getItem and
 * getPosition all read that filtered list instead of the array held by ArrayAdapter. After an
 * entry's visibility changes, reconsiderItems must be called again for the list to update. Rows
 * are recycled through a ViewHolder stored in each view's tag.
 */
package com.obsatro.mydrive.gui.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerMenuEntry> {
    /**
     * Every entry given, in its original order; it is never altered, so hidden entries can
     * reappear on a later reconsiderItems.
     */
    private final List<DrawerMenuEntry> mOriginalDrawerMenuEntries;
    /**
     * Visible subset rebuilt by reconsiderItems; it is replaced as a whole rather than edited in
     * place.
     */
    private List<DrawerMenuEntry> mDrawerMenuEntries;

    private final LayoutInflater mLayoutInflater;
    private final int mListItemResource;

    public DrawerAdapter(Context context, int resource, DrawerMenuEntry[] objects) {
        super(context, resource, objects);

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListItemResource = resource;
        // Copied into its own list, so later writes to the caller's array do not change the master
        // list.
        mOriginalDrawerMenuEntries = new ArrayList<>(Arrays.asList(objects));
        // Must run here so that mDrawerMenuEntries is non-null before the list view first calls
        // getCount.
        reconsiderItems();
    }

    /**
     *  This method evaluates if all of the DrawerMenuEntry objects present are still valid to be shown.
     *
     *  If not, they are removed and excluded from the menu drawer ListView.
     *
     *  Example: If we have a DynamicDrawerMenuEntry but we don't have a paired PND, we should not
     *  show in the list and use {@link DynamicDrawerMenuEntry#setShouldBeShown(boolean)} method to control it.
     */
    public void reconsiderItems() {
        List<DrawerMenuEntry> reconsideredDrawerMenuEntries = new ArrayList<>(mOriginalDrawerMenuEntries.size());
        for (DrawerMenuEntry drawerMenuEntry : mOriginalDrawerMenuEntries) {
            if (drawerMenuEntry.shouldBeShown()) {
                reconsideredDrawerMenuEntries.add(drawerMenuEntry);
            }
        }

        mDrawerMenuEntries = reconsideredDrawerMenuEntries;

        // With nothing visible, observers are told the data is invalid rather than merely changed.
        if (mDrawerMenuEntries.isEmpty()) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDrawerMenuEntries.size();
    }

    @SuppressWarnings({"MethodDoesntCallSuperMethod", "nls"})
    @Override
    public DrawerMenuEntry getItem(int position) {
        // Positions index the filtered list, so position 2 is the third visible entry, not the
        // third one given; an out-of-range position throws from List.get.
        return mDrawerMenuEntries.get(position);
    }

    @Override
    public int getPosition(DrawerMenuEntry item) {
        // Returns -1 for an entry that is hidden or was never given.
        return mDrawerMenuEntries.indexOf(item);
    }

    @SuppressWarnings({"ParameterHidesMemberVariable", "nls"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // A new row is inflated only when no recycled view is offered; its child lookups are
        // cached in the tag so reuse skips findViewById.
        if (view == null) {
            view = mLayoutInflater.inflate(mListItemResource, parent, false);
            holder = new ViewHolder();
            holder.mThumbnailImageView =
                    view.findViewById(R.id.iv_list_control_icon);
            holder.mTitleTextView =
                    view.findViewById(R.id.tv_list_control_primary_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DrawerMenuEntry entry = getItem(position);

        holder.mThumbnailImageView.setImageResource(entry.mThumbnailResource);
        holder.mTitleTextView.setText(entry.mTitle);

        return view;
    }

    static class ViewHolder {
        ImageView mThumbnailImageView;
        TextView mTitleTextView;
    }
}
