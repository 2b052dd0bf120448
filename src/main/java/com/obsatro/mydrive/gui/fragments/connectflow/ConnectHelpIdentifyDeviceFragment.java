/*
 * Shows numbered instructions for identifying a device in the connect flow, with a back toolbar
 * and a no-device button. Pressing that button sends an analytics event, starts PromotePNDActivity
 * for a result, clears the stored device selection and turns off the app-link flag. Only a
 * RESULT_OK reply to that request moves the flow on through onNext. The analytics manager is
 * injected in the constructor, while the context and flow actions come from the host activity in
 * onActivityCreated.
 */
package com.obsatro.mydrive.gui.fragments.connectflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.obsatro.mydrive.AppLinkManager;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.dagger.components.MyDriveInjectorComponentProvider;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.MyDriveInstructionHelper;
import com.obsatro.mydrive.gui.MyDriveToolbarHelper;
import com.obsatro.mydrive.gui.activities.PromotePNDActivity;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;
import com.obsatro.mydrive.utils.Preferences;

import javax.inject.Inject;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "ConnectHelpIdentifyDeviceFragment")
public class ConnectHelpIdentifyDeviceFragment extends Fragment {

    private static final String TAG = "ConnectHelpIdentifyDevice";
    /**
     * Request code that onActivityResult checks to recognise the reply from PromotePNDActivity.
     */
    private static final int REQUEST_PROMOTE_PND = 1;

    @Inject
    AnalyticsManager mAnalyticsManager;

    private Context mContext;
    private ConnectFlowContract.FlowActions mFlowActions;

    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int id = view.getId();
            switch (id) {
                case R.id.iv_actionbar_icon: // Back
                    mFlowActions.onBack();
                    break;
                case R.id.btn_no_device:
                    // The event is sent before the next activity starts, so it is recorded
                    // whatever the user does on that screen.
                    mAnalyticsManager.sendEventHit(TAG, "PAIRING_FLOW", "NO_DEVICE_SELECTED", null);
                    final Intent intent = new Intent(getContext(), PromotePNDActivity.class);

                    final Bundle bundle = new Bundle();
                    bundle.putString("analytics_label", "no_device");
                    intent.putExtras(bundle);

                    // Calling the fragment's own startActivityForResult routes the reply back to
                    // this fragment's onActivityResult rather than only to the activity's.
                    startActivityForResult(intent, REQUEST_PROMOTE_PND);
                    Animations.nextScreenAnimation(getActivity());

                    // Clears both the unconfirmed and the confirmed device selection and sets the
                    // app-link flag to false. This runs right after the launch, whatever result
                    // PromotePNDActivity later returns.
                    Preferences.clearPreference(mContext, "preference_selected_device_unconfirmed");
                    Preferences.clearPreference(mContext, "preference_selected_device");
                    AppLinkManager.setAppLinkIsNeeded(mContext, false);
                    break;
                default:
                    Logger.d("Unknown view clicked id=" + id);
                    break;
            }
        }
    };

    /**
     * Injection runs in the constructor, so mAnalyticsManager is set before any lifecycle
     * callback. The injector component must already be available whenever an instance is created,
     * including when the system recreates the fragment through this no-argument constructor.
     */
    public ConnectHelpIdentifyDeviceFragment() {
        MyDriveInjectorComponentProvider.getInjectorComponent().inject(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        if (!(activity instanceof ConnectFlowContract.FlowActionsProvider)) {
            throw new RuntimeException(activity + " must implement ConnectFlowContract.FlowActionsProvider");
        }
        final ConnectFlowContract.FlowActionsProvider flowActionsProvider = (ConnectFlowContract.FlowActionsProvider) activity;
        // The host activity also serves as the Context for the preference and app-link calls in
        // the click handler.
        mContext = activity;
        mFlowActions = flowActionsProvider.getFlowActions();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.connect_help_identify_screen, container, false);

        MyDriveToolbarHelper.initializeToolbar(
                getActivity(),
                view,
                R.layout.simple_actionbar_layout,
                R.drawable.ic_arrow_left,
                mOnClick);

        final ImageView image = (ImageView) view.findViewById(R.id.iv_image);
        image.setImageResource(R.drawable.ic_help_large);

        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.tt_connect_helpidentify);

        // The four included step layouts get steps 1 to 4. Step 2 gets an icon, and the other
        // steps are passed 0 as their drawable.
        MyDriveInstructionHelper.setInstructionStep(view, R.id.inc_step1, 1, R.string.tt_connect_helpidentify_step1, 0);
        MyDriveInstructionHelper.setInstructionStep(view, R.id.inc_step2, 2, R.string.tt_connect_helpidentify_step2, R.drawable.ic_help);
        MyDriveInstructionHelper.setInstructionStep(view, R.id.inc_step3, 3, R.string.tt_connect_helpidentify_step3, 0);
        MyDriveInstructionHelper.setInstructionStep(view, R.id.inc_step4, 4, R.string.tt_connect_helpidentify_step4, 0);

        // The field is named buttonFinished but is bound to btn_no_device, which is the mOnClick
        // case that starts PromotePNDActivity.
        final Button buttonFinished = (Button) view.findViewById(R.id.btn_no_device);
        buttonFinished.setOnClickListener(mOnClick);

        return view;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any other request code or a non-OK result leaves the flow where it is. The preference
        // clearing already done in the click handler stays in effect.
        if (requestCode == REQUEST_PROMOTE_PND && resultCode == Activity.RESULT_OK) {
            mFlowActions.onNext();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the flow actions on detach; they are set again in onActivityCreated on reattach.
        mFlowActions = null;
    }

    public static ConnectHelpIdentifyDeviceFragment newInstance() {
        return new ConnectHelpIdentifyDeviceFragment();
    }
}
