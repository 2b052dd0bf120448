/*
 * Introduction screen for traffic alert alarms. Continue starts the alarms list with a forward
 * transition and finishes this screen, so going back from the list skips it. The toolbar arrow and
 * the back key both close the screen with a backward transition.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;

public class TrafficAlertsAlarmIntroScreenActivity extends AppCompatActivity {

    private static final String TAG = "TrafficAlertsAlarmNoHomeWorkTutorialActivity";

    protected Toolbar mToolbar;
    protected Button mContinueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_alerts_alarm_intro_screen_activity);

        mToolbar = findViewById(R.id.toolbar);
        ToolbarActivityKt.initializeToolbar(this, mToolbar, v -> onBackPressed(), R.string.tt_mobile_menu_traffic_checker);

        mContinueButton = findViewById(R.id.btn_continue);
        mContinueButton.setOnClickListener(v -> {
            // The application context is used for the intent; finish follows the start and the
            // transition so the intro leaves the back stack.
            startActivity(new Intent(getApplicationContext(), TrafficAlertsAlarmsActivity.class));
            Animations.nextScreenAnimation(this);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs first, then the backward transition is played.
        super.onBackPressed();
        Animations.previousScreenAnimation(this);
    }
}
