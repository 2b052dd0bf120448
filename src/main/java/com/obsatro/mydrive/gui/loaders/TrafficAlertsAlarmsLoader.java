/*
 * Loads the list of traffic-alert alarms off the main thread through MyDriveServices, and hands
 * AsyncLoader the alerts-alarms content URI at construction. Once the loader is abandoned, any
 * later background load returns null instead of querying.
 */
package com.obsatro.mydrive.gui.loaders;

import android.content.Context;

import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarm;
import com.obsatro.mydrive.services.traffic.TrafficContract;

import java.util.List;

public class TrafficAlertsAlarmsLoader extends AsyncLoader<List<TrafficAlertsAlarm>> {
	
	private final MyDriveServices mMyDriveServices;
	private boolean cancelled = false; // set once the loader is abandoned; further loads return null
	
	public TrafficAlertsAlarmsLoader(Context context) {
		super(context, TrafficContract.AlertsAlarms.CONTENT_URI);
		
		// A separate MyDriveServices is built per loader from the given context and kept for every
		// load.
		mMyDriveServices = new MyDriveServices(context);
	}

	@Override
	public List<TrafficAlertsAlarm> loadInBackground() {
	    // Reads the flag without synchronisation; a load already past this check still completes
	    // after abandon.
	    return cancelled ? null : mMyDriveServices.getTrafficAlertsAlarmManager().getTrafficAlertsAlarms();
	}
	
	@Override
	protected void onAbandon() {
	    super.onAbandon();
	    // Set after the superclass has handled the abandon, and never reset, so this loader stays
	    // disabled afterwards.
	    this.cancelled = true;
	}
	
}
