package com.obsatro.mydrive.trafficviewer.gui;

import android.view.View;
import android.view.ViewGroup;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.trafficviewer.presenters.RoutePanelContract;

/**
 * The car route panel at the bottom of the map: the route information rows (one per alternative,
 * in tt_route_panel) and a progress indicator while a route is planned.
 */
public class RoutePanelView implements RoutePanelContract.ViewActions {

    private final View mPanel;
    private final ViewGroup mContent;
    private final View mProgress;

    public RoutePanelView(View panel) {
        mPanel = panel;
        mContent = panel.findViewById(R.id.tt_route_panel);
        mProgress = panel.findViewById(R.id.pb_route_panel_progress);
    }

    @Override
    public void show() {
        mPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        mPanel.setVisibility(View.GONE);
    }

    @Override
    public boolean isShown() {
        return mPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void removeContent() {
        mContent.removeAllViews();
    }

    @Override
    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }
}
