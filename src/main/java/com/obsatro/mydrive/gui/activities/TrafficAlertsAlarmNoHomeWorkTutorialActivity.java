/*
 * Tutorial screen for traffic alert alarms. Its add-places button only finishes the screen with a
 * forward transition, returning the user to whatever screen launched it. The toolbar arrow and the
 * back key finish it with a backward transition instead.
 */
package com.obsatro.mydrive.gui.activities;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;

public class TrafficAlertsAlarmNoHomeWorkTutorialActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected Button mAddPlacesButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_alerts_alarm_no_home_work_tutorial_activity);

        mToolbar = findViewById(R.id.toolbar);
        ToolbarActivityKt.initializeToolbar(this, mToolbar, v -> onBackPressed(), R.string.tt_mobile_menu_traffic_checker);

        mAddPlacesButton = findViewById(R.id.btn_add_places);
        // The button does not start another screen; it finishes this one and plays the forward
        // transition.
        mAddPlacesButton.setOnClickListener(v -> {
            finish();
            Animations.nextScreenAnimation(this);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animations.previousScreenAnimation(this);
    }
}
