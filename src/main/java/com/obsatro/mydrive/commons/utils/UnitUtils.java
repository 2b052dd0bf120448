/*
 * Turns a distance in meters into display text. Miles are used for locales whose country is PR, GB
 * or US, and kilometers for every other country, including an empty country code. The country
 * comes from the first configured locale of the given Context, or from the default Locale when the
 * context is null.
 */
package com.obsatro.mydrive.commons.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Formats distances in kilometers or miles depending on the country of the current locale.
 */
public class UnitUtils {

    public static String convertMetersToKilometersString(int distanceInMeters) {
        String result;
        if (distanceInMeters <= 0) {
            result = "0 km";
            return result;
        }
        float distance = ((float) distanceInMeters) / 1000;
        // Prints two decimals with the default locale's separator, so 1500 m gives 1.50 km, or
        // 1,50 km under a comma-decimal locale. Zero or negative input returns before any
        // formatting.
        result = String.format("%.2f", distance) + " km";

        return result;
    }

    private static String convertMetersToMilesString(int distanceInMeters) {
        String result;
        if (distanceInMeters <= 0) {
            result = "0 m";
        } else {
            // Uses 1609.344 m per mile, so 1609 m prints 1.00 miles; zero or negative input gives
            // the literal 0 m.
            float distance = ((float) distanceInMeters) / 1609.344f;
            result = String.format("%.2f", distance) + " miles";
        }
        return result;
    }

    private static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return context.getResources().getConfiguration().getLocales().get(0);
            } else {
                return context.getResources().getConfiguration().locale;
            }
        }
    }

    public static String convertToUnitLocaleStringFromMeters(Context context, int distanceInMeters) {
        String country = getLocale(context).getCountry().toUpperCase();

        switch (country) {
            case "PR":
            case "GB":
            case "US":
                return UnitUtils.convertMetersToMilesString(distanceInMeters);
            default:
                return UnitUtils.convertMetersToKilometersString(distanceInMeters);
        }
    }
}
