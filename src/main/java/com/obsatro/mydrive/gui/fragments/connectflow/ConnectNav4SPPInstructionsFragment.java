/*
 * Shows the manual SPP connection instructions: a toolbar with a back arrow, an image, a title and
 * three numbered steps. The hosting activity must supply the connect flow's FlowActions, which are
 * passed with this view into a ConnectNav4SPPInstructionsPresenter. The UI hands resume, back,
 * help and OK events to that presenter. The presenter calls back through startTutorial to open the
 * how-to-connect screen, or through appLinkShouldBeEnabled to turn on the connectivity service and
 * start AppLink.
 */
package com.obsatro.mydrive.gui.fragments.connectflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.AppLinkManager;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.data.UserPreferences;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.MyDriveInstructionHelper;
import com.obsatro.mydrive.gui.MyDriveToolbarHelper;
import com.obsatro.mydrive.gui.activities.HowToConnectActivity;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;
import com.obsatro.mydrive.gui.presenters.ConnectNav4SPPInstructionsContract;
import com.obsatro.mydrive.gui.presenters.ConnectNav4SPPInstructionsPresenter;

import jonathanfinerty.once.Once;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

/**
 * View part of the MVP for the Nav4 SPP instructions screen.
 */
@Log(tag = "ConnectNav4SPPInstructionsFragment")
public class ConnectNav4SPPInstructionsFragment extends Fragment implements ConnectNav4SPPInstructionsContract.ViewActions {

    /**
     * Created in onActivityCreated and cleared in onDetach, so it is only usable while the
     * fragment is attached to a flow activity.
     */
    private ConnectNav4SPPInstructionsContract.UserActions mUserActions;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        // The host must implement FlowActionsProvider; any other activity fails fast with a
        // RuntimeException instead of leaving the presenter null.
        if (activity instanceof ConnectFlowContract.FlowActionsProvider) {
            ConnectFlowContract.FlowActionsProvider flowActionsProvider = (ConnectFlowContract.FlowActionsProvider) activity;
            mUserActions = new ConnectNav4SPPInstructionsPresenter(activity, this, flowActionsProvider.getFlowActions());
        } else {
            throw new RuntimeException(activity + " must implement ConnectFlowContract.FlowActionsProvider");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        final Context context = getContext();

        View root = inflater.inflate(R.layout.connect_nav4_spp_instructions_screen, container, false);
        // mOnClick is a field initializer, so it already exists when this runs, even though it is
        // declared further down in the class.
        MyDriveToolbarHelper.initializeToolbar(context, root, R.layout.simple_actionbar_layout,
                R.drawable.ic_arrow_left, mOnClick);

        final ImageView image = (ImageView) root.findViewById(R.id.iv_image);
        image.setImageResource(R.drawable.ic_tt_services_large);

        final TextView title = (TextView) root.findViewById(R.id.tv_title);
        title.setText(R.string.tt_connect_manualspp_title);

        // Each call fills one included step layout with its number and text; the trailing 0 is
        // passed to the helper unchanged.
        MyDriveInstructionHelper.setInstructionStep(root, R.id.inc_step1, 1, R.string.tt_connect_manualspp_step1, 0);
        MyDriveInstructionHelper.setInstructionStep(root, R.id.inc_step2, 2, R.string.tt_connect_manualspp_step2, 0);
        MyDriveInstructionHelper.setInstructionStep(root, R.id.inc_step3, 3, R.string.tt_connect_manualspp_step3, 0);

        // The help link, the OK button and the toolbar icon all share one listener, which tells
        // them apart by view id.
        root.findViewById(R.id.tv_need_help).setOnClickListener(mOnClick);
        root.findViewById(R.id.btn_ok).setOnClickListener(mOnClick);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // help gc
        mUserActions = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter exists by now, because onActivityCreated runs before onResume in the
        // fragment lifecycle.
        mUserActions.onResume();
    }

    public static ConnectNav4SPPInstructionsFragment newInstance() {
        return new ConnectNav4SPPInstructionsFragment();
    }

    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_need_help:
                    mUserActions.onNeedHelpPressed();
                    break;
                // iv_actionbar_icon is the back-arrow view in simple_actionbar_layout, the toolbar
                // layout passed to the helper above.
                case R.id.iv_actionbar_icon:
                    mUserActions.onBackPressed();
                    break;
                case R.id.btn_ok:
                    mUserActions.onOkPressed();
                    // Records the "ConnectNav4SPPInstructions" tag as done in the Once library
                    // once the presenter has handled OK, so other code can check that this screen
                    // was confirmed.
                    Once.markDone("ConnectNav4SPPInstructions");
                    break;
                default:
                    Logger.d("Unknown view clicked " + v);
                    break;
            }
        }
    };

    @Override
    public void startTutorial() {
        // Opens HowToConnectActivity and then applies the shared next-screen transition to the
        // current activity.
        startActivity(new Intent(getContext(), HowToConnectActivity.class));
        Animations.nextScreenAnimation(getActivity());
    }

    @Override
    public void appLinkShouldBeEnabled() {
        // Uses the application context, so the preference write and the AppLink start are not tied
        // to this fragment's activity.
        Context context = getContext().getApplicationContext();

        final UserPreferences userPreferences = UserPreferences.getInstance(context.getApplicationContext());
        // The availability flag is stored before AppLink is started, so it is already saved when
        // startAppLinkIfNeeded runs.
        userPreferences.setConnectivityServiceAvailable(true);
        AppLinkManager.startAppLinkIfNeeded(context);
    }
}
