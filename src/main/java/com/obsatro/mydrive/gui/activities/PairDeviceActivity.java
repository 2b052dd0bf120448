/*
 * Pairing entry screen that offers two ways forward. One starts the connect wizard. The other
 * records an analytics event and opens the screen for users without a device. A single click
 * listener serves the toolbar back icon and both buttons, dispatching on the clicked view's id.
 * Each path is started for a result, and a RESULT_OK from either one closes this screen too. The
 * analytics manager is injected in the constructor, so it is ready before any click.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.dagger.components.MyDriveInjectorComponentProvider;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.MyDriveToolbarHelper;

import javax.inject.Inject;

import com.obsatro.mydrive.commons.logging.Logger;

public class PairDeviceActivity extends AppCompatActivity {

    /**
     * Used as the analytics category for the no-device event.
     */
    private static final String TAG = "PairDevice";
    /**
     * Request codes tell the two launched screens apart in onActivityResult.
     */
    private static final int REQUEST_PAIR_DEVICE = 2;
    private static final int REQUEST_NO_DEVICE = 1;

    @Inject
    AnalyticsManager mAnalyticsManager;

    /**
     * Injection runs at construction, before onCreate, so mAnalyticsManager is set before any
     * click can reach it.
     */
    public PairDeviceActivity() {
        MyDriveInjectorComponentProvider.getInjectorComponent().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pair_device_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The shared click listener is also attached to the toolbar's back icon, which arrives
            // with id iv_actionbar_icon.
            MyDriveToolbarHelper.initializeToolbar(this, toolbar, R.layout.simple_actionbar_layout,
                    R.drawable.ic_arrow_left, mOnClick, R.string.tt_pair_your_device_screen_header_title);
        }

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.tt_pairing_screen_title);
        ((ImageView) findViewById(R.id.iv_image)).setImageResource(R.drawable.ic_prato_connect);
        ((Button) findViewById(R.id.btn_pair_device)).setOnClickListener(mOnClick);
        ((Button) findViewById(R.id.btn_no_device)).setOnClickListener(mOnClick);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animations.previousScreenAnimation(this);
    }

    /**
     * This field initializer runs during construction, so the listener already exists when
     * onCreate passes it on.
     */
    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_actionbar_icon: {
                    onBackPressed();
                    break;
                }
                case R.id.btn_pair_device: {
                    startConnectWizard();
                    break;
                }
                case R.id.btn_no_device: {
                    // The label passed to the next screen uses the same no-device wording.
                    mAnalyticsManager.sendEventHit(TAG, "PAIRING_FLOW", "NO_DEVICE_SELECTED", null);
                    final Intent intent = new Intent(getApplicationContext(), PromotePNDActivity.class);
                    final Bundle extras = new Bundle();
                    extras.putString("analytics_label", "no_device");
                    intent.putExtras(extras);
                    startActivityForResult(intent, REQUEST_NO_DEVICE);
                    // Plays the forward transition right after launching, matching the backward
                    // one in onBackPressed.
                    Animations.nextScreenAnimation(PairDeviceActivity.this);
                    break;
                }
                default:
                    Logger.d("Received click event from unknown view -> ignoring");
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from either request finishes this screen. A cancel or any other code
        // leaves the user here to choose again.
        if(resultCode == RESULT_OK && (requestCode == REQUEST_NO_DEVICE || requestCode == REQUEST_PAIR_DEVICE)) {
            finish();
        }
    }

    private void startConnectWizard() {
        final Intent intent = new Intent(getApplicationContext(), ConnectFlowActivity.class);
        // Asks the wizard to begin at screen 1 and not to show the map at the end.
        intent.putExtra("start_screen", 1);
        intent.putExtra("map_at_end", false);
        startActivityForResult(intent, REQUEST_PAIR_DEVICE);
        Animations.nextScreenAnimation(PairDeviceActivity.this);
    }
}
