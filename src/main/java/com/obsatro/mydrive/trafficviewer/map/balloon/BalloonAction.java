/*
 * Lists the actions a map balloon can offer, each pairing a drawable with a string resource, and
 * inflates a row view for one of them. Each row is tagged with its enum constant, so a shared
 * click listener can tell which action was tapped by reading the view's tag. ActionType splits
 * actions into MAIN and EXTRA groups. BalloonActionsAdapter uses these groups to decide which rows
 * appear and in what order.
 */
package com.obsatro.mydrive.trafficviewer.map.balloon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obsatro.mydrive.R;

import java.io.Serializable;

/**
 * Enum descibing map balloon actions and their text/icon values.
 */
public enum BalloonAction implements Comparable<BalloonAction>, Serializable {
    SEND_TO_DEVICE(
            R.drawable.ic_contextmenu_device, R.string.tt_trafficviewer_popup_action_send_to_device),
    PLAN_ROUTE(
            R.drawable.ic_contextmenu_planroute, R.string.tt_trafficviever_popup_action_route),
    SET_AS_ROUTE_START(
            R.drawable.ic_contextmenu_start, R.string.tt_trafficviever_popup_action_set_route_start),
    CLEAR_DESTINATION(
            R.drawable.ic_contextmenu_delete, R.string.tt_trafficviewer_popup_action_clear_destination),
    PLAN_PEDESTRIAN_ROUTE(
            R.drawable.ic_route_pedestrian_active, R.string.tt_mobile_last_mile_walk_here),
    /**
     * Shares its text with PLAN_PEDESTRIAN_ROUTE; only the icon differs.
     */
    PLAN_PEDESTRIAN_ROUTE_DISABLED(
            R.drawable.ic_route_pedestrian_inactive, R.string.tt_mobile_last_mile_walk_here),
    ADD_HOME(
            R.drawable.ic_list_home, R.string.tt_trafficviewer_popup_action_add_home),
    ADD_WORK(
            R.drawable.ic_list_work, R.string.tt_trafficviewer_popup_action_add_work),
    ADD_FAVORITE(
            R.drawable.ic_contextmenu_myplaces, R.string.tt_trafficviewer_popup_action_add),
    REMOVE_FAVORITE(
            R.drawable.ic_contextmenu_delete, R.string.tt_trafficviewer_popup_action_remove),
    EDIT_FAVORITE(
            R.drawable.ic_edit, R.string.tt_trafficviewer_popup_action_rename),
    ADD_TO_ROUTE(
            R.drawable.ic_contextmenu_addtoroute, R.string.tt_trafficviewer_popup_action_add_to_route),
    REMOVE_STOP_FROM_ROUTE(
            R.drawable.ic_contextmenu_delete, R.string.tt_trafficviewer_popup_action_remove_from_route),
    ADD_LAST_KNOWN_CAR_POSITION(
            R.drawable.ic_contextmenu_lkcp, R.string.tt_trafficviewer_popup_action_save_car_location);

    /**
     * When shown, EXTRA actions are listed before MAIN ones. Their presence also makes Balloon
     * show its context menu toggle.
     */
    public enum ActionType {
        EXTRA,
        MAIN
    }

    private final int mActionIconResource;
    private final int mActionTextResource;

    BalloonAction(int actionIconResource, int textResource) {
        mActionIconResource = actionIconResource;
        mActionTextResource = textResource;
    }

    public View getView(Context context) {
        return getView(context, true);
    }

    /**
     * Inflates a new row, with no parent, on every call. An inactive row only gets the stone text
     * colour; it keeps its tag and its clickability. A width of 0 with weight 1 makes the rows of
     * a horizontal LinearLayout share its width equally.
     */
    public View getView(Context context, boolean isViewActive) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.map_balloon_action_row, null, false);

        ImageView iconView = view.findViewById(R.id.iv_ballon_action_icon);
        TextView textView = view.findViewById(R.id.tv_balloon_action_text);

        textView.setText(context.getString(mActionTextResource));
        iconView.setImageDrawable(ContextCompat.getDrawable(context, mActionIconResource));
        view.setTag(this);

        if (!isViewActive) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.stone));
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        view.setLayoutParams(lp);

        return view;
    }
}
