/*
 * Turns a duration in seconds into a display pair of number text and localized unit text, using
 * coarser rounding as the duration grows. formatTimeOffset first rounds the input with
 * roundSeconds, then picks a unit and a per-range helper, and each helper rounds again with
 * roundSecondsTo using its own step. Durations under thirty seconds yield an empty result.
 * FormattedTimeOffset carries the output, and its empty form reads as empty strings.
 */
package com.obsatro.mydrive.commons.format;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.commons.R;

import java.util.Locale;

/**
 * Format a time difference in seconds in a pre-format such as [number] [unit].
 */
public class TimeOffsetFormatter {

    /**
     * Any duration below this many seconds produces an empty FormattedTimeOffset rather than a
     * number.
     */
    public static final int MINIMAL_TRAFFIC_DURATION = 30; // 30 seconds

    private static final int MINUTE = 60;

    private static final int HOUR = MINUTE * 60;

    private static final int DAY = HOUR * 24;

    /**
     * Format the difference in seconds into a pre-format such as [number] [unit].
     *
     * @param context application {@link Context}
     * @param diffSeconds difference between two dates in seconds
     * @return formatted time offset
     */
    public static FormattedTimeOffset formatTimeOffset(Context context, int diffSeconds) {
        String resultUnit;
        /* strings localization */
        String seconds = context.getString(R.string.tt_mobile_timeOffset_seconds);
        String minutes = context.getString(R.string.tt_mobile_timeOffset_minutes);
        String hours = context.getString(R.string.tt_mobile_timeOffset_hours);
        String days = context.getString(R.string.tt_mobile_timeOffset_days);

        // Rounding happens before the branch is chosen, so a value near a threshold can move up a
        // range: 3599 s rounds to 3600 and shows as "1:00" hours, and 172799 s rounds to 172800
        // and shows as "2" days.
        int roundedDiff = roundSeconds(diffSeconds);
        String resultDiff;

        if (diffSeconds < MINIMAL_TRAFFIC_DURATION) {
            return new FormattedTimeOffset();
        } else if (roundedDiff >= 2 * DAY) {
            resultUnit = days;
            resultDiff = roundHalveDays(context, roundedDiff);
        } else if (roundedDiff >= DAY) {
            resultUnit = hours;
            resultDiff = roundHours(roundedDiff);
        } else if (roundedDiff >= 10 * HOUR) {
            resultUnit = hours;
            resultDiff = roundFiveMinutesFormatInHours(roundedDiff);
        } else if (roundedDiff >= HOUR) {
            resultUnit = hours;
            resultDiff = roundToHoursAndMinutes(roundedDiff);
        } else if (roundedDiff >= MINIMAL_TRAFFIC_DURATION) {
            // Values here are under ten minutes and were not rounded by roundSeconds;
            // roundToMinutes rounds ties up, so 89 s gives "1" and 150 s gives "3".
            resultUnit = minutes;
            resultDiff = roundToMinutes(roundedDiff);
        } else {
            resultUnit = seconds;
            resultDiff = String.valueOf(0);
        }

        return new FormattedTimeOffset(resultDiff, resultUnit);
    }

    /**
     * Returns -1 below the minimum; formatTimeOffset checks the raw value first, so -1 is never
     * formatted.
     */
    private static int roundSeconds(int diffSeconds) {
        int result = -1;
        if (diffSeconds < MINIMAL_TRAFFIC_DURATION) {
            result = -1;
        } else if (diffSeconds >= 2 * DAY) {
            /* Round to half of days */
            result = roundSecondsTo(diffSeconds, DAY / 2);
        } else if (diffSeconds >= DAY) {
            /* round to hours */
            result = roundSecondsTo(diffSeconds, HOUR);
        } else if (diffSeconds >= 10 * HOUR) {
            /* round to five minutes */
            result = roundSecondsTo(diffSeconds, 5 * MINUTE);
        } else if (diffSeconds >= HOUR) {
            result = roundSecondsTo(diffSeconds, MINUTE);
        } else if (diffSeconds >= 10 * MINUTE) {
            result = roundSecondsTo(diffSeconds, MINUTE);
        } else {
            result = diffSeconds;
        }
        return result;
    }

    private static String roundHalveDays(Context context, int diffSeconds) {
        String result;
        diffSeconds = roundSecondsTo(diffSeconds, DAY / 2);

        // Fractional part of the day count; the 0.25 and 0.75 bounds classify it as a whole day, a
        // half day or the next whole day.
        float days = ((float)diffSeconds / DAY % 1.0f);

        if (days >= 0.75f) {
            result = String.format(Locale.US, "%d", (int)((float)diffSeconds / DAY) + 1);

        } else if (days >= 0.25) {
            // The localized half-fraction string is appended directly after the number, with no
            // space.
            String sHalf = context.getString(R.string.fraction_half);
            result = String.format(Locale.US, "%d%s", (int)((float)diffSeconds / DAY), sHalf);

        } else {
            result = String.format(Locale.US, "%d", (int)((float)diffSeconds / DAY));
        }

        return result;
    }

    private static String roundHours(int diffSeconds) {
        diffSeconds = roundSecondsTo(diffSeconds, HOUR);
        diffSeconds /= HOUR;
        return String.valueOf(diffSeconds);
    }

    private static String roundFiveMinutesFormatInHours(int diffSeconds) {
        /* round to 5 minutes */
        int rounded = roundSecondsTo(diffSeconds, 5 * MINUTE);
        // Minutes left over within the current hour, printed zero-padded to two digits.
        int minutes = (rounded % HOUR) / MINUTE;
        int hrs = rounded / HOUR;

        return String.format(Locale.US, "%d:%02d", hrs, minutes);
    }

    /**
     * Format seconds into hours and minutes e.g., "2:10", "9:45", always in US locale. The
     * string is never empty.
     */
    private static String roundToHoursAndMinutes(int diffSeconds) {
        /* round to minutes */
        int rounded = roundSecondsTo(diffSeconds, MINUTE);
        int minutes = (rounded % HOUR) / MINUTE;
        int hrs = rounded / HOUR;
        return String.format(Locale.US, "%d:%02d", hrs, minutes);
    }

    private static String roundToMinutes(int diffSeconds) {
        diffSeconds = roundSecondsTo(diffSeconds, MINUTE);
        diffSeconds /= MINUTE;
        return String.valueOf(diffSeconds);
    }

    /**
     * Rounds to the nearest multiple of roundTo, with ties going up. Rounding 125 to 60 gives mod
     * 5, so the result is 120. Rounding 150 gives mod 30, which is at least half (30), so the
     * result is 180.
     */
    private static int roundSecondsTo(int seconds, int roundTo) {
        int half = Math.round((float)roundTo / 2.0f);
        int mod = seconds % roundTo;
        return (mod >= half) ? seconds + (roundTo - mod) : seconds - mod;
    }

    /** A helper class that holds already formatted time offset */
    public static final class FormattedTimeOffset {
        private final String time;
        private final String units;

        /** Create an empty FormattedTimeOffset */
        private FormattedTimeOffset() {
            this.time = null;
            this.units = null;
        }

        private FormattedTimeOffset(String diff, String unit) {
            // An empty string throws IllegalArgumentException, so an empty localized unit resource
            // fails here. A null argument fails with NullPointerException on isEmpty.
            Preconditions.checkArgument(!diff.isEmpty(), "Time should be specified");
            Preconditions.checkArgument(!unit.isEmpty(), "Unit should be specified");
            this.time = diff;
            this.units = unit;
        }

        /** @return formatted time difference as string. */
        public String getTime() {
            return (time == null) ? "" : time;
        }

        /** @return unit for formatted time as String. */
        public String getUnits() {
            return (units == null) ? "" : units;
        }

        @Override
        public String toString() {
            // The empty form prints as an empty string; otherwise the output is the number, a
            // space and the unit.
            if (time == null && units == null) {
                return "";
            }
            return String.format("%s %s", time, units);
        }
    }

}
