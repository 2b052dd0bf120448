/*
 * Shows switches for route avoidance options bound to an AvoidOnRoute selection object.
 * setAvoidOnRoute pulls the selection for the model's current route type, copies its flags into
 * the switches, and chooses between showing the motorway switch or a text label. After that, each
 * toggle is posted to the view's message queue and written back into that same object, which
 * getAvoidOnRoute returns for callers to read.
 */
package com.obsatro.mydrive.gui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.AvoidOnRoute;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

public class AvoidOnRouteView extends LinearLayout {

    /**
     * Null until setAvoidOnRoute runs. The listener runnables dereference it when they execute, so
     * that call must come before any user toggle.
     */
    private AvoidOnRoute mAvoidOnRoute;

    private RouteOptionsSwitchView mFerriesSwitch;

    private RouteOptionsSwitchView mUnpavedRoadsSwitch;

    private RouteOptionsSwitchView mTollRoadsSwitch;

    private RouteOptionsSwitchView mCarpoolLanesSwitch;

    private RouteOptionsSwitchView mMotorwaySwitch;

    private TextView mMotorwayAlreadySelected;

    public AvoidOnRouteView(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public AvoidOnRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public AvoidOnRouteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    public AvoidOnRouteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * attachToRoot is true, so the inflated children become children of this LinearLayout and
     * findViewById can reach them. The attrs and style arguments are not used.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_avoid_on_route, this, true);
        mFerriesSwitch = findViewById(R.id.ll_ferries);
        mUnpavedRoadsSwitch = findViewById(R.id.ll_unpaved_roads);
        mTollRoadsSwitch = findViewById(R.id.ll_toll_roads);
        mCarpoolLanesSwitch = findViewById(R.id.ll_carpool_lanes);
        mMotorwaySwitch = findViewById(R.id.ll_motorway);
        mMotorwayAlreadySelected = findViewById(R.id.tv_motorway);

        // post defers the write to a later pass of the UI message queue. The lambda captures b, so
        // the queued write keeps the value from that toggle.
        mFerriesSwitch.setOnCheckedChangeListener((s, b) -> mFerriesSwitch.post(() -> mAvoidOnRoute.setAvoidFerries(b)));
        mUnpavedRoadsSwitch.setOnCheckedChangeListener((s, b) -> mUnpavedRoadsSwitch.post(() -> mAvoidOnRoute.setAvoidUnpavedRoads(b)));
        mTollRoadsSwitch.setOnCheckedChangeListener((s, b) -> mTollRoadsSwitch.post(() -> mAvoidOnRoute.setAvoidTollRoads(b)));
        mCarpoolLanesSwitch.setOnCheckedChangeListener((s, b) -> mCarpoolLanesSwitch.post(() -> mAvoidOnRoute.setAvoidCarpoolLanes(b)));
        mMotorwaySwitch.setOnCheckedChangeListener((s, b) -> mMotorwaySwitch.post(() -> mAvoidOnRoute.setAvoidMotorways(b)));
    }

    public AvoidOnRoute getAvoidOnRoute() {
        return mAvoidOnRoute;
    }

    public void setAvoidOnRoute(RouteOptionsModel routeOptionsModel) {
        // The selection is looked up by route type, so calling this again after the type changes
        // swaps in a different object for the listeners to write to.
        this.mAvoidOnRoute = routeOptionsModel.getAvoidOnRouteSelections(routeOptionsModel.getRouteType());

        // Only a car or motorbike with thrill set hides the motorway switch, shows the label and
        // leaves the switch unsynced. For example, isMotorbike true with isThrill false takes the
        // last branch and syncs the switch, just like the non-vehicle case.
        if (!routeOptionsModel.isCar() && !routeOptionsModel.isMotorbike()) {
            // Neither car nor motorbike
            // Motorway Avoid
            mMotorwaySwitch.setVisibility(View.VISIBLE);
            mMotorwayAlreadySelected.setVisibility(View.GONE);
            mMotorwaySwitch.setChecked(mAvoidOnRoute.isAvoidMotorways());
        } else {
            if (routeOptionsModel.isThrill()) {
                // Car or motorbike and thrill
                mMotorwaySwitch.setVisibility(View.GONE);
                mMotorwayAlreadySelected.setVisibility(View.VISIBLE);
            } else {
                // Car or motorbike and not thrill
                mMotorwaySwitch.setVisibility(View.VISIBLE);
                mMotorwayAlreadySelected.setVisibility(View.GONE);
                mMotorwaySwitch.setChecked(mAvoidOnRoute.isAvoidMotorways());
            }
        }
        mFerriesSwitch.setChecked(mAvoidOnRoute.isAvoidFerries());
        mUnpavedRoadsSwitch.setChecked(mAvoidOnRoute.isAvoidUnpavedRoads());
        mTollRoadsSwitch.setChecked(mAvoidOnRoute.isAvoidTollRoads());
        mCarpoolLanesSwitch.setChecked(mAvoidOnRoute.isAvoidCarpoolLanes());
    }

}
