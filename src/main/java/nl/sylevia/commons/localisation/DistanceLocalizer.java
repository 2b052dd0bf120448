/*
 * Turns a distance in meters into a display value and unit chosen by country: kilometers and
 * meters by default, miles with feet for PRI and USA, miles with yards for GBR. A Locale comes
 * from the caller or from a stored preference. Its three-letter country picks conversion factors
 * that give a large and a small value. Magnitude then picks the rounding: whole large units, one
 * decimal or mile fractions, or small units rounded to tens or hundreds. Distances too small to
 * show return an empty LocalizedDistance.
 */
package nl.sylevia.commons.localisation;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.obsatro.mydrive.utils.Preferences;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;

import nl.sylevia.commons.R;
import nl.sylevia.commons.logging.Logger;

public final class DistanceLocalizer {
    /**
     * The rounding and threshold methods compare units against these constants with equals, so
     * every unit returned is one of them.
     */
    private static final String METER = "m";
    private static final String KILOMETER = "km";
    private static final String FEET = "ft";
    private static final String YARD = "yd";
    private static final String MILE = "mi";

    private static final Locale FALLBACK_LOCALE = Locale.US;

    private static final float ONE_KILOMETER_IN_MILES = 0.6213712f;
    private static final float ONE_METER_IN_FEET = 3.28084f;
    private static final float ONE_METER_IN_YARDS = 1.0936133f;
    private static final float ONE_MILE_IN_FEET = 5280;

    /**
     * The large unit depends only on this set; the small unit depends on the yards and feet sets
     * below; a country in none of them gets kilometers and meters.
     */
    private static final Set<String> ISO3COUNTRY_MILES =
            ImmutableSet.of("PRI", "USA", "GBR");
    private static final Set<String> ISO3COUNTRY_YARDS =
            ImmutableSet.of("GBR");
    private static final Set<String> ISO3COUNTRY_FEET =
            ImmutableSet.of("PRI", "USA");

    private DistanceLocalizer() {
        // Prevent instantiation
    }

    /**
     * getISO3Country throws MissingResourceException for a country with no three-letter code, and
     * here that propagates. Example for USA and 1000 m: large is about 0.621 mi and small about
     * 3281 ft. That passes the 30 ft threshold and large is below 1. Since small is at least 660
     * ft, the mile path sees a remainder above 0.375 and returns the half fraction alone with unit
     * mi.
     */
    public static LocalizedDistance localize(final Context context, final Locale locale, int distanceInMeters) {
        Preconditions.checkArgument(context != null, "Context may not be null");
        Preconditions.checkArgument(locale != null, "Locale may not be null");

        // Use the ISO3 code of a locale as input for determining the base and the suffix
        String country = locale.getISO3Country().toUpperCase(Locale.US);

        // Base can be when displaying the distance in large. Note that given a culture when formatting a large value,
        // the distance may appear in the base value and unit large. But it's also possible that in the end, if the
        // large value is too small, a small value will be shown
        float base = getBaseLarge(country);

        // Base can be when displaying the distance in small
        float baseSmall = getBaseSmall(country);

        // Countries and their culture can be treated differently. They there can either use kilometers / meters or
        // miles /feet or miles/ yards.
        String unitLarge = getUnitLarge(country);
        String unitSmall = getUnitSmall(country);

        float large = base * distanceInMeters / 1000;
        float small = baseSmall * distanceInMeters;
        // Below 10 m, 30 ft or 10 yd the empty result is returned, e.g. 8 m in USA is about 26 ft
        // and is dropped.
        if (shouldBeDisplayed(small, unitSmall)) {
            return format(context, locale, unitLarge, unitSmall, large, small);
        }

        return new LocalizedDistance();
    }

    private static LocalizedDistance format(final Context context, final Locale locale, final String unitLarge,
                                            final String unitSmall, final float large, final float small) {

        // Large values of ten or more are rounded to whole units, values from one to ten are shown with one decimal
        // or a fraction, smaller values are shown in the small unit
        if (large >= 10) {
            return formatRounded(unitLarge, large);
        }
        if (large >= 1) {
            return formatLargeOneToTen(context, locale, unitLarge, large);
        }
        return roundSmallUnit(context, locale, unitSmall, small, unitLarge, large);
    }

    private static LocalizedDistance formatRounded(String unit, float number) {
        return new LocalizedDistance(String.valueOf(Math.round(number)), unit);
    }

    private static LocalizedDistance formatLargeOneToTen(final Context context, final Locale locale, final String unitLarge, final float large) {
        final LocalizedDistance localized = roundLargeUnit(context, locale, unitLarge, large);
        if (localized == null) {
            // Only kilometers reach this, e.g. 2345 m gives 2.3 km, printed with the locale's
            // decimal separator.
            return new LocalizedDistance(String.format(locale, "%.1f", large), unitLarge);
        }
        return localized;
    }

    private static LocalizedDistance roundLargeUnit(final Context context, final Locale locale, final String unitLarge, final float large) {
        if (unitLarge.equals(MILE)) {
            return formatUsingMileRoundings(context, locale, unitLarge, large);
        }
        return null;
    }

    private static LocalizedDistance roundSmallUnit(final Context context, final Locale locale, final String unitSmall,
                                                    final float small, final String unitLarge, final float large) {
        if (unitSmall.equals(METER)) {
            // Reached for large below 1, so under 1000 m: 437 m rounds to tens as 440, 730 m to
            // hundreds as 700, and 999 m becomes 1000 m.
            return formatRounded(unitSmall, formatUsingMeterRoundings(small));
        }

        if (unitSmall.equals(FEET)) {
            // From 660 ft (1/8 mile) the value is shown in miles instead, e.g. 1000 ft (about
            // 0.19 mi) becomes the quarter fraction.
            if (small < 660) {
                return formatRounded(unitSmall, formatUsingFeetRoundings(small));
            } else {
                return formatUsingMileRoundings(context, locale, unitLarge, large);
            }
        }

        if (unitSmall.equals(YARD)) {
            // Below 850 yd the value stays in yards; 850 yd is about 777 m, about 0.48 mi, which
            // the mile path shows as a half.
            if (small < 850) {
                return formatRounded(unitSmall, formatUsingYardRoundings(small));
            } else {
                return formatUsingMileRoundings(context, locale, unitLarge, large);
            }
        }
        return new LocalizedDistance();
    }

    private static float formatUsingYardRoundings(float small) {
        float rounded;
        if (small < 500) {
            rounded = roundToTens(small);
        } else if (small < 850) {
            rounded = roundToHundreds(small);
        } else {
            rounded = small;
        }
        return rounded;
    }

    private static float formatUsingFeetRoundings(float small) {
        float rounded;
        if (small < 500) {
            // Called only with values under 660 ft, so e.g. 620 ft rounds to hundreds as 600.
            rounded = roundToTens(small);
        } else if (small < 1320) {
            rounded = roundToHundreds(small);
        } else {
            rounded = small;
        }
        return rounded;
    }

    private static float formatUsingMeterRoundings(float small) {
        if (small < 500) {
            return roundToTens(small);
        }
        return roundToHundreds(small);
    }

    /**
     * Returns null from 10 up; format only passes values below 10. Below 3 the remainder snaps to
     * quarters. A remainder above 0.875 is printed with %.0f, which rounds up, e.g. 1.9 gives 2.
     * With an integer part of 0 only the fraction string from resources is shown. Otherwise it is
     * appended directly after the floored integer, e.g. 1.7 gives 1 followed by the three-quarters
     * string.
     */
    private static LocalizedDistance formatUsingMileRoundings(Context context, Locale locale, String unitLarge, float large) {
        if (large < 3) {
            // Display in quarters
            float rest = large % 1;
            if (rest > 0.875) {
                return new LocalizedDistance(String.format(locale, "%.0f", large), unitLarge);
            } else if (rest > 0.625) {
                String fraction = context.getString(R.string.fraction_threequarters);
                if ((int) large == 0) {
                    return new LocalizedDistance(fraction, unitLarge);
                }
                double d = Math.floor(large);
                return new LocalizedDistance(String.format(locale, "%.0f%s", d, fraction), unitLarge);
            } else if (rest > 0.375) {
                String fraction = context.getString(R.string.fraction_half);
                if ((int) large == 0) {
                    return new LocalizedDistance(fraction, unitLarge);
                }
                double d = Math.floor(large);
                return new LocalizedDistance(String.format(locale, "%.0f%s", d, fraction), unitLarge);
            } else if (rest > 0.125) {
                String fraction = context.getString(R.string.fraction_quarter);
                if ((int) large == 0) {
                    return new LocalizedDistance(fraction, unitLarge);
                }
                // Prints large rather than its floor, with the same result because a remainder of
                // at most 0.375 rounds down under %.0f, e.g. 1.3 gives 1.
                return new LocalizedDistance(String.format(locale, "%.0f%s", large, fraction), unitLarge);
            } else {
                return new LocalizedDistance(String.format(locale, "%.0f", large), unitLarge);
            }
        } else if (large < 10) {
            // Display in halfs
            float rest = large % 1;
            // From 3 to 10 values snap to halves: 4.2 gives 4, 4.8 gives 5, 4.5 gives 4 followed
            // by the half string.
            if (rest > 0.75 || rest < 0.25) {
                return new LocalizedDistance(String.format(locale, "%.0f", large), unitLarge);
            } else {
                String fraction = context.getString(R.string.fraction_half);
                double d = Math.floor(large);
                return new LocalizedDistance(String.format(locale, "%.0f%s", d, fraction), unitLarge);
            }
        }
        return null;
    }

    private static int roundToHundreds(float distance) {
        // Math.round on a float rounds halves up: 450 gives round(4.5) = 5, i.e. 500, while 449
        // gives 400.
        return (Math.round(distance / 100)) * 100;
    }

    private static int roundToTens(float distance) {
        return (Math.round(distance / 10)) * 10;
    }

    private static boolean shouldBeDisplayed(float distance, String unit) {
        // Minimum shown per small unit; the caller checks it against the small value before
        // choosing any format.
        return unit.equals(METER) && distance >= 10
                || unit.equals(FEET) && distance >= 30
                || unit.equals(YARD) && distance >= 10;
    }

    private static float getBaseLarge(String country) {
        if (ISO3COUNTRY_MILES.contains(country)) {
            return ONE_KILOMETER_IN_MILES; // 1 kilometer resolved to miles.
        }
        return 1f; // For all other, default kilometers.
    }

    private static String getUnitLarge(String country) {
        if (ISO3COUNTRY_MILES.contains(country)) {
            return MILE;
        }
        return KILOMETER;
    }

    private static float getBaseSmall(String country) {
        if (ISO3COUNTRY_YARDS.contains(country)) {
            return ONE_METER_IN_YARDS;
        }
        if (ISO3COUNTRY_FEET.contains(country)) {
            return ONE_METER_IN_FEET;
        }
        return 1f;
    }

    private static String getUnitSmall(String country) {
        if (ISO3COUNTRY_YARDS.contains(country)) {
            return YARD;
        }
        if (ISO3COUNTRY_FEET.contains(country)) {
            return FEET;
        }
        return METER;
    }

    public static LocalizedDistance localize(Context context, int distanceInMeters) {
        try {
            // The preference holds a Locale string such as en_US and defaults to the device's
            // default locale. A country with no three-letter code makes the inner call throw, and
            // the catch retries with the US locale.
            String language = Preferences.getStringPreference(context.getApplicationContext(), "PREFERENCE_LOCALE_FOR_SELECTED_UNITS", Locale.getDefault().toString());
            return localize(context, stringToLocale(language), distanceInMeters);
        } catch (MissingResourceException e) {
            Logger.w(e, "Couldn't determine language, defaulting back to %s", FALLBACK_LOCALE.getISO3Country());
            return localize(context, FALLBACK_LOCALE, distanceInMeters);
        }
    }

    public static Locale stringToLocale(String strLocal) {
        // The first underscore token becomes the language and the second the country, uppercased.
        // Further tokens such as a variant are dropped. An empty string gives empty language and
        // country, whose ISO3 country is empty, so kilometers and meters apply.
        StringTokenizer tempStringTokenizer = new StringTokenizer(strLocal, "_");
        String language = "";
        if (tempStringTokenizer.hasMoreTokens()) {
            language = tempStringTokenizer.nextElement().toString();
        }
        String country = "";
        if (tempStringTokenizer.hasMoreTokens()) {
            country = tempStringTokenizer.nextElement().toString().toUpperCase();
        }
        return new Locale(language, country);
    }

    /**
     * The no-argument form means nothing to show: both fields are null and toString returns an
     * empty string. The other form requires both parts non-empty, and toString joins them with a
     * space, e.g. 440 m.
     */
    public static class LocalizedDistance {
        public final String distance;
        public final String unitOfDistance;

        public LocalizedDistance() {
            this.distance = null;
            this.unitOfDistance = null;
        }

        public LocalizedDistance(final String distance, final String unitOfDistance) {
            Preconditions.checkArgument(distance != null, "Distance should be specified");
            Preconditions.checkArgument(distance.length() > 0, "Distance should be specified");
            Preconditions.checkArgument(unitOfDistance != null, "unitOfDistance should be specified");
            Preconditions.checkArgument(unitOfDistance.length() > 0, "unitOfDistance should be specified");
            this.distance = distance;
            this.unitOfDistance = unitOfDistance;
        }

        @Override
        public String toString() {
            if (distance == null && unitOfDistance == null) {
                return "";
            }
            return String.format("%s %s", distance, unitOfDistance);
        }
    }
}
