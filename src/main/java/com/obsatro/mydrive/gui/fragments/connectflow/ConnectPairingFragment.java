/*
 * Shows the waiting screen while a chosen navigation device is paired over Bluetooth. After it
 * sets up a ConnectPairingPresenter with the flow's FlowActions, it registers for sticky EventBus
 * events. A posted PNDInformation then starts pairing with that device's MAC address. The
 * presenter gets pause, resume and destroy from the fragment lifecycle, and it calls back to show
 * the reminder text, an error dialog, an unpair-required dialog or the Bluetooth settings. An
 * optional static idling-resource listener is incremented when pairing starts and decremented when
 * the view is destroyed, so waiting code can track the screen.
 */
package com.obsatro.mydrive.gui.fragments.connectflow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.authentication.gui.AlertDialogFragment;
import com.obsatro.mydrive.gui.model.PNDInformation;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;
import com.obsatro.mydrive.gui.presenters.ConnectPairingContract;
import com.obsatro.mydrive.gui.presenters.ConnectPairingPresenter;
import com.obsatro.mydrive.trafficviewer.IdlingResourceListener;

import de.greenrobot.event.EventBus;

/**
 * View part of the MVP for the pairing screen
 * from the connect flow.
 */
public class ConnectPairingFragment extends Fragment implements ConnectPairingContract.ViewActions {

    private ConnectPairingContract.UserActions mUserActions;

    /**
     * Static, so one registered listener is shared by every instance of this fragment; it is
     * absent unless registered.
     */
    private static Optional<IdlingResourceListener> sPairingScreenIdlingResourceListener = Optional.absent();

    /**
     * Passing null makes the listener absent again, through fromNullable.
     */
    public static void registerPairingScreenIdlingResourceListener(final IdlingResourceListener pairingScreenIdlingResourceListener) {
        sPairingScreenIdlingResourceListener = Optional.fromNullable(pairingScreenIdlingResourceListener);
    }

    /**
     * Kept from onCreateView so showText can make the reminder visible later.
     */
    private TextView mPairingText;

    @Override
    public void onActivityCreated(final @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        if (activity instanceof ConnectFlowContract.FlowActionsProvider) {
            final ConnectFlowContract.FlowActionsProvider flowActionsProvider = (ConnectFlowContract.FlowActionsProvider) activity;
            mUserActions = new ConnectPairingPresenter(this, flowActionsProvider.getFlowActions(), activity);
        } else {
            throw new RuntimeException(activity + " must implement ConnectFlowContract.FlowActionsProvider");
        }

        // Subscribe to receive a sticky event in order to know which pnd has been selected to be paired
        EventBus.getDefault().registerSticky(this);
    }

    @Subscribe
    public void onEvent(final PNDInformation pndInformation) {
        // Marks the screen busy for any registered listener; onDestroyView does the matching
        // decrement.
        if (sPairingScreenIdlingResourceListener.isPresent()) {
            sPairingScreenIdlingResourceListener.get().increment();
        }
        // Only the device's MAC address is passed to the presenter to start pairing.
        mUserActions.startPairing(pndInformation.mMacAddress);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.connect_loading_screen, container, false);

        final TextView title = (TextView) root.findViewById(R.id.tv_title);
        title.setText(R.string.tt_connectwait_screen_title);
        mPairingText = (TextView) root.findViewById(R.id.tv_reminder);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // help gc
        mUserActions = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        mUserActions.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mUserActions.resume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is destroyed with the view; the listener decrement and the EventBus
        // unregistering come after, so no further PNDInformation reaches this fragment.
        mUserActions.destroy();
        if (sPairingScreenIdlingResourceListener.isPresent()) {
            sPairingScreenIdlingResourceListener.get().decrement();
        }
        EventBus.getDefault().unregister(this);
    }

    public static ConnectPairingFragment newInstance() {
        return new ConnectPairingFragment();
    }

    @Override
    public void showErrorDialog() {
        final FragmentActivity activity = getActivity();

        // getActivity returns null once the fragment is detached, so a presenter callback arriving
        // then shows no dialog.
        if (activity != null) {
            final AlertDialogFragment pairingFailedDialog = AlertDialogFragment.newInstance(R.string.tt_pairing_failed_title, R.string.tt_pairing_failed_message, R.string.tt_mobile_alert_dialog_button_ok);
            pairingFailedDialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    public void showUnpairRequiredDialog() {

        final FragmentActivity activity = getActivity();

        if (activity != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.alert_dialog_un_pair_bluetooth_message)
                    .setPositiveButton(R.string.alert_dialog_button_settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The settings button hands the choice to the presenter, which can
                            // then call showBTSettings.
                            mUserActions.onDialogSettingsPressed();

                        }
                    })
                    .setNegativeButton(R.string.tt_mobile_alert_dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mUserActions.onDialogOkPressed();

                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog, for example with the back key, is treated the
                            // same as pressing OK.
                            mUserActions.onDialogOkPressed();
                        }
                    });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }

    @Override
    public void showText() {
        mPairingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBTSettings() {
        // Opens the system Bluetooth settings, where the user can remove an existing pairing.
        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
