/*
 * Native module through which the road trips JavaScript closes the screen, returns a chosen
 * itinerary to the caller, or marks the introduction as seen. React calls bridge methods off the
 * main thread, so each method posts its work to the activity's UI thread.
 */
package com.obsatro.mydrive.gui.activities.reactNative;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.utils.Preferences;

class RoadTripsReactListener extends ReactContextBaseJavaModule {

    final RoadTripsActivity activity;

    RoadTripsReactListener(final RoadTripsActivity activity, ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        this.activity = activity;
    }

    @Override
    public String getName() {
        return "RoadTripsReactListener";
    }

    @ReactMethod
    public void exitModule() {
        activity.runOnUiThread(() -> {
            Animations.previousScreenAnimation(activity);
            activity.finish();
        });
    }

    /**
     * The intent only carries the itinerary id back to the caller through setResult with
     * RESULT_OK; MainActivity is not started by it.
     */
    @ReactMethod
    public void didSelectItinerary(final String itineraryId) {
        activity.runOnUiThread(() -> {
            final Intent itineraryResult = new Intent(activity, MainActivity.class);
            itineraryResult.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            itineraryResult.putExtra("com.obsatro.mydrive.EXTRA_ITINERARY_ID", itineraryId);
            activity.setResult(Activity.RESULT_OK, itineraryResult);
            activity.finish();

            Animations.nextScreenAnimation(activity);
        });
    }

    /**
     * Makes later getInitialProps calls pass isFirstTimeUsage as false.
     */
    @ReactMethod
    public void completeIntroduction() {
        activity.runOnUiThread(() -> Preferences.storeBooleanPreference(
                activity,
                "preference_first_time_opened_road_trips",
                false));
    }

}
