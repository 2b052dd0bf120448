/*
 * Binds one route-stop row: a flag marker for start, waypoint, destination or a stop number, the
 * address text, and optional current-location and delete buttons. bind stores the row position as
 * a tag on the text and on both buttons, so listeners shared by all rows can tell which row was
 * touched. setDragged is called by the drag callback to dim the row and show the drag icon while
 * it is moved.
 */
package com.obsatro.mydrive.gui.activities.recyclerview.viewHolders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.activities.recyclerview.SearchBoxItem;

public class SearchBoxItemViewHolder extends RecyclerView.ViewHolder {

    private final ImageView mSearchBoxDragIcon;
    private final TextView mSearchBoxStopFlag;
    private final TextView mSearchBox;
    private final ImageButton mCurrentLocationButton;
    private final ImageButton mDeleteStopButton;

    public SearchBoxItemViewHolder(View view) {
        super(view);
        mSearchBoxDragIcon = view.findViewById(R.id.iv_drag_icon);
        mSearchBoxStopFlag = view.findViewById(R.id.tv_stop_flag);
        mSearchBox = view.findViewById(R.id.et_search_box);
        mCurrentLocationButton = view.findViewById(R.id.ib_current_location);
        mDeleteStopButton = view.findViewById(R.id.ib_actionbar_delete_stop);
    }

    public void bind(SearchBoxItem searchBox, int position, View.OnTouchListener touchListener, View.OnClickListener currentLocationListener, View.OnClickListener deleteStopListener) {
        // Holders are recycled, so the position tag must be rewritten on every bind or a shared
        // listener would act on an old row.
        mSearchBox.setTag(Integer.valueOf(position));

        switch (searchBox.getFlagState()) {
            case START:
                // Clearing the text removes any number left over from a NUMERIC bind of a recycled
                // holder.
                mSearchBoxStopFlag.setText(null);
                mSearchBoxStopFlag.setBackgroundResource(R.drawable.ic_inputmarker_start);
                break;
            case SINGLE_STOP:
                mSearchBoxStopFlag.setText(null);
                mSearchBoxStopFlag.setBackgroundResource(R.drawable.ic_inputmarker_waypoint);
                break;
            case END:
                mSearchBoxStopFlag.setText(null);
                mSearchBoxStopFlag.setBackgroundResource(R.drawable.ic_inputmarker_destination);
                break;
            case NUMERIC:
                // The stop number is the adapter position itself, e.g. the row at position 2 shows
                // "2".
                mSearchBoxStopFlag.setText(String.valueOf(position));
                mSearchBoxStopFlag.setBackgroundResource(R.drawable.ic_route_stop_flag);
                break;
        }

        mSearchBox.setText(searchBox.getAddress());
        mCurrentLocationButton.setTag(Integer.valueOf(position));
        mDeleteStopButton.setTag(Integer.valueOf(position));

        // Listeners are set to null for disabled items so that a recycled holder keeps no handlers
        // from an enabled row.
        if (searchBox.isEnabled()) {
            mSearchBox.setOnTouchListener(touchListener);
            mCurrentLocationButton.setOnClickListener(currentLocationListener);
            mDeleteStopButton.setOnClickListener(deleteStopListener);
        } else {
            mSearchBox.setOnTouchListener(null);
            mCurrentLocationButton.setOnClickListener(null);
            mDeleteStopButton.setOnClickListener(null);
        }

        mCurrentLocationButton.setVisibility(searchBox.canBeSetToCurrentLocation() ? View.VISIBLE : View.GONE);
        mDeleteStopButton.setVisibility(searchBox.isDeleteIconShown() ? View.VISIBLE : View.GONE);
        // With neither button visible the right padding becomes button_side_padding, otherwise
        // route_planner_box_right_margin; left, top and bottom padding are kept as they are.
        if (!searchBox.canBeSetToCurrentLocation() && !searchBox.isDeleteIconShown()) {
            mSearchBox.setPadding(mSearchBox.getPaddingLeft(), mSearchBox.getPaddingTop(), (int) mSearchBox.getResources().getDimension(R.dimen.button_side_padding), mSearchBox.getPaddingBottom());
        } else {
            mSearchBox.setPadding(mSearchBox.getPaddingLeft(), mSearchBox.getPaddingTop(), (int) mSearchBox.getResources().getDimension(R.dimen.route_planner_box_right_margin), mSearchBox.getPaddingBottom());
        }
    }

    public void setDragged(boolean dragged) {
        if (dragged) {
            // Half alpha marks the row being dragged; the drag icon is visible only while the drag
            // lasts.
            itemView.setAlpha(0.5f);
            mSearchBoxDragIcon.setVisibility(View.VISIBLE);
        } else {
            itemView.setAlpha(1.0f);
            mSearchBoxDragIcon.setVisibility(View.GONE);
        }
    }
}
