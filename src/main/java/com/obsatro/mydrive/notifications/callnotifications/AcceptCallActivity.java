package com.obsatro.mydrive.notifications.callnotifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * Last resort of PhoneCallController.genericAnswerCall: an activity shown over the lock screen
 * that answers the ringing call with a headset-hook press and release, then closes.
 */
public class AcceptCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        sendHeadsetHook(KeyEvent.ACTION_DOWN);
        sendHeadsetHook(KeyEvent.ACTION_UP);
        finish();
    }

    private void sendHeadsetHook(int action) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
        sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
    }
}
