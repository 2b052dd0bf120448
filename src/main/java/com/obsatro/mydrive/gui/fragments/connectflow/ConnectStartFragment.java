/*
 * Shows the first connect screen, with a title, an image and two buttons, and passes both button
 * presses to a ConnectStartPresenter built from the hosting activity's flow actions. The presenter
 * is created in onActivityCreated, which also fires the login analytics event, and is released in
 * onDetach, so the buttons rely on it existing between those two callbacks.
 */
package com.obsatro.mydrive.gui.fragments.connectflow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;
import com.obsatro.mydrive.gui.presenters.ConnectStartContract;
import com.obsatro.mydrive.gui.presenters.ConnectStartPresenter;

/**
 * Connect screen representing first step in part "Connect my navigation device" for new user
 *
 * @see ConnectStartContract.ViewActions
 */
public class ConnectStartFragment extends Fragment implements ConnectStartContract.ViewActions {

    /**
     * Set in onActivityCreated and set to null in onDetach.
     */
    private ConnectStartContract.UserActions mUserActions;

    /**
     * Requires the hosting activity to implement FlowActionsProvider and throws a RuntimeException
     * if it does not. The analytics call runs every time this callback runs, including after the
     * activity is recreated.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (!(activity instanceof ConnectFlowContract.FlowActionsProvider)) {
            throw new RuntimeException(activity + " must implement ConnectFlowContract.FlowActionsProvider");
        }
        ConnectFlowContract.FlowActionsProvider flowActionsProvider = (ConnectFlowContract.FlowActionsProvider) activity;
        mUserActions = new ConnectStartPresenter(this, flowActionsProvider.getFlowActions());
        mUserActions.triggerLoginGoogleAnalytics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.connect_start_screen, container, false);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
        titleTextView.setText(R.string.tt_pairing_screen_title);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_image);
        imageView.setImageResource(R.drawable.ic_prato_connect);
        Button connectADeviceButton = (Button) rootView.findViewById(R.id.btn_connect_device);
        // The lambdas read mUserActions at click time rather than when the listener is set, so
        // they use the presenter created later in onActivityCreated.
        connectADeviceButton.setOnClickListener(view -> mUserActions.onConnectADevicePressed());

        Button notNowButton = (Button) rootView.findViewById(R.id.btn_skip);
        notNowButton.setOnClickListener(view -> mUserActions.onNotNowPressed());

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mUserActions = null;
    }

    public static ConnectStartFragment newInstance() {
        ConnectStartFragment instance = new ConnectStartFragment();
        return instance;
    }
}
