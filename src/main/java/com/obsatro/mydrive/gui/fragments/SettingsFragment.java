/*
 * Settings screen built in a presenter pattern. onCreateView inflates the layout and wires the
 * checkboxes, radio buttons and notifications row so user input goes to
 * SettingsContract.UserActions. onActivityCreated then creates the SettingsPresenter that fills
 * that role. The presenter drives the screen back through the ViewActions methods: checking boxes
 * and radio buttons, showing or hiding sections, and setting notification texts. It also launches
 * system settings, the filtering screen, a dialog or the SMS permission request. onResume and
 * onPause are forwarded to the presenter.
 */
package com.obsatro.mydrive.gui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.authentication.gui.AlertDialogFragment;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.activities.notifications.NotificationsSettingsActivity;
import com.obsatro.mydrive.gui.presenters.SettingsContract;
import com.obsatro.mydrive.gui.presenters.SettingsPresenter;
import com.obsatro.pnd.PndController;

import dagger.android.support.DaggerFragment;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.inject.Inject;

/**
 * Fragment to interact with the settings.
 */
@ParametersAreNonnullByDefault
public class SettingsFragment extends DaggerFragment implements SettingsContract.ViewActions {

    /**
     * Matched by substring in setUnits, and together with PR it selects miles and feet.
     */
    public static final String US_COUNTRY_CODE = "US";

    public static final String PR_COUNTRY_CODE = "PR";

    /**
     * Matched by substring in setUnits to select miles and yards.
     */
    public static final String GB_COUNTRY_CODE = "GB";

    /**
     * Request code sent with the SMS permission request so its result can be told apart from
     * others.
     */
    private static final int REQUEST_ENABLE_SMS = 1;

    /**
     * Both injected fields are handed to the presenter in onActivityCreated. pndController also
     * supplies the notification settings intent.
     */
    @Inject PndController pndController;
    @Inject AnalyticsManager analyticsManager;

    /**
     * Created in onActivityCreated, which runs after onCreateView. The listeners read this field
     * when an event happens rather than capturing it while being wired.
     */
    SettingsContract.UserActions mUserActions;

    /**
     * Shows and toggles the connectivity service. It sits inside mAppLinkGroup, whose visibility
     * the presenter controls.
     */
    private CheckBox mAppLinkCheckbox;

    private CheckBox mShowAlternativesCheckbox;

    private View mAppLinkGroup;

    /**
     * Container of the notifications options, hidden when the presenter reports them unsupported.
     */
    private View mNotificationsSettings;

    /**
     * Label inside the enable-notifications row; its text reflects permission and access state.
     */
    private TextView mNotificationsText;

    /**
     * The contact-order and units radio buttons use click listeners, not checked-change listeners.
     * That lets setContactsSorting and setUnits check them without calling back into the
     * presenter.
     */
    private AppCompatRadioButton mOrderContactsByFirstName;

    private AppCompatRadioButton mOrderContactsByLastName;

    private AppCompatRadioButton mUnitsKilometers;

    private AppCompatRadioButton mUnitsMilesYards;

    private AppCompatRadioButton mUnitsMilesFeet;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // The cast and the presenter creation share one try block. A host lacking
        // ActionBarController fails with a message naming it, and no presenter is built.
        try {
            ((ActionBarController)activity).setTitle(getString(R.string.tt_mobile_title_settings));
            mUserActions = new SettingsPresenter(this, activity, analyticsManager, pndController);
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    getActivity() + " must implement ActionBarController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

	    // attachToRoot is false because the framework adds the returned view to the container.
	    View view = inflater.inflate(R.layout.settings_layout, container, false);

        // The included row's generic tv_item label gets the alternatives title. Its checkbox
        // reports every state change, including programmatic ones, to the presenter.
        View alternativesView = view.findViewById(R.id.incl_settings_show_alternatives);
        TextView alternativesTextView = (TextView)alternativesView.findViewById(R.id.tv_item);
        alternativesTextView.setText(R.string.tt_settings_show_alternatives_title);
        mShowAlternativesCheckbox = (CheckBox)alternativesView.findViewById(R.id.cb_check);
        mShowAlternativesCheckbox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> mUserActions.onShowAlternativeRoutesTogglePressed(isChecked));

        mOrderContactsByFirstName = (AppCompatRadioButton)view.findViewById(R.id.rb_order_by_first_name);
        mOrderContactsByFirstName.setOnClickListener(
                v -> mUserActions.onOrderContactsByFirstNamePressed());
        mOrderContactsByLastName = (AppCompatRadioButton)view.findViewById(R.id.rb_order_by_last_name);
        mOrderContactsByLastName.setOnClickListener(
                v -> mUserActions.onOrderContactsByLastNamePressed());

        mUnitsKilometers = (AppCompatRadioButton)view.findViewById(R.id.rb_units_kilometers);
        mUnitsKilometers.setOnClickListener(v -> mUserActions.onUnitsKilometersPressed());
        mUnitsMilesYards = (AppCompatRadioButton)view.findViewById(R.id.rb_units_miles_and_yards);
        mUnitsMilesYards.setOnClickListener(v -> mUserActions.onUnitsMilesAndYardsPressed());
        mUnitsMilesFeet = (AppCompatRadioButton)view.findViewById(R.id.rb_units_miles_and_feet);
        mUnitsMilesFeet.setOnClickListener(v -> mUserActions.onUnitsMilesAndFeetPressed());

        mNotificationsSettings = view.findViewById(R.id.ll_notifications_settings);
        View enableView = view.findViewById(R.id.enable_filter_notifications);
        // The whole row is clickable, and what to show is left to the presenter.
        enableView.setOnClickListener(v -> mUserActions.onNotificationsPressed());
        mNotificationsText = (TextView)enableView.findViewById(R.id.tv_item);

        // Same include pattern as the alternatives row: a generic label plus a checkbox reporting
        // changes to onConnectivityTogglePressed.
        View appLinkView = view.findViewById(R.id.incl_settings_applink_start_with_bluetooth);

        final TextView tvLabel = (TextView)appLinkView.findViewById(R.id.tv_item);
        tvLabel.setText(R.string.tt_mobile_setting_onoffconnectivityservice);
        mAppLinkCheckbox = (CheckBox)appLinkView.findViewById(R.id.cb_check);
        mAppLinkCheckbox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> mUserActions.onConnectivityTogglePressed(isChecked));

        // Outer group shown or hidden by setShowConnectivitySettings.
        mAppLinkGroup = view.findViewById(R.id.vg_connectivity_service);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter learns of resume and pause only through these forwards.
        mUserActions.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUserActions.onPause();
    }

    @Override
    public void setAlternativeRoutesEnabled(final boolean on) {
        // setChecked fires the checked-change listener when the state changes. So this also calls
        // onShowAlternativeRoutesTogglePressed with the same value.
        mShowAlternativesCheckbox.setChecked(on);
    }

    @Override
    public void showNotificationsSettings() {
        // Does nothing while the fragment is detached.
        final Activity activity = getActivity();
        if (activity != null) {
            Intent intent = pndController.getNotificationSettingsIntent();
            // resolveActivity returns null when no installed activity handles the intent. In that
            // case the launch is skipped and the presenter is told of the error, instead of
            // startActivity throwing ActivityNotFoundException.
            boolean supported = (intent.resolveActivity(activity.getPackageManager()) != null);
            if (supported) {
                activity.startActivity(intent);
                // The transition animation is applied right after starting the settings activity.
                Animations.nextScreenAnimation(activity);
                Toast.makeText(activity,
                               getString(R.string.tt_settings_notification_toast),
                               Toast.LENGTH_LONG).show();
            } else {
                Logger.d("Could not start the Notification Listener settings");
                mUserActions.onShowNotificationsSettingsError();
            }
        }
    }

    @Override
    public void showNotificationsFiltering() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final Intent intent = new Intent(activity, NotificationsSettingsActivity.class);
            // Launched through the fragment's startActivity, unlike the system settings above,
            // which go through the activity.
            startActivity(intent);
            Animations.nextScreenAnimation(activity);
        }
    }

    @Override
    public void showManualSetupDialog() {
        if (getActivity() != null) {
            // Built from three string resources: title, text and OK button label. It is shown on
            // the activity's fragment manager.
            AlertDialogFragment.newInstance(
                    R.string.tt_notifications_error_title,
                    R.string.tt_notifications_error_text,
                    R.string.tt_mobile_alert_dialog_button_ok)
                    .show(getActivity().getSupportFragmentManager(), null);
        }
    }

    @Override
    public void setEnableNotificationsSetting(boolean supported) {
        // GONE rather than INVISIBLE, so the hidden section takes no space.
        mNotificationsSettings.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNotificationFilteringText() {
        // One of three alternative labels for the same row; the presenter picks which one applies.
        mNotificationsText.setText(getString(R.string.tt_settings_notification_are_enabled));
    }

    @Override
    public void setSmsPermissionNeededText() {
        mNotificationsText.setText(getString(
                R.string.tt_status_connected_notifications_feature_permissions_required));
    }

    @Override
    public void setNotificationsAccessNeededText() {
        mNotificationsText.setText(getString(R.string.tt_settings_notification_are_disabled));
    }

    @Override
    public void requestSmsPermissions() {
        Activity activity = getActivity();
        if (activity != null) {
            // Asks for both SMS permissions together, and the result reaches the activity's
            // onRequestPermissionsResult tagged with REQUEST_ENABLE_SMS.
            ActivityCompat.requestPermissions(activity,
                                              new String[]{Manifest.permission.RECEIVE_SMS,
                                                           Manifest.permission.SEND_SMS},
                                              REQUEST_ENABLE_SMS);
        }
    }

    @Override
    public void setShowConnectivitySettings(boolean visible) {
        mAppLinkGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setConnectivityServiceEnabled(final boolean enabled) {
        // As with the alternatives checkbox, a changed state also calls
        // onConnectivityTogglePressed.
        mAppLinkCheckbox.setChecked(enabled);
    }

    @Override
    public void setContactsSorting(final boolean isFirstName) {
        if (isFirstName){
            mOrderContactsByFirstName.setChecked(true);
        } else {
            mOrderContactsByLastName.setChecked(true);
        }
    }

    /**
     * Update the current units of the application.
     *
     * @param countryCode Country code the units are chosen for.
     */
    @Override
    public void setUnits(final String countryCode) {
        // Matching uses contains, and US and PR are tested first. So "US" or "en_US" selects miles
        // and feet, and "GB" selects miles and yards. Anything else, including an empty string,
        // falls back to kilometers. A null code would throw.
        if ((countryCode.contains(US_COUNTRY_CODE)) || (countryCode.contains(PR_COUNTRY_CODE))) {
            mUnitsMilesFeet.setChecked(true);
        } else if (countryCode.contains(GB_COUNTRY_CODE)) {
            mUnitsMilesYards.setChecked(true);
        } else {
            mUnitsKilometers.setChecked(true);
        }
    }
}
