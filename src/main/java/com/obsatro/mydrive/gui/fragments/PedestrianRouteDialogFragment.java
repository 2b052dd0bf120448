package com.obsatro.mydrive.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obsatro.mydrive.R;

/**
 * Tells the user, once the car is parked short of the destination, that the last part can be
 * walked: a walking route is planned from the destination's marker.
 */
public class PedestrianRouteDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.tt_mobile_pedestrian_route_popup_title)
                .setMessage(R.string.tt_mobile_pedestrian_route_popup_message)
                .setPositiveButton(R.string.tt_mobile_alert_dialog_button_ok, (dialog, which) -> dismiss())
                .create();
    }
}
