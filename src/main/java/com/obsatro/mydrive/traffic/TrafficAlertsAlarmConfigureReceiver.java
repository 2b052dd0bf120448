/*
 * Reacts to boot completion and to the app's ON_INITIALIZE_TASKS broadcast by asking the traffic
 * alerts alarm manager to schedule all traffic alerts alarms; any other action is only logged.
 */
package com.obsatro.mydrive.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatro.mydrive.MyDriveServices;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "TrafficAlertsAlarmConfigureReceiver")
public class TrafficAlertsAlarmConfigureReceiver extends BroadcastReceiver {

    public static final String ACTION_ON_INITIALIZE_TASKS
            = "com.obsatro.mydrive.traffic.action.ON_INITIALIZE_TASKS";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.d("onReceive() action: " + action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || ACTION_ON_INITIALIZE_TASKS.equals(action)) {
            // Services are built from the broadcast's context on each call, since the receiver
            // keeps no fields.
            MyDriveServices myDriveServices = new MyDriveServices(context);
            TrafficAlertsAlarmManager trafficAlertsAlarmManager = myDriveServices.getTrafficAlertsAlarmManager();

            trafficAlertsAlarmManager.scheduleAllTrafficAlertsAlarms();
        }
    }

}
