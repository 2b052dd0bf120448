/*
 * Opens the road trips React screen. It names the JavaScript component and plugs in
 * RoadTripsReactListener as its native module. Its initial props carry first-run state, the server
 * base address, distance units, result language and localized strings.
 */
package com.obsatro.mydrive.gui.activities.reactNative;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.common.collect.ImmutableMap;
import com.obsatro.mydrive.ttcloud.navkitworker.SearchNavKitWorkerHelper;
import com.obsatro.mydrive.utils.Preferences;

import java.util.Map;

public class RoadTripsActivity extends ReactNativeBaseActivity {

    private static final String REACT_NATIVE_CONTAINER = "RoadTripsContainer";
    private static final String REACT_LISTENER = "RoadTripsReactListener";

    /**
     * Resource names resolved into the localizedStrings prop; each must exist as a string
     * resource.
     */
    private static final String[] STRINGS = {
            "tt_mobile_menu_road_trips",
            "tt_mobile_road_trips_intro_description",
            "tt_mobile_road_trips_intro_ok_button",
            "tt_widget_other_error",
            "tt_mobile_cancel"
    };

    /**
     * Only the menu title is formatted, with this value as its single format argument.
     */
    private static final Map<String, String> INTERPOLATION_STRINGS = ImmutableMap.of(
            "tt_mobile_menu_road_trips", "ROAD TRIPS"
    );

    @Override
    protected ReactContextBaseJavaModule getReactListener(ReactApplicationContext reactApplicationContext) {
        return new RoadTripsReactListener(this, reactApplicationContext);
    }

    @Override
    protected Bundle getInitialProps() {
        // Removing the service path leaves just scheme and host for baseGORURL.
        String baseUrl = "https://roads.example/gor-webapp/ws/rest/".replaceAll("/gor-webapp/ws/rest/", "");

        // Stays true until completeIntroduction in RoadTripsReactListener stores false.
        final boolean isFirstTimeUsage = Preferences
                .getBooleanPreference(this, "preference_first_time_opened_road_trips", true);

        final Bundle b = new Bundle();
        b.putBoolean("isFirstTimeUsage", isFirstTimeUsage);
        b.putString("baseGORURL", baseUrl);
        // Sent as an ordinal, so the value depends on the declared order of Units.
        b.putInt("units", Units.currentPreference(this).ordinal());
        b.putString("locale", SearchNavKitWorkerHelper.getResultsLanguage(this));

        final WritableNativeMap localizedStrings = getLocalizedStrings(STRINGS, INTERPOLATION_STRINGS);
        b.putBundle("localizedStrings", Arguments.toBundle(localizedStrings));

        return b;
    }

    @Nullable
    @Override
    protected String getReactNativeContainer() {
        return REACT_NATIVE_CONTAINER;
    }
}
