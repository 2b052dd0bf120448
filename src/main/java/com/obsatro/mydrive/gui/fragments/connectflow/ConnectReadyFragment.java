/*
 * Shows the "get ready" pairing screen, which has six numbered instruction steps, a QR-scan
 * button, a back icon, and no-Bluetooth and help links, and passes the user's actions to a
 * ConnectReadyPresenter built from the hosting activity's flow actions. The presenter calls back
 * through the ViewActions methods to start the QR reader, ask for Bluetooth to be enabled, show a
 * Play Services dialog or cross-fade to a loading spinner. Replies from the started activities and
 * the permission request come back through onActivityResult and onRequestPermissionsResult, which
 * turn them into presenter calls. Views are bound in onCreateView and the presenter in
 * onActivityCreated, and onDetach drops the presenter.
 */
package com.obsatro.mydrive.gui.fragments.connectflow;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.utils.MyDriveUtils;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.activities.QRCodeReaderActivity;
import com.obsatro.mydrive.gui.model.PNDInformation;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;
import com.obsatro.mydrive.gui.presenters.ConnectReadyContract;
import com.obsatro.mydrive.gui.presenters.ConnectReadyPresenter;

import java.util.ArrayList;
import java.util.List;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "ConnectReadyFragment")
public class ConnectReadyFragment extends Fragment implements ConnectReadyContract.ViewActions {

    /**
     * Presenter that receives clicks and results. It is created in onActivityCreated and set to
     * null in onDetach, so it is only usable between those two callbacks.
     */
    ConnectReadyContract.UserActions mUserActions;

    /**
     * Request codes that are passed out with each request and used to tell the replies apart when
     * they return to this fragment.
     */
    private final static int REQUEST_ENABLE_BT = 2;
    private static final int SCAN_QR_CODE = 1;
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    private static final int REQUEST_PERMISSIONS = 123;

    private ProgressBar mLoadingAnimationLayout;
    private PercentRelativeLayout mMainContentLayout;
    /**
     * Fade length read from resources in onCreateView and used by showLoading for both halves of
     * the cross-fade.
     */
    private int mFadeAnimationDurationInMS;

    @Override
    public void onStart() {
        super.onStart();

        // Resets to the main content each time the fragment starts, for example on returning from
        // the QR reader after showLoading faded the content out.
        showMainContent();
    }

    public void showMainContent() {
        // Running fades are cancelled first; otherwise a cross-fade started by showLoading would
        // keep changing alpha after it has been restored here.
        mMainContentLayout.animate().cancel();
        mLoadingAnimationLayout.animate().cancel();
        mMainContentLayout.setVisibility(View.VISIBLE);
        mMainContentLayout.setAlpha(1f);
        mLoadingAnimationLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the presenter here because it needs the hosting activity. An activity that does not
     * implement FlowActionsProvider stops with a RuntimeException.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (!(activity instanceof ConnectFlowContract.FlowActionsProvider)) {
            throw new RuntimeException(activity + " must implement ConnectFlowContract.FlowActionsProvider");
        }
        ConnectFlowContract.FlowActionsProvider flowActionsProvider = (ConnectFlowContract.FlowActionsProvider) activity;
        mUserActions = new ConnectReadyPresenter(this, flowActionsProvider.getFlowActions(), activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.connect_ready_screen, container, false);

        mLoadingAnimationLayout = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        mFadeAnimationDurationInMS = getResources().getInteger(R.integer.tt_quick_animation_duration_in_ms);
        mMainContentLayout = (PercentRelativeLayout) rootView.findViewById(R.id.prl_main_content);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The action bar is inflated into the toolbar with its title hidden, so only the
        // left-arrow icon shows, and mOnClick maps that icon to onBackPressed.
        View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.simple_actionbar_layout, toolbar, false);
        ImageView backView = (ImageView) actionBarView.findViewById(R.id.iv_actionbar_icon);
        backView.setOnClickListener(mOnClick);
        backView.setImageResource(R.drawable.ic_arrow_left);
        ((TextView) actionBarView.findViewById(R.id.tv_actionbar_title)).setVisibility(View.GONE);
        toolbar.addView(actionBarView);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
        titleTextView.setText(R.string.tt_pairingready_screen_title);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_image);
        imageView.setImageResource(R.drawable.ic_prato_android_connect);

        // Each call fills one included layout, so inc_step3 shows "3" beside the step3 string.
        setInstructionStep(rootView, R.id.inc_step1, 1, R.string.tt_pairing_instruction_getready_step1);
        setInstructionStep(rootView, R.id.inc_step2, 2, R.string.tt_pairing_instruction_getready_step2);
        setInstructionStep(rootView, R.id.inc_step3, 3, R.string.tt_pairing_instruction_getready_step3);
        setInstructionStep(rootView, R.id.inc_step4, 4, R.string.tt_pairing_instruction_getready_step4);
        setInstructionStep(rootView, R.id.inc_step5, 5, R.string.tt_pairing_instruction_getready_step5);
        setInstructionStep(rootView, R.id.inc_step6, 6, R.string.tt_pairing_instruction_getready_step6);

        TextView noBluetoothTextView = (TextView) rootView.findViewById(R.id.tv_no_bluetooth);
        noBluetoothTextView.setOnClickListener(mOnClick);

        TextView needHelpTextView = (TextView) rootView.findViewById(R.id.tv_need_help);
        needHelpTextView.setOnClickListener(mOnClick);

        Button scanCode = (Button) rootView.findViewById(R.id.btn_scan_code);
        scanCode.setOnClickListener(mOnClick);
        return rootView;
    }

    /**
     * Looks up tv_step_number and tv_step_text inside the given include, so every include must
     * contain both ids.
     */
    private static void setInstructionStep(View parentView, @IdRes int includeId, int stepNumber, @StringRes int stepText) {
        View viewInclude = parentView.findViewById(includeId);
        ((TextView) viewInclude.findViewById(R.id.tv_step_number)).setText(String.valueOf(stepNumber));
        ((TextView) viewInclude.findViewById(R.id.tv_step_text)).setText(stepText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Content is restored first for every request code, since showLoading may have faded it
        // out before the activity was started.
        showMainContent();

        if (requestCode == SCAN_QR_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The scanned device details arrive as a parcelable extra under
                    // QR_DATA_RESULT_ID and go straight to the presenter.
                    PNDInformation pndInformation = data.getParcelableExtra("QR_DATA_RESULT_ID");
                    mUserActions.onQRCodeScanSuccess(pndInformation);
                    break;
                case Activity.RESULT_CANCELED:
                    // A cancelled scan needs no action.
                    break;
                // Result code 3 from the reader is routed to the Play Services update path instead
                // of being counted as a scan failure.
                case 3:
                    mUserActions.onUpdatePlayServicesRequired();
                    break;
                default:
                    // Any other result we treat as a scan failure.
                    mUserActions.onQRCodeScanFailed();
                    break;
            }
        }
        // Only a successful enable-Bluetooth reply reaches the presenter; any other result for
        // this request is ignored.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            mUserActions.onBluetoothDialogDismissed();
        }
    }

    /**
     * A single listener serves the back icon, the scan button and the two text links, and
     * dispatches on the clicked view's id.
     */
    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View selectedView) {
            final int clickedId = selectedView.getId();
            switch (clickedId) {
                case R.id.btn_scan_code:
                    // Collects only the permissions not yet held. If all six are already granted
                    // the flow goes on at once; otherwise the system dialog is shown and
                    // onRequestPermissionsResult continues the flow.
                    final List<String> neededPermissions = new ArrayList<>();

                    if(!MyDriveUtils.checkPermission(getActivity(),
                            Manifest.permission.CAMERA)) {
                        neededPermissions.add(Manifest.permission.CAMERA);
                    }
                    if(!MyDriveUtils.checkPermission(getActivity(),
                            Manifest.permission.READ_CONTACTS)) {
                        neededPermissions.add(Manifest.permission.READ_CONTACTS);
                    }
                    if(!MyDriveUtils.checkPermission(getActivity(),
                            Manifest.permission.READ_PHONE_STATE)) {
                        neededPermissions.add(Manifest.permission.READ_PHONE_STATE);
                    }
                    if(!MyDriveUtils.checkPermission(getActivity(),
                            Manifest.permission.READ_CALL_LOG)) {
                        neededPermissions.add(Manifest.permission.READ_CALL_LOG);
                    }
                    if(!MyDriveUtils.checkPermission(getActivity(),
                            Manifest.permission.RECEIVE_SMS)) {
                        neededPermissions.add(Manifest.permission.RECEIVE_SMS);
                    }
                    if(!MyDriveUtils.checkPermission(getActivity(),
                            Manifest.permission.SEND_SMS)) {
                        neededPermissions.add(Manifest.permission.SEND_SMS);
                    }

                    if(neededPermissions.isEmpty()) {
                        mUserActions.onNextPressed();
                    } else {
                        // Requested through the fragment, so the reply arrives in this fragment's
                        // onRequestPermissionsResult tagged REQUEST_PERMISSIONS.
                        requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]), REQUEST_PERMISSIONS);
                    }

                    break;
                case R.id.tv_no_bluetooth:
                    mUserActions.onNoBluetoothPressed();
                    break;
                case R.id.iv_actionbar_icon:
                    mUserActions.onBackPressed();
                    break;
                case R.id.tv_need_help:
                    mUserActions.onNeedHelpPressed();
                    break;
                default:
                    Logger.d("Unknown view clicked id=" + clickedId);
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the presenter so it does not outlive this fragment's attachment to the
        // activity.
        mUserActions = null;
    }

    public static ConnectReadyFragment newInstance() {
        ConnectReadyFragment instance = new ConnectReadyFragment();
        return instance;
    }


    @Override
    public void scanQRCode() {
        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // under SCAN_QR_CODE. The screen transition animation is applied right after the start.
        Intent intent = new Intent(getContext(), QRCodeReaderActivity.class);
        startActivityForResult(intent, SCAN_QR_CODE);
        Animations.nextScreenAnimation(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        // Starts false for an empty result array, such as an interrupted request, and turns false
        // at the first entry that is not granted, so [GRANTED, DENIED] gives false.
        boolean grantedAll = grantResults.length > 0;
        for(int grantResult : grantResults) {
            if(grantResult != PackageManager.PERMISSION_GRANTED) {
                grantedAll = false;
                break;
            }
        }

        // The flow advances only when every requested permission was granted. A denial or another
        // request code falls through to the default handling and does not advance the flow here.
        if(requestCode == REQUEST_PERMISSIONS && grantedAll) {
            mUserActions.onNextPressed();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void showEnablingBluetoothDialog() {
        // Asks the system to turn Bluetooth on, and the reply comes back under REQUEST_ENABLE_BT.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    public void showUpdatePlayServicesMessage() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The current availability code selects which error dialog to build. getErrorDialog can
        // return null, in which case nothing is shown.
        int checkResult = apiAvailability.isGooglePlayServicesAvailable(getContext());
        final Dialog playServicesDialog = apiAvailability.getErrorDialog(getActivity(), checkResult, REQUEST_CODE_RECOVER_PLAY_SERVICES);
        if (playServicesDialog != null) {
            playServicesDialog.show();
        }
    }

    @Override
    public void showLoading() {
        // The spinner starts invisible at alpha 0 and fades in while the content fades out over
        // the same duration; showMainContent reverses this.
        mLoadingAnimationLayout.setVisibility(View.VISIBLE);
        mLoadingAnimationLayout.setAlpha(0f);
        mMainContentLayout.setAlpha(1f);
        mLoadingAnimationLayout.animate().alpha(1f).setDuration(mFadeAnimationDurationInMS);
        mMainContentLayout.animate().alpha(0f).setDuration(mFadeAnimationDurationInMS);
    }
}
