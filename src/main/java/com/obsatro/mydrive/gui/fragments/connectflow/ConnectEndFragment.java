/*
 * Shows the last screen of the connect flow, with a fixed title, image and a Done button whose
 * press goes to a ConnectEndPresenter. The presenter is built in onActivityCreated from this
 * fragment and the host activity's flow actions, and it is cleared in onDetach. The click listener
 * reads mUserActions at press time, so it uses whichever presenter is set then.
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
import com.obsatro.mydrive.gui.presenters.ConnectEndContract;
import com.obsatro.mydrive.gui.presenters.ConnectEndPresenter;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;

public class ConnectEndFragment extends Fragment implements ConnectEndContract.ViewActions {

    private ConnectEndContract.UserActions mUserActions;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        // The host activity must provide the flow actions. Any other host, or a null activity
        // (instanceof is false for null), throws a RuntimeException that names the activity.
        if (!(activity instanceof ConnectFlowContract.FlowActionsProvider)) {
            throw new RuntimeException(activity + " must implement ConnectFlowContract.FlowActionsProvider");
        }
        final ConnectFlowContract.FlowActionsProvider flowActionsProvider = (ConnectFlowContract.FlowActionsProvider) activity;
        // The presenter receives this fragment as its view together with the host's flow actions.
        mUserActions = new ConnectEndPresenter(this, flowActionsProvider.getFlowActions());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.connect_end_screen, container, false);

        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.tt_connect_end_title);

        final ImageView image = (ImageView) view.findViewById(R.id.iv_image);
        image.setImageResource(R.drawable.ic_prato_set);

        final Button buttonDone = (Button) view.findViewById(R.id.btn_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Forwards the press to the presenter field as it stands when the press happens,
                // not when the view was built.
                mUserActions.onDonePressed();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the presenter once the fragment leaves its activity. onActivityCreated builds a
        // new one if the fragment is attached again.
        mUserActions = null;
    }

    public static ConnectEndFragment newInstance() {
        return new ConnectEndFragment();
    }
}
