/*
 * Converts truck limits and user-entered vehicle measurements between the metric values used
 * internally (meters, kilograms, km/h) and country-specific display units. The hint methods look
 * up a per-country maximum from the tables below and format it through the size, weight or speed
 * formatter, then append a unit suffix; the field parsers turn entered text back into metric
 * values, and the isValid methods compare a metric value with the same maximum. US uses
 * feet-inches, pounds and mph, UK uses mph, and everything else is metric, mapped the same way in
 * formatters and parsers.
 */
package com.obsatro.mydrive.utils;

import android.text.TextUtils;

import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.CountryType;

import java.text.DecimalFormat;

/**
 * Utility class for vehicle measurements.
 */
public class VehicleMeasurementsUtils {

    /**
     * Meters per foot; feetToMeter multiplies by it.
     */
    private static final float METER_IN_FEET = 0.3048f;
    /**
     * Inches per meter; metersToInches multiplies and truncates.
     */
    private static final float INCH_IN_METER = 39.37008f;
    private static final int KILOGRAMS_IN_TONES = 1000;
    /**
     * Kilograms per pound: kilogramsToLbs divides by it and lbsToKilograms multiplies.
     */
    private static final float KILOGRAMS_IN_LBS = 0.45359236f;
    /**
     * Kilometers per mile, used the same two ways for speed.
     */
    private static final float KILOMETERS_IN_MILES = 1.609344f;

    /**
     * Each limit table is indexed by CountryType.ordinal(), so it needs one entry per enum
     * constant in declaration order; adding or reordering constants shifts the limits or throws
     * ArrayIndexOutOfBoundsException. Lengths, widths and heights are meters, weights kilograms,
     * speeds km/h.
     */
    private static final float[] MAX_LENGTHS = { 25.25f, 18.75f, 22.86f, 25.0f, 25.25f};
    private static final float[] MAX_WIDTHS = { 2.60f, 2.60f, 3.05f, 2.60f, 2.60f};
    private static final float[] MAX_HEIGHTS = { 4.95f, 4.95f, 4.45f, 4.30f, 4.95f};
    private static final float[] MAX_GROSS_WEIGHT = { 60000.0f, 44000.0f, 36287.39f, 63500f, 60000.0f};
    private static final float[] MAX_WEIGHT_PER_AXLE = { 13000.0f, 11500.0f, 9071.848f, 9100.0f, 13000.0f};
    private static final int[] MAX_SPEED = { 100, 161, 161, 350, 100 };

    public static String getHintLength(final CountryType countryType) {
       // For a metric country with a 25.25 m limit, String.valueOf gives "25.25" and the hint is
       // "(0 - 25.25 m)"; for US the feet-inch string carries its own unit marks, so only ")" is
       // appended.
       return "(0 - " + sizeFromMeters(countryType,
               VehicleMeasurementsUtils.getMaxLength(countryType)) + (CountryType.US.equals(countryType) ? ")" : " m)");
    }

    public static String getHintWidth(final CountryType countryType){
        return "(0 - " + sizeFromMeters(countryType,
                VehicleMeasurementsUtils.getMaxWidth(countryType)) + (CountryType.US.equals(countryType) ? ")" : " m)");
    }

    public static String getHintHeight(final CountryType countryType){
        return "(0 - " + sizeFromMeters(countryType,
                VehicleMeasurementsUtils.getMaxHeight(countryType)) + (CountryType.US.equals(countryType) ? ")" : " m)");
    }

    public static String getHintGrossWeight(final CountryType countryType){
        // US limits come out as grouped whole pounds, other countries as tonnes with one decimal.
        return "(0 - " + weightFromKilograms(countryType,
                VehicleMeasurementsUtils.getMaxGrossWeight(countryType)) + (CountryType.US.equals(countryType) ? " lbs)" : " t)");
    }

    public static String getHintAxleWeight(final CountryType countryType){
        return "(0 - " + weightFromKilograms(countryType,
                VehicleMeasurementsUtils.getMaxAxleWeight(countryType)) + (CountryType.US.equals(countryType) ? " lbs)" : " t)");
    }

    public static String getHintMaxSpeed(final CountryType countryType){
        // The suffix matches speedFromKilometers, which converts for both US and UK.
        return "(0 - " + speedFromKilometers(countryType,
                VehicleMeasurementsUtils.getMaxSpeed(countryType)) + (CountryType.US.equals(countryType) || CountryType.UK.equals(countryType) ? " mph)" : " kph)");
    }

    /**
     * Non-positive input returns an empty string. For US, 1000 kg / 0.45359236 ≈ 2204.6 is
     * truncated to 2204 and grouped as "2,204" in an English locale; otherwise 60000 kg becomes
     * "60.0", with the default locale's decimal separator.
     */
    public static String weightFromKilograms(final CountryType countryType, final float kilograms) {
        if (kilograms > 0) {
            switch (countryType) {
                case US:
                    final DecimalFormat formatter = new DecimalFormat("##,###");
                    return formatter.format(kilogramsToLbs(kilograms));
                default:
                    return String.format("%.1f", kilogramsToTones(kilograms));
            }
        }
        return "";
    }

    /**
     * Truncates rather than rounds: 161 km/h / 1.609344 ≈ 100.04 gives "100" for US and UK;
     * non-positive input returns an empty string.
     */
    public static String speedFromKilometers(final CountryType countryType, final float kilometers) {
        if (kilometers > 0) {
            switch (countryType) {
                case US:
                case UK:
                    return String.valueOf((int) kilometersToMiles(kilometers));
                default:
                    return String.valueOf((int) kilometers);
            }
        }
        return "";
    }

    /**
     * US sizes go from meters to truncated whole inches, then to a feet-inch string; other
     * countries print the float as is.
     */
    public static String sizeFromMeters(final CountryType countryType, final float meters) {
        if (meters > 0) {
            switch (countryType) {
                case US:
                    return sizeFromInches(metersToInches(meters));
                default:
                    return String.valueOf(meters);
            }
        }
        return "";
    }

    public static float getMaxLength(final CountryType countryType) {
        return MAX_LENGTHS[countryType.ordinal()];
    }

    public static float getMaxWidth(final CountryType countryType) {
        return MAX_WIDTHS[countryType.ordinal()];
    }

    public static float getMaxHeight(final CountryType countryType) {
        return MAX_HEIGHTS[countryType.ordinal()];
    }

    public static float getMaxGrossWeight(final CountryType countryType) {
        return MAX_GROSS_WEIGHT[countryType.ordinal()];
    }

    public static float getMaxAxleWeight(final CountryType countryType) {
        return MAX_WEIGHT_PER_AXLE[countryType.ordinal()];
    }

    public static float getMaxSpeed(final CountryType countryType) {
        return MAX_SPEED[countryType.ordinal()];
    }

    /**
     * Each check is an inclusive upper bound on a metric value; zero and negative values pass.
     */
    public static boolean isValidLength(final float length, final CountryType countryType) {
        return length <= getMaxLength(countryType);
    }

    public static boolean isValidWidth(final float width, final CountryType countryType) {
        return width <= getMaxWidth(countryType);
    }

    public static boolean isValidHeight(final float height, final CountryType countryType) {
        return height <= getMaxHeight(countryType);
    }

    public static boolean isValidGrossWeight(final float grossWeight,
                                                    final CountryType countryType) {
        return grossWeight <= getMaxGrossWeight(countryType);
    }

    public static boolean isValidAxleWeight(final float axleWeight, final CountryType countryType) {
        return axleWeight <= getMaxAxleWeight(countryType);
    }

    public static boolean isValidMaxSpeed(final float maxSpeed, final CountryType countryType) {
        return maxSpeed <= getMaxSpeed(countryType);
    }

    /**
     * Blank text and any parse failure both yield 0, so callers cannot tell them apart; a constant
     * not listed in the switch also yields 0.
     */
    public static float metersFromSizeField(final String sizeFromField, final CountryType countryType) {
        if (TextUtils.isEmpty(sizeFromField)) {
            return 0f;
        }

        try {
            switch (countryType) {
                case US:
                    // US text is in feet-inch form such as 13'05" and is read by feetFromString.
                    return feetToMeter(feetFromString(sizeFromField));
                case EU:
                case UK:
                case CA:
                case OTHER:
                    return Float.parseFloat(sizeFromField);
                default:
                    return 0;
            }
        } catch (Exception ex) {
            return 0f;
        }
    }

    public static float weightFromWeightField(final String weightFromField, final CountryType countryType) {
        if (TextUtils.isEmpty(weightFromField)) {
            return 0f;
        }

        try {
            switch (countryType) {
                case US:
                    // US pounds may contain grouping commas as produced by weightFromKilograms:
                    // "2,204" parses to 2204 lbs, about 999.7 kg.
                    String wihoutComma = weightFromField.contains(",") ? weightFromField.replace(",", "") : weightFromField;
                    return lbsToKilograms(Float.parseFloat(wihoutComma));
                case EU:
                case UK:
                case CA:
                case OTHER:
                    // Metric entries are tonnes: "60.5" becomes 60500 kg.
                    return (Float.parseFloat(weightFromField) * KILOGRAMS_IN_TONES);
                default:
                    return 0f;
            }
        } catch (Exception ex) {
            return 0f;
        }
    }

    public static float speedFromSpeedField(final String speedFromField, final CountryType countryType) {
        if (TextUtils.isEmpty(speedFromField)) {
            return 0f;
        }

        try {
            switch (countryType) {
                case US:
                case UK:
                    // US and UK entries are mph: "100" becomes about 160.93 km/h.
                    return milesToKilometers(Float.parseFloat(speedFromField));
                case EU:
                case CA:
                case OTHER:
                    return Float.parseFloat(speedFromField);
                default:
                    return 0;
            }
        } catch (Exception ex) {
            return 0f;
        }
    }

    /**
     * Accepts 13'05" (inches between the two marks, 13 + 5/12 ≈ 13.42 ft), 6'3 (inches after the
     * apostrophe), 6' (no inches) or a bare 6. A non-integer part throws NumberFormatException,
     * which the caller's catch turns into 0.
     */
    private static float feetFromString(final CharSequence feetInToString) {
        if (TextUtils.isEmpty(feetInToString)) {
            return 0;
        }

        int foot = 0;
        int inches = 0;
        if (feetInToString.toString().contains("'")) {
            foot = Integer.parseInt(feetInToString.toString().substring(0, feetInToString.toString().indexOf('\'')));
            if (feetInToString.toString().contains("\"")) {
                inches = Integer.parseInt(feetInToString.toString().substring(feetInToString.toString().indexOf('\'') + 1, feetInToString.toString().indexOf('"')));
            } else if (feetInToString.length() - 1 > feetInToString.toString().indexOf('\'')) {
                inches = Integer.parseInt(feetInToString.toString().substring(feetInToString.toString().indexOf('\'') + 1));
            }
        } else {
            foot = Integer.parseInt(feetInToString.toString());
        }

        return foot + (inches / 12f);
    }

    private static int metersToInches(final float m) {
        return (int) (m * INCH_IN_METER);
    }

    /**
     * Zero-pads feet and inches to two digits: 161 inches gives 13 ft 5 in, "13'05\""; 100 inches
     * gives "08'04\"", the form feetFromString reads back.
     */
    private static String sizeFromInches(final int inches) {
        int ft = inches / 12;
        int inchesLeft = inches % 12;
        return ((ft < 10) ? "0" : "") + ft + "'" + ((inchesLeft < 10) ? "0" : "") + inchesLeft + "\"";
    }

    private static float feetToMeter(final float f) {
        return f * METER_IN_FEET;
    }

    private static int kilogramsToLbs(final float kg){
        return (int)(kg / KILOGRAMS_IN_LBS);
    }

    private static float kilogramsToTones(final float kg) {
        return kg / KILOGRAMS_IN_TONES;
    }

    private static float kilometersToMiles(final float km) {
        return km / KILOMETERS_IN_MILES;
    }

    private static float lbsToKilograms(final float lbs) {
        return (lbs * KILOGRAMS_IN_LBS);
    }

    private static float milesToKilometers(final float mi) {
        return mi * KILOMETERS_IN_MILES;
    }
}
