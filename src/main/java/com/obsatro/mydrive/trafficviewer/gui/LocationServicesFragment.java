/*
 * Shows a dialog saying location services are off, with a button that leads to the system location
 * settings. onCreate builds the presenter from the host activity and this fragment, which serves
 * as the presenter's view. The positive button only forwards the click to the presenter.
 * showLocationSettings is the contract's view action for opening the settings screen.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.trafficviewer.presenters.LocationServicesFragmentContract;
import com.obsatro.mydrive.trafficviewer.presenters.LocationServicesFragmentPresenter;

public class LocationServicesFragment extends DialogFragment implements LocationServicesFragmentContract.ViewActions {

    private LocationServicesFragmentPresenter mLocationServicesFragmentPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here because onCreate runs before onCreateDialog. The presenter
        // therefore exists when the positive button's listener is built. getActivity() is the
        // hosting activity at this point.
        mLocationServicesFragmentPresenter = new LocationServicesFragmentPresenter(getActivity(), this);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.tt_mobile_trafficviewer_body_locoff_android)
                .setPositiveButton(
                        R.string.tt_mobile_trafficviewer_locoff_settings,
                        (dialog, which) -> mLocationServicesFragmentPresenter.onClickPositive()
                )
                .setNegativeButton(
                        R.string.tt_mobile_trafficviewer_locoff_cancel,
                        (dialog, which) -> {}
                );
        return builder.create();
    }

    @Override
    public void showLocationSettings() {
        // Starts the system location-source settings screen as a new activity. No result is
        // requested, so nothing here learns whether the user turned location on.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
