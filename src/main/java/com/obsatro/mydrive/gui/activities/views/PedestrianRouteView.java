/*
 * Binds a pedestrian route panel to the PedestrianRouteContract view interface. It writes the
 * start and destination text into the panel and passes show and close requests on to a parent
 * view. The constructor looks up the back icon and both text views once, so the panel must contain
 * those ids. The back icon's clicks go to the listener the caller supplies, not to
 * closePedestrianRoute.
 */
package com.obsatro.mydrive.gui.activities.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.presenters.PedestrianRouteContract;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PedestrianRouteView implements PedestrianRouteContract.ViewActions {

    /**
     * Receives every show and close request this view forwards.
     */
    private PedestrianRouteContract.ParentViewActions mParentViewActions;
    private final LinearLayout mPedestrianRouteLayout;
    private final TextView startTextView;
    private final TextView destTextView;

    public PedestrianRouteView(PedestrianRouteContract.ParentViewActions parentViewActions,
                               LinearLayout pedestrianRoutePanelLayout,
                               View.OnClickListener pedestrianRouteCloseClickListener) {
        mParentViewActions = parentViewActions;
        mPedestrianRouteLayout = pedestrianRoutePanelLayout;

        // If the panel lacks this id, findViewById returns null and the next call throws a
        // NullPointerException while the view is being built.
        final ImageView backButton = mPedestrianRouteLayout.findViewById(R.id.iv_pedestrian_back_icon);
        backButton.setOnClickListener(pedestrianRouteCloseClickListener);

        startTextView = mPedestrianRouteLayout.findViewById(R.id.tv_start);
        destTextView = mPedestrianRouteLayout.findViewById(R.id.tv_destination);
    }

    @Override
    public void setStartPosition(final String start) {
        startTextView.setText(start);
    }

    @Override
    public void setDestinationPosition(final String dest) {
        destTextView.setText(dest);
    }

    /**
     * The parent alone handles showing, and this view does not change the panel's visibility here,
     * unlike closePedestrianRoute.
     */
    @Override
    public void showPedestrianRoute() {
        mParentViewActions.showPedestrianRoute();
    }

    @Override
    public void closePedestrianRoute() {
        // The panel is hidden before the parent is told, so it is already GONE when the parent's
        // closePedestrianRoute runs.
        mPedestrianRouteLayout.setVisibility(View.GONE);
        mParentViewActions.closePedestrianRoute();
    }
}
