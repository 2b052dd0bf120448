/*
 * Static helpers that detect an acceptance build from a configured services URL string and turn
 * route options into an analytics label. Neither method keeps state.
 */
package com.obsatro.mydrive.utils;

import android.content.Context;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import com.obsatro.mydrive.commons.logging.Logger;

public class MyDriveUtils {

    public static boolean isAcceptanceBuild(final Context context) {
        // Lowercased first so the substring match ignores case.
        final String tomtomServicesUrl = context.getString(R.string.tomtom_services_url).toLowerCase();
        return tomtomServicesUrl.contains("solaris");
    }

    /**
     * Route type is checked before vehicle, and car, motorbike and camper are tested in that
     * order, so the first true flag wins. A thrill route with one of those vehicles, or a fastest
     * route with any vehicle (everything else counts as truck), gives a label such as fastest_car.
     * Null options, thrill with another vehicle, and routes that are neither thrill nor fastest
     * all give null.
     */
    public static String getAnalyticsLabel(final RouteOptionsModel routeOptions) {
        if (routeOptions == null) {
            return null;
        }

        final String analyticsLabel;
        if (routeOptions.isThrill()) {
            if (routeOptions.isCar()) {
                analyticsLabel = "thrill_car";
            } else if (routeOptions.isMotorbike()) {
                analyticsLabel = "thrill_motorcycle";
            } else if (routeOptions.isCamper()) {
                analyticsLabel = "thrill_camper";
            } else {
                Logger.e("The route is in an incorrect state - Thrill + Truck is not allowed");
                analyticsLabel = null;
            }
        } else if (routeOptions.isFastest()) {
            if (routeOptions.isCar()) {
                analyticsLabel = "fastest_car";
            } else if (routeOptions.isMotorbike()) {
                analyticsLabel = "fastest_motorcycle";
            } else if (routeOptions.isCamper()) {
                analyticsLabel = "fastest_camper";
            } else {
                analyticsLabel = "fastest_truck";
            }
        } else {
            Logger.d("Shortest unsupported at this time...");
            analyticsLabel = null;
        }
        return analyticsLabel;
    }
}
