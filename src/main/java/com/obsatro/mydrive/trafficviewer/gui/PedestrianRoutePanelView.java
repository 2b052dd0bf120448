/*
 * Fills in the walking route panel and switches its visibility for the presenter. The setters
 * format travel time, distance and arrival time into three text views. show and hide act on the
 * whole panel, while showProgress and hideProgress swap the content and the progress indicator
 * inside it.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.format.TimeOffsetFormatter;
import com.obsatro.mydrive.commons.localisation.DistanceLocalizer;
import com.obsatro.mydrive.trafficviewer.presenters.PedestrianRoutePanelContract;

import java.util.Date;

/**
 * The walking route panel: travel time, distance and arrival time of the route to the car, with a
 * progress indicator while the route is planned.
 */
public class PedestrianRoutePanelView implements PedestrianRoutePanelContract.ViewActions {

    private final View mPanel;
    private final TextView mTravelTime;
    private final TextView mDistance;
    private final TextView mArrival;
    private final View mContent;
    private final View mProgress;

    /**
     * All views are looked up once; if the panel's layout lacks one of these ids, that field is
     * null and the methods that use it fail.
     */
    public PedestrianRoutePanelView(View panel) {
        mPanel = panel;
        mTravelTime = panel.findViewById(R.id.tv_pedestrian_travel_time);
        mDistance = panel.findViewById(R.id.tv_pedestrian_distance);
        mArrival = panel.findViewById(R.id.tv_pedestrian_arrival);
        mContent = panel.findViewById(R.id.tt_pedestrian_route_panel);
        mProgress = panel.findViewById(R.id.pb_pedestrian_route_panel_progress);
    }

    @Override
    public void setTravelTime(int travelTimeInSecond) {
        TimeOffsetFormatter.FormattedTimeOffset time =
                TimeOffsetFormatter.formatTimeOffset(mPanel.getContext(), travelTimeInSecond);
        // The number and unit from the formatter are joined by one space.
        mTravelTime.setText(time.getTime() + " " + time.getUnits());
    }

    @Override
    public void setDistance(int distance) {
        DistanceLocalizer.LocalizedDistance localized = DistanceLocalizer.localize(mPanel.getContext(), distance);
        // The localized number and unit are joined the same way.
        mDistance.setText(localized.distance + " " + localized.unitOfDistance);
    }

    @Override
    public void setTimeOfArrival(long timeOfArrival) {
        // timeOfArrival is taken as epoch milliseconds and shown as a time of day only, in the
        // device's 12- or 24-hour format.
        mArrival.setText(DateFormat.getTimeFormat(mPanel.getContext()).format(new Date(timeOfArrival)));
    }

    @Override
    public void hide() {
        mPanel.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        mPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isShown() {
        return mPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the content's space, so the panel keeps its size while
        // the progress indicator shows.
        mContent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeContent() {
        // Only the texts are cleared; visibility is left to the show, hide and progress methods.
        mTravelTime.setText(null);
        mDistance.setText(null);
        mArrival.setText(null);
    }
}
