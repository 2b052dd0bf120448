/*
 * Shows a selected map point in a balloon: first its coordinates, then its address once it
 * arrives. setCoordinates writes a formatted latitude/longitude into the title view.
 * setDisplayAddress splits an address on "<br>" and fills up to four text views. The isAddressSet
 * flag links the two, so coordinates never overwrite an address that is already shown. invalidate
 * makes the address area at least as wide as the widest action view.
 */
package com.obsatro.mydrive.trafficviewer.map.balloon;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.MADCoordinates;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Balloon for the selected point.
 * </p>
 */
public class SelectedPointBalloon extends Balloon {

    /**
     * Set by setDisplayAddress; once true, setCoordinates stops writing into the title.
     */
    private boolean isAddressSet = false;

    private final LinearLayout mAddressContainer;
    private final TextView mAddressTitle;
    private final TextView mAddressLine1;
    private final TextView mAddressLine2;
    private final TextView mAddressLine3;

    protected SelectedPointBalloon(final Context context, final int layoutResId) {
        super(context, layoutResId);

        // These views come from mView, which the super constructor has already inflated from
        // layoutResId.
        mAddressContainer = mView.findViewById(R.id.ll_address_container);
        mAddressTitle = mView.findViewById(R.id.tv_map_selected_point_address_title);
        mAddressLine1 = mView.findViewById(R.id.tv_map_selected_point_address_line1);
        mAddressLine2 = mView.findViewById(R.id.tv_map_selected_point_address_line2);
        mAddressLine3 = mView.findViewById(R.id.tv_map_selected_point_address_line3);
    }

    public SelectedPointBalloon(final Context context) {
        this(context, R.layout.map_selected_point_balloon);
    }

    /**
     * @param address Address to display
     */
    public void setDisplayAddress(final String address) {

        // Hide all address lines
        mAddressTitle.setVisibility(View.GONE);
        // Resetting every line first means a shorter address does not leave lines from a previous
        // one visible.
        mAddressLine1.setVisibility(View.GONE);
        mAddressLine2.setVisibility(View.GONE);
        mAddressLine3.setVisibility(View.GONE);

        // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and remove would throw. For example, "a<br><br>b" splits to ["a", "", "b"], and
        // removing one "" leaves ["a", "b"].
        List<String> addressLines = new ArrayList<>(Arrays.asList(address.split("<br>")));
        addressLines.remove("");
        addressLines.remove(null);

        Iterator<String> addressIterator = addressLines.iterator();

        if (addressIterator.hasNext()) {
            fillAddressTextLine(mAddressTitle, addressIterator.next());
        }
        if (addressIterator.hasNext()) {
            fillAddressTextLine(mAddressLine1, addressIterator.next());
        }
        if (addressIterator.hasNext()) {
            fillAddressTextLine(mAddressLine2, addressIterator.next());
        }
        if (addressIterator.hasNext()) {
            fillAddressTextLine(mAddressLine3, addressIterator.next());
        }

        isAddressSet = true;
    }

    private void fillAddressTextLine(TextView textview, String text) {
        // Html.fromHtml renders any inline markup left in each line.
        textview.setText(Html.fromHtml(text));
        textview.setVisibility(View.VISIBLE);
    }

    /**
     * Set the coordinates before the address will be retrieved
     *
     * @param coordinates {@link MADCoordinates} of the selected point
     */
    public void setCoordinates(final MADCoordinates coordinates) {
        if (!isAddressSet) {
            double lat = coordinates.getLatitude();
            double lon = coordinates.getLongitude();
            // DecimalFormat "#.00000" always gives five decimals, so 52.3731 becomes "52.37310".
            String strLan = new DecimalFormat("#.00000").format(lat) + mContext.getString(R.string.tt_trafficviever_popup_degree_north) + ", " + new DecimalFormat("#.00000").format(lon) + mContext.getString(R.string.tt_trafficviever_popup_degree_east);
            mAddressTitle.setText(strLan);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The container's minimum width follows the widest action view, so the address is never
        // narrower than the actions below it.
        int width = mActionsAdapter.getLongestActionViewWidth();

        mAddressContainer.setMinimumWidth(width);
    }
}
