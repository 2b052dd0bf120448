/*
 * Responds to device boot completion or to the app's own ACTION_ON_INITIALIZE_TASKS broadcast by
 * asking the traffic alerts alarm manager to schedule every stored alarm. Any other action is only
 * logged.
 */
package com.obsatro.mydrive.services.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.services.MyDriveServices;

@Log(tag = "TrafficAlertsAlarmConfigureReceiver")
public class TrafficAlertsAlarmConfigureReceiver extends BroadcastReceiver {

    /**
     * Intent action to be broadcasted to schedule all traffic alerts alarms.
     */
    public static final String ACTION_ON_INITIALIZE_TASKS =
            "com.obsatro.mydrive.traffic.action.ON_INITIALIZE_TASKS";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Logger.d("onReceive() action: " + action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || ACTION_ON_INITIALIZE_TASKS.equals(action)) {
            // A new services instance is built for each broadcast, so the receiver keeps no state
            // between calls.
            MyDriveServices myDriveServices = new MyDriveServices(context);
            myDriveServices.getTrafficAlertsAlarmManager().scheduleAllTrafficAlertsAlarms();
        }
    }
}
