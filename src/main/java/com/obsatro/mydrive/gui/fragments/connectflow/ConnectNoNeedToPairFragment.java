/*
 * Shows the connect-flow screen for a device that needs no Bluetooth pairing, and has no presenter
 * of its own. It gets the flow's FlowActions from the hosting activity and calls them directly.
 * The toolbar back arrow goes back in the flow. The next button stores that pairing is not needed,
 * saves the final device selection, switches AppLink off, and then moves the flow on.
 */
package com.obsatro.mydrive.gui.fragments.connectflow;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.data.NavigationDevice;
import com.obsatro.mydrive.gui.model.PndPairModel;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;
import com.obsatro.mydrive.gui.presenters.ConnectFlowPresenter;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

/**
 * View part of the MVP for the "No need to pair" screen
 * from the connect flow.
 */
@Log(tag = "ConnectNoNeedToPairFragment")
public class ConnectNoNeedToPairFragment extends Fragment {

    /**
     * Set in onActivityCreated and nulled in onDetach; the click listener relies on it being set
     * while the view is shown.
     */
    private ConnectFlowContract.FlowActions mFlowActions;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // A host that does not provide flow actions is a programming error, so a RuntimeException
        // is thrown at once.
        if (activity instanceof ConnectFlowContract.FlowActionsProvider) {
            ConnectFlowContract.FlowActionsProvider flowActionsProvider = (ConnectFlowContract.FlowActionsProvider) activity;
            mFlowActions = flowActionsProvider.getFlowActions();
        } else {
            throw new RuntimeException(activity + " must implement ConnectFlowContract.FlowActionsProvider");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.connect_no_need_to_pair_screen, container, false);

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The action bar layout is inflated by hand into the screen's own Toolbar. It is not
        // attached yet (false), so it can be set up first and then added.
        View toolbarLayout = LayoutInflater.from(getActivity()).inflate(R.layout.simple_actionbar_layout, toolbar, false);

        final ImageView imageView = (ImageView) toolbarLayout.findViewById(R.id.iv_actionbar_icon);
        imageView.setOnClickListener(mOnClick);
        imageView.setImageResource(R.drawable.ic_arrow_left);

        final TextView title = (TextView) toolbarLayout.findViewById(R.id.tv_actionbar_title);
        // The title view is hidden, so this toolbar shows only the back arrow.
        title.setVisibility(View.GONE);

        toolbar.addView(toolbarLayout);

        final ImageView image = (ImageView) view.findViewById(R.id.iv_image);
        image.setImageResource(R.drawable.ic_prato_set);

        final Button buttonFinished = (Button) view.findViewById(R.id.btn_next);
        buttonFinished.setOnClickListener(mOnClick);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // help gc
        mFlowActions = null;
    }

    public static ConnectNoNeedToPairFragment newInstance() {
        return new ConnectNoNeedToPairFragment();
    }

    /**
     * Handles the toolbar back arrow and the next button.
     */
    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_actionbar_icon:
                    mFlowActions.onBack();
                    break;
                case R.id.btn_next:
                    // The application context is used for the pairing flag and the AppLink toggle,
                    // and the fragment context for storing the device selection.
                    Context appContext = getContext().getApplicationContext();
                    // No pairing is needed for this device.
                    PndPairModel.setPndPairNeeded(appContext, false);
                    // The final device selection is saved before AppLink is toggled and before the
                    // flow moves on, so the next screen can read it.
                    NavigationDevice.storeFinalDeviceSelection(getContext());
                    // Passing false switches AppLink off for this device type.
                    ConnectFlowPresenter.toggleAppLinkStatus(appContext, false);
                    // Called last, after every preference write above has been made.
                    mFlowActions.onNext();
                    break;
                default:
                    Logger.d("Unknown view clicked id=" + v.getId());
                    break;
            }
        }
    };
}
