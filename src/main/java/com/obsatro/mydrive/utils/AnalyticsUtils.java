/*
 * Builds an analytics label from route options, pairing the route type (thrill or fastest) with
 * the vehicle type; null comes back for a null model or any combination without a label.
 */
package com.obsatro.mydrive.utils;

import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

public class AnalyticsUtils {

    public static String getAnalyticsLabel(final RouteOptionsModel routeOptionsModel) {
        if (routeOptionsModel == null) {
            return null;
        }
        // Thrill is tested first, so it wins if fastest is also set.
        if (routeOptionsModel.isThrill()) {
            if (routeOptionsModel.isCar()) {
                return "thrill_car";
            } else if (routeOptionsModel.isMotorbike()) {
                return "thrill_motorcycle";
            } else if (routeOptionsModel.isCamper()) {
                return "thrill_camper";
            } else {
                // Logs only; control falls through to the final return null.
                Logger.e("The route is in an incorrect state - Thrill + Truck is not allowed");
            }
        } else if (routeOptionsModel.isFastest()) {
            if (routeOptionsModel.isCar()) {
                return "fastest_car";
            } else if (routeOptionsModel.isMotorbike()) {
                return "fastest_motorcycle";
            } else if (routeOptionsModel.isCamper()){
                return "fastest_camper";
            } else {
                return "fastest_truck";
            }
        } else {
            // Neither thrill nor fastest: logged at debug, label null.
            Logger.d("Shortest unsupported at this time...");
        }

        return null;
    }
}
