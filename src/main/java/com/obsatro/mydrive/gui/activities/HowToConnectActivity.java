/*
 * Defines the four-page how-to-connect tutorial and its toolbar title; closing the screen on
 * connection comes from the Bluetooth base class.
 */
package com.obsatro.mydrive.gui.activities;

import android.os.Bundle;

import com.obsatro.mydrive.R;

public class HowToConnectActivity extends BaseTutorialActivityWithBluetooth {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected TutorialPage[] getTutorialPages() {
        // Pages appear in array order. All four use the same fragment layout and differ only in
        // image, title and body resources.
        return new TutorialPage[] {
                new TutorialPage(R.layout.tutorial_fragment, R.drawable.ic_tutorial_bt, R.string.tt_mobile_button_howto_pg1_title_android, R.string.tt_mobile_button_howto_pg1_body_android),
                new TutorialPage(R.layout.tutorial_fragment, R.drawable.ic_tutorial_ttservices, R.string.tt_mobile_button_howto_pg2_title, R.string.tt_mobile_button_howto_pg2_body),
                new TutorialPage(R.layout.tutorial_fragment, R.drawable.ic_tutorial_login, R.string.tt_mobile_button_howto_pg3_title, R.string.tt_mobile_button_howto_pg3_body),
                new TutorialPage(R.layout.tutorial_fragment, R.drawable.ic_tutorial_help, R.string.tt_mobile_button_howto_pg4_title, R.string.tt_mobile_button_howto_pg4_body)
        };
    }

    @Override
    protected int getTitleStringResourceId() {
        // This is the title shown in the toolbar that the base class sets up.
        return R.string.tt_mobile_title_howto_connect;
    }
}
