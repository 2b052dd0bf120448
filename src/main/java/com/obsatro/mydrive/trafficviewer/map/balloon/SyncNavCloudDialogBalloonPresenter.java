/*
 * Drives the dialog balloon that reminds the user to sync with NavCloud. onBind fills the view
 * with the message, the user name in bold, a link and an unchecked checkbox. A link click opens
 * FAQ_URL through the view model's context. Toggling the checkbox stores the reminder preference
 * in the view model.
 */
package com.obsatro.mydrive.trafficviewer.map.balloon;

import android.content.Intent;
import android.net.Uri;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController;
import com.obsatro.mydrive.trafficviewer.MapViewModel;

/**
 * <p>
 * Presenter for dialog balloon for showing sync with NavCloud reminder.
 * </p>
 */
public class SyncNavCloudDialogBalloonPresenter implements DialogBalloonContract.UserActions {
    public static final String FAQ_URL = "http://support.example/app/answers/detail/a_id/19639";
    private final MapViewModel mViewModel;


    public SyncNavCloudDialogBalloonPresenter(MapViewModel mapViewModel) {
        mViewModel = mapViewModel;
    }

    @Override
    public void onBind(DialogBalloonContract.ViewActions view) {
        view.setMainText(R.string.sync_navcloud_reminder);
        view.setBoldText(MyDriveAuthenticatorController.getUserName());
        view.setLink(R.string.sync_navcloud_reminder_link);
        view.setCheckBox(R.string.sync_navcloud_reminder_checkbox, false);
    }

    @Override
    public void onLinkClicked() {
        // ACTION_VIEW with an http URI lets the system pick an app, usually a browser, to open the
        // page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FAQ_URL));
        mViewModel.getContext().startActivity(intent);
    }

    @Override
    public void onCheckboxClicked(boolean checked) {
        // Inverted: a checked box means the reminder should no longer be shown.
        mViewModel.setShowNavCloudReminder(!checked);
    }

    /**
     * Nothing is held here that needs releasing on pause.
     */
    @Override
    public void onPause() {

    }
}
