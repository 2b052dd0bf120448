/*
 * Hosts the React Native routes screen and hands it its starting props: first-run flag, service
 * base address, units, locale, localized strings and the ids of new routes. It also gives
 * JavaScript a native module. The module's methods close the screen, either plainly or with a
 * result intent addressed to MainActivity, or record that the introduction has been seen.
 */
package com.obsatro.mydrive.gui.activities.reactNative;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.ttcloud.navkitworker.SearchNavKitWorkerHelper;
import com.obsatro.mydrive.utils.Preferences;

import java.util.Set;

/**
 * My Routes Screen implemented in React Native.
 */
public class MyRoutesActivity extends ReactNativeBaseActivity {

    /**
     * These resource names are looked up through getLocalizedStrings and reach the React side
     * inside the localizedStrings bundle.
     */
    private static final String[] STRINGS = new String[] {
        "tt_mobile_menu_myroutes",
        "tt_mobile_add_route",
        "tt_mobile_cancel",
        "tt_widget_other_error",
        "tt_mobile_new_route",
        "tt_mobile_route_published",
        "tt_route_planner_options_fastest",
        "tt_route_planner_options_thrill",
        "tt_route_planner_options_exact"
    };
    /**
     * getName returns this, and it is the name under which JavaScript finds the module among the
     * native modules.
     */
    private static final String REACT_LISTENER = "MyRoutesReactListener";
    private static final String REACT_NATIVE_CONTAINER = "MyRoutesContainer";

    @Override
    protected ReactContextBaseJavaModule getReactListener(final ReactApplicationContext reactContext) {
        return new ReactContextBaseJavaModule(reactContext) {
            @ReactMethod
            public void exitModule() {
                Activity activity = MyRoutesActivity.this;
                // Unlike the result paths below, the back-style animation is set before finish.
                runOnUiThread(() -> {
                    Animations.previousScreenAnimation(activity);
                    activity.finish();
                });
            }

            @ReactMethod
            public void didSelectItinerary(final String id) {
                Activity activity = MyRoutesActivity.this;
                runOnUiThread(() -> {
                    Intent resultIntent = new Intent(activity, MainActivity.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The chosen itinerary id travels in the result intent under this extra key.
                    resultIntent.putExtra("com.obsatro.mydrive.EXTRA_ITINERARY_ID", id);
                    activity.setResult(RESULT_OK, resultIntent);
                    activity.finish();
                    Animations.nextScreenAnimation(activity);
                });
            }

            // The result differs from didSelectItinerary only in lacking the itinerary id extra.
            // This method posts its work to the UI thread.
            @ReactMethod
            public void addRoute() {
                runOnUiThread(() -> {
                    Intent resultIntent = new Intent(MyRoutesActivity.this, MainActivity.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    Animations.nextScreenAnimation(MyRoutesActivity.this);
                });
            }

            @ReactMethod
            public void completeIntroduction() {
                // Storing false makes the next getInitialProps report isFirstTimeUsage as false;
                // until then the read defaults to true.
                runOnUiThread(() -> Preferences.storeBooleanPreference(MyRoutesActivity.this,
                        "preference_first_time_opened_my_routes", false));
            }

            @Override
            public String getName() {
                return REACT_LISTENER;
            }
        };
    }

    @Override
    protected Bundle getInitialProps() {
        // Removing the REST path suffix leaves only the scheme and host of the service address.
        String baseUrl = "https://api.example/gor-webapp/ws/rest/".replaceAll("/gor-webapp/ws/rest/", "");
        boolean isFirstTimeUsage = Preferences.getBooleanPreference(this, "preference_first_time_opened_my_routes",
                true);
        Set<String> newRouteIds = Preferences.getStringSetPreference(this, "preference_new_routes");

        Bundle initialProps = new Bundle();
        initialProps.putBoolean("isFirstTimeUsage", isFirstTimeUsage);
        initialProps.putString("baseGORURL", baseUrl);
        // Units are sent as an enum ordinal, so reordering Units changes the numbers the React
        // side receives.
        initialProps.putInt("units", ReactNativeBaseActivity.Units.currentPreference(this).ordinal());
        initialProps.putString("locale", SearchNavKitWorkerHelper.getResultsLanguage(this));
        initialProps.putBundle("localizedStrings", Arguments.toBundle(getLocalizedStrings(STRINGS, null)));

        // The preference is null when nothing is stored. Otherwise the set is copied into an array
        // in its iteration order, for example {a, b} gives ["a", "b"], and then cleared, so each
        // batch of new ids is delivered only once.
        if (newRouteIds != null) {
            String[] result = new String[newRouteIds.size()];
            int i = 0;
            for (String id : newRouteIds) {
                result[i++] = id;
            }
            initialProps.putStringArray("newRouteIds", result);
            // reset for next time
            Preferences.storeStringSetPreference(this, "preference_new_routes", null);
        }

        return initialProps;
    }

    @Override
    protected String getReactNativeContainer() {
        return REACT_NATIVE_CONTAINER;
    }
}
