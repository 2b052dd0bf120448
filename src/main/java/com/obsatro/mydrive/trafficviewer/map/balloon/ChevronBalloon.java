/*
 * Adds an optional extra address line to the selected point balloon. The line is looked up in the
 * layout that the parent constructor inflates. The show and hide methods switch it between VISIBLE
 * and GONE. isAdditionalTextVisible is true only for VISIBLE, so INVISIBLE also counts as hidden.
 */
package com.obsatro.mydrive.trafficviewer.map.balloon;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obsatro.mydrive.R;

/**
 * Selected point balloon which can display an additional address line.
 */
public class ChevronBalloon extends SelectedPointBalloon {

    private final TextView mAddressAdditionalLine;

    public ChevronBalloon(Context context) {
        super(context);

        mAddressAdditionalLine = mView.findViewById(R.id.tv_map_selected_point_address_additional);
    }

    public void showAdditionalAddressText() {
        mAddressAdditionalLine.setVisibility(View.VISIBLE);
    }

    public void hideAdditionalAddressText() {
        mAddressAdditionalLine.setVisibility(View.GONE);
    }

    public boolean isAdditionalTextVisible() {
        return mAddressAdditionalLine.getVisibility() == View.VISIBLE;
    }
}
