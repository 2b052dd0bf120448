package com.obsatro.mydrive.commons;

import android.content.Context;
import android.text.format.DateFormat;

import com.obsatro.mydrive.commons.localisation.DistanceLocalizer;
import com.obsatro.mydrive.commons.utils.Preferences;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Formats ETAs, arrival times and distances. Distance units follow the locale stored in
 * preferences, not necessarily the device locale.
 */
public class UnitFormatHelper
{
    private static final String UNICODE_THREE_QUARTERS = "\u00BE";
    private static final String UNICODE_ONE_HALF = "\u00BD";
    private static final String UNICODE_ONE_QUARTER = "\u00BC";

    private static final double METER_TO_FEET_RATIO = 3.2808399D;
    private static final double METER_TO_MILE_RATIO = 0.000621371192D;
    private static final double METER_TO_YARD_RATIO = 1.0936133D;

    private static final int ONE_MILE_FEET = 5280;
    private static final int HALF_MILE_FEET = 2640;
    private static final int QUARTER_MILE_FEET = 1320;
    private static final int ONE_MILE_YARD = 1760;
    private static final int HALF_MILE_YARD = 880;
    private static final int QUARTER_MILE_YARD = 440;

    private static final String FEET_UNIT = " ft";
    private static final String YARD_UNIT = " yd";
    private static final String MILE_UNIT = " mi";
    private static final String METER_UNIT = " m";
    private static final String KILOMETER_UNIT = " km";

    private static final String DECIMAL_FORMAT = "#.#";
    private static final String TIME_FORMAT = "HH:mm";
    private static final String DATE_TIME_FORMAT = "yyyy MMM dd, HH:mm";

    private static final String PRI_COUNTRY_CODE = "PRI";
    private static final String USA_COUNTRY_CODE = "USA";
    private static final String GBR_COUNTRY_CODE = "GBR";

    /**
     * Returns the time (hour and minute) in current locale
     *
     * @param context Context
     * @param timeSeconds seconds from now to calculate hour and minute from
     * @return Time in current locale
     */
    public static String getEtaForLocale(Context context, int timeSeconds) {
        Date date = new Date();
        // timeSeconds * 1000 is computed in int before it is widened, so only offsets up to
        // 2,147,483 seconds (about 24.8 days) give a correct time.
        date.setTime(timeSeconds * 1000 + date.getTime());
        // Follows the device's 12- or 24-hour setting through the context.
        java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(context);
        return df.format(date);
    }

    /**
     * Formats the second arrival date time; only the time is shown when it
     * falls on the same day of month as the first one.
     *
     * @param datetimeFirst the one date time string given by a request
     * @param dateTimeSecond the other date time string given by a request
     * @return the formatted time
     */
    public static String formatArrivalDateTime(String datetimeFirst, String
        dateTimeSecond) {
        // Accepts ISO 8601 text, and unparseable input throws IllegalArgumentException.
        // parseLocalDateTime keeps the fields as written and applies no offset.
        DateTimeFormatter formatter = ISODateTimeFormat.dateTimeParser();
        LocalDateTime arrivalDateFirst = formatter.parseLocalDateTime(datetimeFirst);
        LocalDateTime arrivalDateSecond = formatter.parseLocalDateTime(dateTimeSecond);
        // Only the day of month is compared, so 5 March against 5 April still prints just "HH:mm".
        if (arrivalDateSecond.getDayOfMonth() == arrivalDateFirst.getDayOfMonth()) {
            return arrivalDateSecond.toString(DateTimeFormat.forPattern
                (TIME_FORMAT));
        }
        return arrivalDateSecond.toString(DateTimeFormat.forPattern(DATE_TIME_FORMAT));

    }

    /**
     * Formats a distance in the units of the selected locale.
     *
     * @param sDistanceMeters The distance in meters
     * @param context Context
     * @return A value with a unit identifier.
     */
    public static String getDistanceForLocale(int sDistanceMeters, Context context)
    {
        // The preference holds a locale string and falls back to the device locale. A locale
        // without a country gives "" and lands in the metric branch, and getISO3Country throws
        // MissingResourceException when no three-letter code exists.
        String countryCode = DistanceLocalizer.stringToLocale(
                Preferences.getStringPreference(context,
                    "PREFERENCE_LOCALE_FOR_SELECTED_UNITS",Locale.getDefault().toString
                        ())).getISO3Country();

        // USA and Puerto Rico use miles and feet, the UK uses miles and yards, and every other
        // country uses metric.
        switch (countryCode)
        {
            case USA_COUNTRY_CODE:
            case PRI_COUNTRY_CODE:
                return formatDistanceMilesFeet(sDistanceMeters);
            case GBR_COUNTRY_CODE:
                return formatDistanceMilesYards(sDistanceMeters);
            default:
                return formatMetricDistance(sDistanceMeters);
        }
    }

    /**
     * Returns the Unit of the distance according to locale
     * @param context Context
     * @return Distance unit
     */
    public static String getDistanceUnitsForLocale(Context context)
    {
        // Any non-metric locale reports miles, including the yard-based UK format.
        return  isMetricUnitsForLocale(context) ? KILOMETER_UNIT : MILE_UNIT;
    }

    /**
     * Based on locale returns whether metric system is used
     *
     * @param context Context
     * @return True if metric system is used
     */
    public static boolean isMetricUnitsForLocale(Context context) {
        // Probes with 100 000 m: metric formatting yields "100 km" and both imperial formats end
        // in " mi", so only metric output contains " km".
        return getDistanceForLocale(100000,context).contains(KILOMETER_UNIT);
    }

    /**
     * Formats a distance in feet and miles.
     *
     * @param sDistanceMeters The distance in meters
     * @return A value with a unit identifier.
     */
    private static String formatDistanceMilesFeet(int sDistanceMeters)
    {
        // Convert the distance to feet and whole miles
        final int distanceFeet = (int) (sDistanceMeters * METER_TO_FEET_RATIO);
        final int distanceMiles = (int) (sDistanceMeters * METER_TO_MILE_RATIO);

        // Below 30 ft (about 9 m) nothing is shown and callers get an empty string, as for under
        // 10 yd or 10 m.
        if(distanceFeet < 30){
            return "";
        }

        if(distanceFeet < 500){
            return calculateTenFeetSteps(distanceFeet);
        }

        if(distanceFeet < 1000){
            return calculateHundredFeetSteps(distanceFeet);
        }

        // distanceMiles is truncated, so this covers 1000 ft up to just under 3 miles; for
        // example, 4827 m gives 2 whole miles.
        if(distanceMiles <3) {
            return calculateQuarterMileFeetSteps(distanceFeet);
        }

        if(distanceMiles < 10){
            return calculateHalfMileFeetSteps(distanceFeet);
        }

        return calculateOneMileFeetSteps(distanceFeet);
    }

    /**
     * Formats a distance in yards and miles.
     *
     * @param sDistanceMeters The distance in meters
     * @return A value with a unit identifier.
     */
    private static String formatDistanceMilesYards(int sDistanceMeters)
    {
        // Convert the distance to yards and whole miles
        final int distanceYards = (int) (sDistanceMeters * METER_TO_YARD_RATIO);
        final int distanceMiles = (int) (sDistanceMeters * METER_TO_MILE_RATIO);

        if(distanceYards < 10){
            return "";
        }

        if(distanceYards < 500 ){
            return calculateTenYardSteps(distanceYards);
        }

        // Hundred-yard steps stop at 850 yd rather than at a round 1000 as for feet, so
        // quarter-mile steps begin just under half a mile.
        if(distanceYards <  850 ){
            return calculateHundredYardSteps(distanceYards);
        }

        if(distanceMiles <3) {
            return calculateQuarterMileYardSteps(distanceYards);
        }

        if(distanceMiles < 10) {
            return calculateHalfMileYardSteps(distanceYards);
        }

        return calculateOneMileYardSteps(distanceYards);
    }

    /**
     * Formats a distance in meters and kilometers.
     *
     * @param sDistanceMeters The distance in meters
     * @return A value with a unit identifier.
     */
    private static String formatMetricDistance(int sDistanceMeters)
    {
        if(sDistanceMeters < 10){
            return "";
        }
        if(sDistanceMeters < 500){
            return calculateTenMeterSteps(sDistanceMeters);
        }

        if(sDistanceMeters < 1000){
            return calculateHundredMeterSteps(sDistanceMeters);
        }

        // From 1 to 10 km at most one decimal is shown. DecimalFormat rounds half-even, drops a
        // trailing zero and uses the default locale's separator: 2340 m gives "2.3 km" and 3000 m
        // gives "3 km".
        if(sDistanceMeters <10000) {
            return calculateTenKmSteps(sDistanceMeters);
        }
        else
            return calculateAboveTenKmSteps(sDistanceMeters);

    }

    // 30 feet to 500 feet
    private static String calculateTenFeetSteps(int distanceFeet)
    {
        // Rounds down to a multiple of 10, so 37 ft gives "30 ft".
        return ((distanceFeet / 10) * 10) + FEET_UNIT;
    }

    // 500 ft to 1000 ft
    private static String calculateHundredFeetSteps(int distanceFeet)
    {
        return ((distanceFeet / 100) * 100) + FEET_UNIT;
    }

    // 1000ft to 3 mile
    private static String calculateQuarterMileFeetSteps(int distanceFeet)
    {
        // Integer division floors to whole quarter miles before dividing by 4.0: 1000 m is 3280
        // ft, 3280 / 1320 = 2, 2 / 4.0 = 0.5, shown as "½ mi".
        return convertResultToFraction(distanceFeet / QUARTER_MILE_FEET/4.0D);
    }

    // 3 mile to 10 mile
    private static String calculateHalfMileFeetSteps(int distanceFeet)
    {
        // Floors to whole half miles: 8000 m is 26246 ft, 26246 / 2640 = 9, 9 / 2.0 = 4.5, shown
        // as "4½ mi".
        return convertResultToFraction(distanceFeet / HALF_MILE_FEET / 2.0D);
    }

    // >10 mile
    private static String calculateOneMileFeetSteps(int distanceFeet)
    {
        // Division binds before concatenation, so miles are truncated: 30000 ft gives "5 mi".
        return distanceFeet / ONE_MILE_FEET + MILE_UNIT;
    }

    // 10 Yards to 500 Yards
    private static String calculateTenYardSteps(int distanceYards)
    {
        return ((distanceYards / 10) * 10) + YARD_UNIT;
    }

    // 500 Yards to 850 Yards
    private static String calculateHundredYardSteps(int distanceYards)
    {
        return ((distanceYards / 100) * 100) + YARD_UNIT;
    }

    // 850 Yards to 3 mile
    private static String calculateQuarterMileYardSteps(int distanceYards)
    {
        return convertResultToFraction(distanceYards/ QUARTER_MILE_YARD / 4.0D);
    }

    // 3 mile to 10 mile
    private static String calculateHalfMileYardSteps(int distanceYards)
    {
        return convertResultToFraction(distanceYards / HALF_MILE_YARD / 2.0D);
    }

    //result will be in 1/4, 1/2, 3/4 format for distances below 10 mile
    private static String convertResultToFraction(double result){
        // Integral quotients print as whole miles. A quotient of 0, reached from 1000 ft to 1319
        // ft, goes through convertToFractions and prints "¼ mi".
        if(result == 0 || result != Math.ceil(result)){
            return convertToFractions(result) + MILE_UNIT;
        }
        else{
            return ((int)result) + MILE_UNIT;
        }
    }


    // >10 mile
    private static String calculateOneMileYardSteps(int distanceYards)
    {
        return (distanceYards / ONE_MILE_YARD) + MILE_UNIT;
    }

    // 10 meter to 500 meter
    private static String calculateTenMeterSteps(int distanceMeters)
    {
        return ((distanceMeters / 10) * 10) + METER_UNIT;
    }

    // 500 meter to 1 km
    private static String calculateHundredMeterSteps(int distanceMeters)
    {
        return ((distanceMeters / 100) * 100) + METER_UNIT;
    }

    // 1 to 10 km
    private static String calculateTenKmSteps(int distanceMeters)
    {
        DecimalFormat df = new DecimalFormat(DECIMAL_FORMAT);
        float result = (float)distanceMeters / 1000.00f;
        return df.format(result) + KILOMETER_UNIT;
    }

    // >=10 km
    private static String calculateAboveTenKmSteps(int distanceMeters)
    {
        // Truncates, so 10 999 m gives "10 km".
        return (distanceMeters / 1000) + KILOMETER_UNIT;
    }

    public static String getKilometerUnit() {
        return KILOMETER_UNIT;
    }

    private static String convertToFractions(double distance) {
        String wholeUnit = getWholeUnit(distance);
        String suffix = getFraction(distance);
        return wholeUnit + suffix ;
    }

    private static String getWholeUnit(double distance) {
        // Strictly greater than 1, so values below 1 show only the fraction sign.
        if (distance > 1) {
            return String.valueOf((int)distance);
        }
        return "";
    }

    private static String getFraction(double distance) {
        double fraction = distance-(int)distance;
        // Callers pass multiples of 0.25, so a fraction of 0 or .25 gives ¼, .5 gives ½ and .75
        // gives ¾.
        if (fraction < .5) {
            return UNICODE_ONE_QUARTER;
        } else if (fraction >.5) {
            return UNICODE_THREE_QUARTERS;
        } else {
            return UNICODE_ONE_HALF;
        }
    }

}
