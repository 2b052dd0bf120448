/*
 * Fragment that shows a fixed error layout with an icon, title and message, sets the traffic
 * viewer title in the action bar, and exits the application on back press. The remaining
 * overridden callbacks are empty.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.components.OnBackEventListener;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;

import java.util.Set;

@Log(tag = "NoNetworkErrorFragment")
public class NoNetworkErrorFragment extends ErrorFragmentBase
        implements OnBackEventListener {
    /**
     * Hides a field of the same name from a supertype, as the suppressed warning indicates, so
     * NoNetworkErrorFragment.TAG yields this class's own string.
     */
    @SuppressWarnings("hiding")
    public final static String TAG
            = "com.obsatro.mydrive.trafficviewer.gui.NoNetworkErrorFragment";

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflated with false so the layout is not attached here; the fragment returns it instead.
        // The three fields filled below are declared outside this class.
        final View view = inflater.inflate(
                R.layout.traffic_viewer_no_connection_error_fragment,
                container, false);
        mErrorIcon = (ImageView) view
                .findViewById(R.id.iv_error_icon);
        mErrorTitle = (TextView) view
                .findViewById(R.id.tv_error_title);
        mErrorMessage = (TextView) view
                .findViewById(R.id.tv_error_message);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBarController.setTitle(getResources().getString(R.string.tt_mobile_title_trafficviewer));
    }

    /**
     * Clicks and synchronization callbacks have no effect on this screen.
     */
    @Override
    public void onClick(
            final View v) {
    }

    @Override
    public void onBound() {
    }

    @Override
    public void updateFavorites(
            final Set<FavoriteWrapper> favorites) {
    }

    @Override
    public void reportError(
            final Exception exception,
            final CloudSynchronizationManager.SynchronizationListener.ErrorSource from) {
    }

    @Override
    public void updateCloudDestination(
            final MADCoordinates coordinates,
            final String address) {
    }

    @Override
    public void closeBalloons() {
    }

    @Override
    public void setRoutePlannerMode(final boolean routePlanningMode) {
    }

    @Override
    public void noNetworkConnection() {
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so that the back event counts as handled after exiting the application.
        navigator.exitApplication();
        return true;
    }

}
