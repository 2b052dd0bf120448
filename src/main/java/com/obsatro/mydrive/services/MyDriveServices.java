package com.obsatro.mydrive.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obsatro.mydrive.MyDriveApplication;
import com.obsatro.mydrive.services.location.LocationManager;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmManager;
import com.obsatro.pnd.bluetooth.BluetoothManager;

/**
 * Class which contains MyDrive services.
 *
 * The services provided are: - RouteManager - Pedestrian RouteManager - LocationManager -
 * TrafficAlertsAlarmManager - BluetoothManager
 */
public class MyDriveServices
{

    /**
     * Name used to for accessing MyDrive services shared preferences.
     */
    private static final String PREFERENCES_NAME = "MY_DRIVE_SERVICES_PREFS";

    /**
     * Manages all services used by MyDrive apps
     */
    private final ManagersProvider mManagersProvider;

    /** Context of init app. */
    private final Context mAppContext;

    /**
     * Creates the MyDrive services instance using app context.
     *
     * @param appContext Context of init app.
     */
    public MyDriveServices(Context appContext)
    {
        // Keeps the application context rather than the one passed in, so a passed Activity is not
        // retained by this object.
        mAppContext = appContext.getApplicationContext();
        // The application object must be a MyDriveApplication, or this cast throws
        // ClassCastException. The managers are fetched from it once and shared, not created here.
        mManagersProvider = ((MyDriveApplication) mAppContext).getManagersProvider();
    }

    /**
     * Gets application context.
     *
     * @return App context.
     */
    public Context getAppContext()
    {
        return mAppContext.getApplicationContext();
    }

    /**
     * Gets Route Manager.
     *
     * @return Route Manager.
     */
    public RouteManager getRouteManager()
    {
        return mManagersProvider.getRouteManager();
    }

    /**
     * Gets Pedestrian Route Manager.
     *
     * @return Route Manager.
     */
    public RouteManager getPedestrianRouteManager()
    {
        return mManagersProvider.getPedestrianRouteManager();
    }

    /**
     * Gets Location Manager.
     *
     * @return Location Manager.
     */
    public LocationManager getLocationManager()
    {
        return mManagersProvider.getLocationManager();
    }

    /**
     * Gets Traffic Alerts Alarm Manager.
     *
     * @return TrafficAlertsAlarmManager
     */
    public TrafficAlertsAlarmManager getTrafficAlertsAlarmManager()
    {
        return mManagersProvider.getTrafficAlertsAlarmManager();
    }

    /**
     * Gets Bluetooth Manager.
     *
     * @return BluetoothManager
     */
    public BluetoothManager getBluetoothManager()
    {
        return mManagersProvider.getBluetoothManager();
    }

    /**
     * Gets shared preferences for MyDrive app.
     *
     * @return SharedPreferences for MyDrive app.
     */
    public SharedPreferences getSharedPreferences()
    {
        // The instance method and the static overload open the same file by PREFERENCES_NAME, so
        // both read and write one shared store.
        return mAppContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gets shared preferences for MyDrive app using the given context
     *
     * @param context the context to use
     * @return SharedPreferences for MyDrive app.
     */
    public static SharedPreferences getSharedPreferences(Context context)
    {
        // Needs no MyDriveServices instance. It returns the same store as the instance method when
        // the context belongs to the same app.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Registers a BroadcastReceiver for local broadcasts with the given action. The receiver will
     * be called with any local broadcast Intent that matches the action, in the main application
     * thread.
     *
     * @param action Broadcast action.
     * @param receiver Objects implementing the BroadcastReceiver class.
     */
    public void registerReceiver(String action, BroadcastReceiver receiver)
    {
        // Each call registers the receiver for exactly one action. To listen to several actions,
        // call this once per action. Delivery stays within this process.
        LocalBroadcastManager
                .getInstance(mAppContext)
                .registerReceiver(receiver, new IntentFilter(action));
    }

    /**
     * Unregisters a BroadcastReceiver previously registered through registerReceiver.
     *
     * @param receiver BroadcastReceiver that was previously registered.
     */
    public void unregisterReceiver(BroadcastReceiver receiver)
    {
        // Removes the receiver from every action it was registered for through registerReceiver.
        LocalBroadcastManager
                .getInstance(mAppContext)
                .unregisterReceiver(receiver);
    }

    /**
     * Broadcasts and blocks the calling thread until all receivers have finished processing the
     * broadcast.
     *
     * @param action Broadcast action string.
     * @param broadcastIntent Intent to broadcast.
     */
    public void sendBroadcastSync(String action, Intent broadcastIntent)
    {
        // Replaces any action already set on the caller's intent, so the action argument alone
        // decides which receivers match.
        broadcastIntent.setAction(action);
        LocalBroadcastManager
                .getInstance(mAppContext)
                .sendBroadcastSync(broadcastIntent);
    }

}
