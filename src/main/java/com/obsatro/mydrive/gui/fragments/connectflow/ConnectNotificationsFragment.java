/*
 * Shows a two-step guide for giving the app notification-listener access, with buttons to open the
 * system settings or skip. A ConnectNotificationsPresenter, built with the flow's FlowActions from
 * the host activity, makes the decisions. It is asked to check access on every resume and to save
 * and restore its state with the fragment's bundle. It calls back here to open the matching
 * settings screen, or to show a manual-setup dialog when no settings screen can be opened.
 */
package com.obsatro.mydrive.gui.fragments.connectflow;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.authentication.gui.AlertDialogFragment;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;
import com.obsatro.mydrive.gui.presenters.ConnectNotificationsContract;
import com.obsatro.mydrive.gui.presenters.ConnectNotificationsPresenter;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Fragment that shows instructions how to enable notification access
 * for the app.
 */
@Log(tag = "ConnectNotificationsFragment")
public class ConnectNotificationsFragment extends Fragment implements ConnectNotificationsContract.ViewActions {

    /**
     * Raw action string used on releases before LOLLIPOP_MR1, where the Settings constant for it
     * is not available.
     */
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS_OLD_APIS
            = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    private ConnectFlowContract.FlowActions mFlowPresenter;

    private ConnectNotificationsContract.UserActions mUserActions;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof ConnectFlowContract.FlowActionsProvider) {
            ConnectFlowContract.FlowActionsProvider flowActionsProvider = (ConnectFlowContract.FlowActionsProvider) activity;
            mFlowPresenter = flowActionsProvider.getFlowActions();
            // Both references come from the same provider: the flow actions are kept here and also
            // given to the presenter.
            mUserActions = new ConnectNotificationsPresenter(this, mFlowPresenter, activity);
        } else {
            throw new RuntimeException(activity + " must implement ConnectFlowContract.FlowActionsProvider");
        }

        // Runs after the presenter is created, so it can read its own saved state;
        // savedInstanceState is null the first time the screen is created.
        mUserActions.restoreSavedInstanceState(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // help gc
        mFlowPresenter = null;
        mUserActions = null;

        Logger.d("Detached");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.connect_notifications_screen, container, false);

        final TextView title = (TextView) root.findViewById(R.id.tv_title);
        title.setText(R.string.tt_enable_notifications_title);

        final ImageView imageView = (ImageView) root.findViewById(R.id.iv_image);
        imageView.setImageResource(R.drawable.ic_prato_notifications);

        setInstructionStep(root, R.id.inc_step1, 1, R.string.tt_enable_notifications_step1);
        setInstructionStep(root, R.id.inc_step2, 2, R.string.tt_enable_notifications_step2);

        final Button btnNotificationsSettings = (Button) root.findViewById(R.id.btn_notification_settings);
        // The settings button only tells the presenter; the presenter decides whether to call
        // showNotificationsSettings.
        btnNotificationsSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserActions.enableNotifications();
            }
        });

        final Button btnNotNow = (Button) root.findViewById(R.id.btn_not_now);
        // "Not now" is handed to the presenter as a skip; this fragment does not move the flow
        // itself.
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserActions.onSkip();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the system settings screen lets the presenter
        // see whether access was granted.
        mUserActions.checkNotificationsEnabled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter writes into outState before the superclass saves, so its entries are in
        // the bundle when the fragment's state is stored.
        mUserActions.saveInstanceState(outState);

        // call parent after giving presenter a chance to save it's instance state.
        // (onSaveInstanceState is where we get notified that fragment might be destroyed)
        super.onSaveInstanceState(outState);
    }

    public static ConnectNotificationsFragment newInstance() {
        return new ConnectNotificationsFragment();
    }

    @Override
    public void showNotificationsSettings() {
        Intent intent;

        // From API 22 the public Settings constant is used; older releases use the raw string
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        } else {
            intent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS_OLD_APIS);
        }

        FragmentActivity activity = getActivity();
        // resolveActivity returns null when no installed activity handles the intent; checking
        // first avoids an ActivityNotFoundException and sends that case to the presenter instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            Animations.nextScreenAnimation(activity);

            // The long toast is shown after the settings screen starts, so its instructions appear
            // over that screen.
            Toast.makeText(activity, getString(R.string.tt_notifications_instructions_toast), Toast.LENGTH_LONG).show();
        } else {
            Logger.d("Could not start the Notification Listener settings");
            mUserActions.onShowNotificationsSettingsError();
        }
    }

    @Override
    public void showManualSetupDialog() {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                R.string.tt_notifications_error_title,
                R.string.tt_notifications_error_text,
                R.string.tt_mobile_alert_dialog_button_ok);

        // The dialog is shown with a null tag through the activity's support fragment manager.
        alertDialogFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * containerId must point to an included step layout that holds tv_step_number and
     * tv_step_text. For example, number 2 is shown as the text "2" next to the step's string
     * resource.
     */
    private static void setInstructionStep(View root, @IdRes int containerId, int number, @StringRes int text) {
        View containerView = root.findViewById(containerId);

        TextView tvStepNumber = (TextView) containerView.findViewById(R.id.tv_step_number);
        tvStepNumber.setText(String.valueOf(number));

        TextView tvStepText = (TextView) containerView.findViewById(R.id.tv_step_text);
        tvStepText.setText(text);
    }

}
