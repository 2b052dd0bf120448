/*
 * Turns a distance in metres into a short display value and unit chosen by country: miles with
 * feet for USA and PRI, miles with yards for GBR, and kilometres with metres for every other code.
 * localize converts the metres once into both units and drops values below a minimum small-unit
 * size. format then picks a style by the large value: whole units from 10, one decimal or mile
 * fractions from 1 to 10, and below 1 rounded small units or mile fractions. The Context-only
 * variant reads the locale from a preference and retries with the US locale on failure.
 */
package com.obsatro.mydrive.commons.localisation;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.obsatro.mydrive.commons.R;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.utils.Preferences;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;

public final class DistanceLocalizer {

    private static final Locale FALLBACK_LOCALE = Locale.US;
    private static final String MILE = "mi";
    private static final String KILOMETER = "km";
    private static final String YARD = "yd";
    private static final String FEET = "ft";
    private static final String METER = "m";

    /**
     * Conversion factors multiply a metre value; the large factor is applied after dividing metres
     * by 1000.
     */
    private static final float ONE_KILOMETER_IN_MILES = 0.6213712f;
    private static final float ONE_MILE_IN_FEET = 5280;
    private static final float ONE_METER_IN_FEET = 3.28084f;
    private static final float ONE_METER_IN_YARDS = 1.0936133f;

    /**
     * GBR appears in both the miles and yards sets, and USA and PRI in both the miles and feet
     * sets, so together these sets fix the unit pair for each country.
     */
    private static final Set<String> ISO3COUNTRY_MILES = ImmutableSet.of("PRI", "USA", "GBR");
    private static final Set<String> ISO3COUNTRY_YARDS = ImmutableSet.of("GBR");
    private static final Set<String> ISO3COUNTRY_FEET = ImmutableSet.of("PRI", "USA");

    private DistanceLocalizer() {
        // NOP
    }

    public static LocalizedDistance localize(Context context, Locale locale, int distanceInMeter) {
        Preconditions.checkArgument(context != null, "Context may not be null");
        Preconditions.checkArgument(locale != null, "Locale may not be null");

        // getISO3Country can throw MissingResourceException, which this method does not catch. A
        // locale with no country gives an empty code, which matches no set and yields kilometres
        // and metres.
        String iso3CountryCode = locale.getISO3Country().toUpperCase(Locale.US);
        float baseLarge = getBaseLarge(iso3CountryCode);
        float baseSmall = getBaseSmall(iso3CountryCode);
        String unitLarge = getUnitLarge(iso3CountryCode);
        String unitSmall = getUnitSmall(iso3CountryCode);

        // For USA and 1609 m: large is 0.6213712 * 1609 / 1000 ≈ 0.9998 mi and small is 3.28084 *
        // 1609 ≈ 5279 ft. The value passes the display check, exceeds 660 ft in roundSmallUnit,
        // and mile rounding shows "1" mi.
        float distanceInLargeUnit = baseLarge * distanceInMeter / 1000;
        float distanceInSmallUnit = baseSmall * distanceInMeter;

        // Distances under 10 m, 30 ft or 10 yd, including zero and negative input, give an empty
        // result whose toString is the empty string.
        if (!shouldBeDisplayed(distanceInSmallUnit, unitSmall)) {
            return new LocalizedDistance();
        }

        return format(context, locale, unitLarge, unitSmall,
                distanceInLargeUnit, distanceInSmallUnit);
    }

    private static LocalizedDistance format(Context context, Locale locale, String unitLarge,
            String unitSmall, float distanceInLargeUnit, float distanceInSmallUnit) {
        // The thresholds apply to the large unit, e.g. 12.6 km shows "13" km while 2.34 km takes
        // the one-to-ten path.
        if (distanceInLargeUnit >= 10) {
            return formatRounded(unitLarge, distanceInLargeUnit);
        } else if (distanceInLargeUnit >= 1) {
            return formatLargeOneToTen(context, locale, unitLarge, distanceInLargeUnit);
        } else {
            return roundSmallUnit(context, locale, unitSmall, distanceInSmallUnit, unitLarge,
                    distanceInLargeUnit);
        }
    }

    private static LocalizedDistance formatRounded(String unitLarge, float distanceInLargeUnit) {
        // Math.round on a float rounds half up to an int, so 12.5 becomes 13; the small-unit paths
        // pass values already rounded to tens or hundreds.
        int roundedDistance = Math.round(distanceInLargeUnit);
        return new LocalizedDistance(String.valueOf(roundedDistance), unitLarge);
    }

    private static LocalizedDistance formatLargeOneToTen(Context context, Locale locale,
            String unitLarge, float distanceInLargeUnit) {

        // Null comes back for kilometres, so one decimal is shown in the given locale, e.g. 2.34
        // km gives "2.3" km. For miles in this range, mile rounding always returns a value.
        LocalizedDistance rounded = roundLargeUnit(context, locale, unitLarge, distanceInLargeUnit);

        if (rounded != null) {
            return rounded;
        }
        return new LocalizedDistance(String.format(locale, "%.1f", distanceInLargeUnit),
                unitLarge);
    }

    private static LocalizedDistance roundLargeUnit(Context context, Locale locale,
            String unitLarge, float distanceInLargeUnit) {
        // Only miles get fraction rounding; any other large unit returns null, and the caller
        // falls back to a decimal.
        if (unitLarge.equals(MILE)) {
            return formatUsingMileRoundings(context, locale, unitLarge,
                    distanceInLargeUnit);
        }

        //TODO how do we round kilometers?

        return null;
    }

    private static LocalizedDistance roundSmallUnit(Context context, Locale locale,
            String unitSmall, float distanceInSmallUnit,
            String unitLarge, float distanceInLargeUnit) {
        // The small unit also identifies the country group. Metres keep the rounded metre value
        // below 1 km, while feet and yards hand over to mile fractions above their limits.
        if (unitSmall.equals(METER)) {
            return formatRounded(
                    unitSmall, formatUsingMeterRoundings(distanceInSmallUnit));
        } else if (unitSmall.equals(FEET)) {
            // Below 660 ft (1/8 mile) the value stays in feet. From 660 ft it switches to miles,
            // for example 400 m is 1312 ft, or 0.2485 mi, which shows as the quarter string alone.
            if (distanceInSmallUnit < 660) {
                return formatRounded(
                        unitSmall, formatUsingFeetRoundings(distanceInSmallUnit));
            }
            return formatUsingMileRoundings(context, locale, unitLarge, distanceInLargeUnit);
        } else if (unitSmall.equals(YARD)) {
            // 850 yd is about 777 m or 0.48 mi, which mile rounding shows as the half fraction
            // alone.
            if (distanceInSmallUnit < 850) {
                return formatRounded(
                        unitSmall, formatUsingYardRoundings(distanceInSmallUnit));
            }
            return formatUsingMileRoundings(context, locale, unitLarge, distanceInLargeUnit);
        }
        return new LocalizedDistance();
    }

    private static float formatUsingYardRoundings(float distanceInSmallUnit) {
        // Only values below 850 arrive here from roundSmallUnit, e.g. 437 yd gives 440 and 612 yd
        // gives 600.
        if (distanceInSmallUnit < 500) {
            distanceInSmallUnit = roundToTens(distanceInSmallUnit);
        } else if (distanceInSmallUnit < 850) {
            distanceInSmallUnit = roundToHundreds(distanceInSmallUnit);
        }
        return distanceInSmallUnit;
    }

    private static float formatUsingFeetRoundings(float distanceInSmallUnit) {
        // Called only below 660 ft, so just tens rounding under 500 and hundreds rounding from 500
        // apply, e.g. 620 ft gives 600.
        if (distanceInSmallUnit < 500) {
            distanceInSmallUnit = roundToTens(distanceInSmallUnit);
        } else if (distanceInSmallUnit < 1320) { // 1/4 mile
            distanceInSmallUnit = roundToHundreds(distanceInSmallUnit);
        }
        return distanceInSmallUnit;
    }

    private static float formatUsingMeterRoundings(float distanceInSmallUnit) {
        // Only values under 1000 m reach this method, e.g. 487 m gives 490 and 523 m gives 500.
        if (distanceInSmallUnit < 500) {
            return roundToTens(distanceInSmallUnit);
        } else {
            return roundToHundreds(distanceInSmallUnit);
        }
    }

    private static LocalizedDistance formatUsingMileRoundings(Context context, Locale locale,
            String unitLarge, float distanceInLargeUnit) {
        LocalizedDistance localizedDistance = null;

        // Below 3 miles the fractional part snaps to the nearest quarter, and from 3 to under 10
        // it snaps to a whole or a half. At 10 or more the result stays null, but the callers send
        // such values to formatRounded instead.
        if (distanceInLargeUnit < 3) {
            float fractionPart = distanceInLargeUnit % 1;
            // Above 0.875 the value rounds up through %.0f, e.g. 1.9 mi shows "2" and 0.95 mi
            // shows "1".
            if (fractionPart > 0.875f) {
                localizedDistance =
                        new LocalizedDistance(String.format(locale, "%.0f", distanceInLargeUnit),
                                unitLarge);
            } else if (fractionPart > 0.625f) {
                String distanceFraction =
                        context.getString(R.string.fraction_threequarters);
                localizedDistance = formatUsingDistanceFraction(locale,
                        unitLarge, distanceInLargeUnit, distanceFraction);
            } else if (fractionPart > 0.375f) {
                String distanceFraction = context.getString(R.string.fraction_half);
                localizedDistance = formatUsingDistanceFraction(locale,
                        unitLarge, distanceInLargeUnit, distanceFraction);
            } else if (fractionPart > 0.125f) {
                String distanceFraction =
                        context.getString(R.string.fraction_quarter);
                localizedDistance = formatUsingDistanceFraction(locale,
                        unitLarge, distanceInLargeUnit, distanceFraction);
            } else {
                // A fraction at or below 0.125 rounds down to the whole mile, e.g. 2.1 mi shows
                // "2"; below 3, every branch sets a result.
                localizedDistance =
                        new LocalizedDistance(String.format(locale, "%.0f", distanceInLargeUnit),
                                unitLarge);
            }
        } else if (distanceInLargeUnit < 10) {
            float fractionPart = distanceInLargeUnit % 1;
            // Within 0.25 of a whole number the value rounds to it, e.g. 4.8 shows "5" and 4.2
            // shows "4"; otherwise 4.5 shows "4" followed by the half string.
            if (fractionPart > 0.75f || fractionPart < 0.25f) {
                localizedDistance =
                        new LocalizedDistance(String.format(locale, "%.0f", distanceInLargeUnit),
                                unitLarge);
            } else {
                String distanceFraction =
                        context.getString(R.string.fraction_half);
                localizedDistance = formatUsingDistanceFraction(locale,
                        unitLarge, distanceInLargeUnit, distanceFraction);
            }
        }
        return localizedDistance;
    }

    private static LocalizedDistance formatUsingDistanceFraction(Locale locale,
            String unitLarge, float distanceInLargeUnit,
            String distanceFraction) {
        LocalizedDistance localizedDistance;
        // With no whole part only the fraction string is shown, e.g. 0.3 mi gives the quarter
        // string. Otherwise the floored whole number is prefixed without a space, so 1.6 mi
        // becomes "1" plus the half string.
        if ((int) distanceInLargeUnit == 0) {
            localizedDistance = new LocalizedDistance(distanceFraction, unitLarge);
        } else {
            localizedDistance = new LocalizedDistance(String.format(locale,
                    "%.0f%s", Math.floor(distanceInLargeUnit), distanceFraction), unitLarge);
        }
        return localizedDistance;
    }

    private static int roundToHundreds(float value) {
        // Math.round on value/100 rounds half up, e.g. 550 becomes 600 and 549 becomes 500.
        return (int) (Math.round(value / 100f)) * 100;
    }

    private static int roundToTens(float value) {
        return (int) (Math.round(value / 10f)) * 10;
    }

    private static boolean shouldBeDisplayed(float smallValue, String unitSmall) {
        // The thresholds are in the converted small unit; any other small unit is never displayed.
        return (unitSmall.equals(METER) && smallValue >= 10)
                || (unitSmall.equals(FEET) && smallValue >= 30)
                || (unitSmall.equals(YARD) && smallValue >= 10);
    }

    private static float getBaseLarge(String iso3CountryCode) {
        if (ISO3COUNTRY_MILES.contains(iso3CountryCode)) {
            return ONE_KILOMETER_IN_MILES;
        }
        return 1;
    }

    private static String getUnitLarge(String iso3CountryCode) {
        if (ISO3COUNTRY_MILES.contains(iso3CountryCode)) {
            return MILE;
        }
        return KILOMETER;
    }

    private static float getBaseSmall(String iso3CountryCode) {
        if (ISO3COUNTRY_YARDS.contains(iso3CountryCode)) {
            return ONE_METER_IN_YARDS;
        } else if (ISO3COUNTRY_FEET.contains(iso3CountryCode)) {
            return ONE_METER_IN_FEET;
        }
        return 1;
    }

    private static String getUnitSmall(String iso3CountryCode) {
        if (ISO3COUNTRY_YARDS.contains(iso3CountryCode)) {
            return YARD;
        } else if (ISO3COUNTRY_FEET.contains(iso3CountryCode)) {
            return FEET;
        }
        return METER;
    }

    public static LocalizedDistance localize(Context context, int distanceInMeter) {
        try {
            // The locale is parsed from the string stored under the unit-locale preference, with
            // the default locale's toString passed as the default, e.g. "en_GB" selects miles and
            // yards.
            Locale selectedLocale = stringToLocale(
                    Preferences.getStringPreference(context.getApplicationContext(),
                            "PREFERENCE_LOCALE_FOR_SELECTED_UNITS",
                            Locale.getDefault().toString()));
            return localize(context, selectedLocale, distanceInMeter);
        } catch (MissingResourceException e) {
            Logger.w(e, "Couldn't determine language, defaulting back to %s",
                    FALLBACK_LOCALE.getISO3Country());
        }
        return localize(context, FALLBACK_LOCALE, distanceInMeter);
    }

    /**
     * Use only with first part of return toString method from Locale.class
     * 
     * @param localeString
     * @return locale
     */
    public static Locale stringToLocale(String localeString) {

        // Only the first two underscore-separated tokens are used: "en_gb" gives language en and
        // country GB, and any further token is ignored. "en" alone gives an empty country, which
        // later resolves to kilometres and metres.
        StringTokenizer tempStringTokenizer = new StringTokenizer(localeString, "_");
        String language = (tempStringTokenizer.hasMoreTokens() ? tempStringTokenizer.nextElement()
                .toString() : "");
        String country = (tempStringTokenizer.hasMoreTokens() ? tempStringTokenizer.nextElement()
                .toString().toUpperCase() : "");
        return new Locale(language, country);

    }

    /**
     * Holds a display value and its unit; both null means nothing should be shown.
     */
    public static class LocalizedDistance {
        public final String distance;
        public final String unitOfDistance;

        public LocalizedDistance() {
            this.distance = null;
            this.unitOfDistance = null;
        }

        public LocalizedDistance(String distance, String unitOfDistance) {
            // The two-argument form requires non-empty strings, so only the no-argument
            // constructor produces the empty state.
            Preconditions.checkArgument(distance != null, "Distance should be specified");
            Preconditions.checkArgument(distance.length() > 0, "Distance should be specified");

            Preconditions.checkArgument(unitOfDistance != null,
                    "unitOfDistance should be specified");
            Preconditions.checkArgument(unitOfDistance.length() > 0,
                    "unitOfDistance should be specified");

            this.distance = distance;
            this.unitOfDistance = unitOfDistance;
        }

        @Override
        public String toString() {
            // The empty state prints as the empty string; otherwise value and unit are joined by
            // one space, e.g. "490 m".
            if (distance == null && unitOfDistance == null) {
                return "";
            }
            return String.format("%s %s", distance, unitOfDistance);
        }
    }
}
