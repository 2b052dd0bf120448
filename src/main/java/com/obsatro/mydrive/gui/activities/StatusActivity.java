/*
 * Shows the connection state to the paired device as an image, a status line, a device title and a
 * list of connected features, and acts as a passive view for a StatusPresenter. Clicks, back
 * presses and the pause/resume lifecycle go to mUserActions. The presenter calls back through the
 * StatusContract.ViewActions methods to change the display or open other screens. Most display
 * setters post their work to the UI thread. Results from the screens started for a result come
 * back through onActivityResult and are passed on to the presenter.
 */
package com.obsatro.mydrive.gui.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.MyDriveToolbarHelper;
import com.obsatro.mydrive.gui.activities.recyclerview.FeaturesListAdapter;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem;
import com.obsatro.mydrive.gui.presenters.StatusContract;
import com.obsatro.mydrive.gui.presenters.StatusPresenter;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Shows the status of the connection to the navigation device.
 */
@ParametersAreNonnullByDefault
public class StatusActivity extends AppCompatActivity implements StatusContract.ViewActions {

    /**
     * Request codes 1 and 2 are matched in onActivityResult to tell the two ConnectFlowActivity
     * launches apart, and 3 tags the SMS permission request.
     */
    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_NOTIFICATIONS = 2;
    private static final int REQUEST_ENABLE_SMS = 3;
    private ImageView mStatusImage;
    private TextView mStatusText;
    private TextView mActionBarTitle;
    private RecyclerView mFeaturesListView;
    /**
     * The presenter is created at the end of onCreate, and every click, lifecycle and result
     * handler below dereferences it.
     */
    private StatusContract.UserActions mUserActions;

    /**
     * One listener serves the pair-device row, the status text and the toolbar, which gets it
     * through the helper, and it dispatches on view id. Any other id is only logged.
     */
    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.vg_pair_device:
                    mUserActions.onPairNewDevicePressed();
                    break;
                case R.id.tv_error_text:
                    mUserActions.onStatusTextPressed();
                    break;
                case R.id.iv_actionbar_icon:
                    mUserActions.onBackPressed();
                    break;
                default:
                    Logger.d("Unknown view clicked " + view);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout may lack a toolbar, so setup is skipped rather than failing.
        if (toolbar != null) {
            MyDriveToolbarHelper.initializeToolbar(this, toolbar, R.layout.simple_actionbar_layout,
                R.drawable.ic_arrow_left, mOnClick, R.string.tt_status_title);
        }
        // This view is not null-checked; setDeviceType writes to it.
        mActionBarTitle = (TextView) findViewById(R.id.tv_actionbar_title);

        mFeaturesListView = (RecyclerView) findViewById(R.id.rv_connected_features);
        // A RecyclerView lays out no items until it has a layout manager, so this gives a vertical
        // list.
        mFeaturesListView.setLayoutManager(new LinearLayoutManager(this));
        mStatusImage = (ImageView) findViewById(R.id.iv_image);
        if (mStatusImage != null) {
            // Shows the neutral image until the presenter reports a status.
            mStatusImage.setImageResource(R.drawable.im_status_default);
        }
        mStatusText = (TextView) findViewById(R.id.tv_error_text);
        if (mStatusText != null) {
            mStatusText.setOnClickListener(mOnClick);
        }
        TextView title = (TextView) findViewById(R.id.tv_title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }

        View pndListView = findViewById(R.id.vg_pair_device);
        if (pndListView != null) {
            // The row is a shared list-control layout with generic child ids, so its icon and text
            // are filled in here.
            ImageView icon = (ImageView) pndListView.findViewById(R.id.iv_list_control_icon);
            icon.setImageResource(R.drawable.ic_pnd);
            TextView primaryText = (TextView) pndListView
                .findViewById(R.id.tv_list_control_primary_text);
            primaryText.setText(R.string.tt_pair_a_different_device);
            primaryText.setTextAppearance(this, R.style.tt_bodytext);
            pndListView.setOnClickListener(mOnClick);
        }

        // The presenter gets this activity both as the view and as its context.
        mUserActions = new StatusPresenter(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUserActions.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserActions.onResume();
    }

    @Override
    public void onBackPressed() {
        mUserActions.onBackPressed();
    }

    @Override
    public void closeScreen() {
        this.finish();
        // The transition animation is applied right after finish so the screen closes with the
        // back-style transition.
        Animations.previousScreenAnimation(this);
    }

    @Override
    public void setDeviceType(final @Nullable String deviceTypeName) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
        // presenter may call this from any thread. A null name leaves the title empty.
        runOnUiThread(() -> {
            mActionBarTitle.setText(deviceTypeName);
        });
    }

    @Override
    public void setConnectionStatus(final int statusType) {
        // Codes map 0 to the default look, 1 to disabled notifications, 2 to Bluetooth off and 3
        // to no connection to the device.
        runOnUiThread(() -> {
            switch (statusType) {
                case 0:
                    // NO_CACHE with NO_STORE makes Picasso neither read nor fill its memory cache,
                    // so each status change decodes the drawable again.
                    Picasso.with(StatusActivity.this)
                        .load(R.drawable.im_status_default)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(mStatusImage);
                    // INVISIBLE rather than GONE keeps the text's space, so the layout does not
                    // shift between states.
                    mStatusText.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    Picasso.with(StatusActivity.this)
                        .load(R.drawable.im_status_error_connection)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(mStatusImage);
                    // The chevron marks the text as tappable, and a tap reaches
                    // onStatusTextPressed through mOnClick.
                    mStatusText.setText(R.string.tt_settings_notification_are_disabled);
                    mStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_link_chevron, 0);
                    mStatusText.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    Picasso.with(StatusActivity.this)
                        .load(R.drawable.im_status_error_bt)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(mStatusImage);
                    mStatusText.setText(R.string.tt_status_bluetooth_off_message);
                    mStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_link_chevron, 0);
                    mStatusText.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    Picasso.with(StatusActivity.this)
                        .load(R.drawable.im_status_error_pnd)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(mStatusImage);
                    mStatusText.setText(R.string.tt_status_no_connection_message);
                    // Passing all zeros removes the chevron that cases 1 and 2 may have set.
                    mStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mStatusText.setVisibility(View.VISIBLE);
                    break;

                // Any other code leaves the image and text as they were.
                default:
                    break;
            }
        });
    }

    @Override
    public void displayFeaturesList(final List<ListedFeatureItem> listedFeatures, final StatusContract.UserActions listener) {
        // Only the first call builds the adapter from the list and listener. Later calls pass
        // neither on and only ask the existing adapter to redraw. Unlike the other setters, this
        // one does not post to the UI thread.
        RecyclerView.Adapter adapter = mFeaturesListView.getAdapter();
        if (adapter == null) {
            adapter = new FeaturesListAdapter(listedFeatures, listener);
            mFeaturesListView.setAdapter(adapter);
        } else {
            mFeaturesListView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void updateFeaturesListItem(final ListedFeatureItem listedFeatureItem) {
        runOnUiThread(() -> {
            RecyclerView.Adapter adapter = mFeaturesListView.getAdapter();
            if (adapter != null) {
                // Items are matched by comparing the adapter's item id with the ordinal of the
                // feature type. Every matching position is refreshed, and nothing happens before
                // an adapter exists.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItemId(i) == listedFeatureItem.getType().ordinal()) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    @Override
    public void showTomTomAccountScreen() {
        final Intent intent = new Intent(this, TomTomAccountActivity.class);
        startActivity(intent);
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void showEnableBluetoothDialog() {
        // Started without a request code, so the Bluetooth answer never reaches onActivityResult.
        final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivity(intent);
    }

    @Override
    public void showNotificationsPairingFlow() {
        final Intent intent = new Intent(getApplicationContext(), ConnectFlowActivity.class);
        intent.putExtra("start_screen", 9);
        intent.putExtra("map_at_end", false);
        intent.putExtra("in_start_up_flow", false);
        // The answer returns under REQUEST_ENABLE_NOTIFICATIONS and counts only with RESULT_OK.
        startActivityForResult(intent, REQUEST_ENABLE_NOTIFICATIONS);
        Animations.nextScreenAnimation(this);
    }


    @Override
    public void showNotificationsFiltering() {
        Intent intent = new Intent(this, NotificationsSettingsActivity.class);
        startActivity(intent);
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void showPndPromotion(final String origin) {
        Intent intent = new Intent(this, PromotePNDActivity.class);

        Bundle bundle = new Bundle();
        // The caller's origin travels to the promotion screen under the analytics_label key.
        bundle.putString("analytics_label", origin);

        intent.putExtras(bundle);
        startActivity(intent);
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void startPairingFlow() {
        final Intent intent = new Intent(getApplicationContext(), ConnectFlowActivity.class);
        intent.putExtra("start_screen", 1);
        intent.putExtra("map_at_end", false);
        // The answer returns under REQUEST_SELECT_DEVICE and is passed on whatever its result
        // code.
        startActivityForResult(intent, REQUEST_SELECT_DEVICE);
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void requestSmsPermissions() {
        // Both SMS permissions go in one request, and its outcome arrives tagged with
        // REQUEST_ENABLE_SMS.
        ActivityCompat.requestPermissions(this, new String[]{
            Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS},
            REQUEST_ENABLE_SMS);
    }

    @Override
    public void showUpdateAppDialog() {
        runOnUiThread(() -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StatusActivity.this);
            DialogInterface.OnClickListener clickListener = (dialog, id) -> {
                // Only the positive button counts as agreement; the negative button falls to the
                // default branch and reports cancel.
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mUserActions.onUpdateAppPressedOk();
                        break;
                    default:
                        mUserActions.onUpdateAppPressedCancel();
                        break;
                }
            };
            dialogBuilder.setTitle(R.string.tt_mobile_error_title)
                .setMessage(R.string.tt_mobile_error17)
                .setPositiveButton(R.string.tt_mobile_alert_update, clickListener)
                .setNegativeButton(R.string.tt_mobile_cancel, clickListener)
                .setOnCancelListener(dialog -> mUserActions.onUpdateAppPressedCancel())
                .create()
                .show();
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A device pick is reported even when the flow ends with RESULT_CANCELED, while
        // notifications are reported only with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ENABLE_NOTIFICATIONS) {
            mUserActions.onNotificationsEnabled();
        } else if (requestCode == REQUEST_SELECT_DEVICE) {
            mUserActions.onNewDeviceSelected();
        }
    }
}
