/*
 * Shows a pairing choice screen with two buttons. One opens ConnectFlowActivity with boolean
 * extras for the map-at-end, start-up-flow and ready-to-connect options. The other logs a
 * no-device analytics event and opens PromotePNDActivity. Both screens are started for a result,
 * and this activity finishes when either returns RESULT_OK. Forward and back navigation each play
 * a screen transition animation.
 */
package com.obsatro.mydrive.gui.connectflow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;
import com.obsatro.mydrive.gui.activities.PromotePNDActivity;

import dagger.android.support.DaggerAppCompatActivity;

import javax.inject.Inject;

public class PairDeviceActivity extends DaggerAppCompatActivity {
    /**
     * Passed as the first argument of sendEventHit when the no-device button is tapped.
     */
    private static final String TAG = "PairDevice";
    /**
     * Request codes let onActivityResult tell which child screen returned; only these two values
     * can trigger finish.
     */
    private static final int REQUEST_NO_DEVICE = 1;
    private static final int REQUEST_PAIR_DEVICE = 2;

    @Inject AnalyticsManager mAnalyticsManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pair_device_screen);

        final Toolbar toolbar =
                findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; without it, no header title or back handler is
        // installed.
        if (toolbar != null) {
            ToolbarActivityKt.initializeToolbar(this, toolbar, (v) -> onBackPressed(),
                    R.string.tt_pair_your_device_screen_header_title);
        }

        // These lookups are used without null checks, so pair_device_screen must contain tv_title,
        // iv_image, btn_pair_device and btn_no_device, or onCreate throws.
        final TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.tt_pairing_screen_title);
        final ImageView ivImage = findViewById(R.id.iv_image);
        ivImage.setImageResource(R.drawable.ic_prato_connect);
        final Button btnPairDevice = findViewById(R.id.btn_pair_device);
        btnPairDevice.setOnClickListener((View view) -> {
            final Intent intent = new Intent(getApplicationContext(), ConnectFlowActivity.class);
            // Flow options travel as boolean extras under plain string keys, so a key renamed here
            // must also be renamed wherever the started activity reads it.
            intent.putExtra("map_at_end", false);
            intent.putExtra("in_start_up_flow", false);
            intent.putExtra("ready_to_connect", true);
            startActivityForResult(intent, REQUEST_PAIR_DEVICE);
            Animations.nextScreenAnimation(this);
        });
        final Button btnNoDevice = findViewById(R.id.btn_no_device);
        btnNoDevice.setOnClickListener((View view) -> {
            // The final argument of the event hit is passed as null.
            mAnalyticsManager.sendEventHit(TAG, "PAIRING_FLOW", "NO_DEVICE_SELECTED",
                    null);
            final Intent intent = new Intent(getApplicationContext(), PromotePNDActivity.class);
            final Bundle bundle = new Bundle();
            // putExtras copies the bundle's entries into the intent, so the label arrives as a
            // String extra.
            bundle.putString("analytics_label", "no_device");
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_NO_DEVICE);
            Animations.nextScreenAnimation(this);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which may already have finished the activity; the back
        // animation is applied either way.
        Animations.previousScreenAnimation(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: ConnectFlowActivity returning RESULT_OK with code 2 finishes this screen, while
        // a cancelled result, or a result for any other code, leaves it open.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_NO_DEVICE ||
                requestCode == REQUEST_PAIR_DEVICE)) {
            finish();
        }
    }
}
