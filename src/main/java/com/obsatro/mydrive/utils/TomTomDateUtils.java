/*
 * Returns a localized weekday name for a Calendar day-of-week index, in one of three lengths
 * chosen by daysStringFormat.
 */
package com.obsatro.mydrive.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TomTomDateUtils {
    /**
     * dayIndex uses Calendar.DAY_OF_WEEK numbering (Calendar.SUNDAY is 1). Setting it on today's
     * calendar moves to that weekday within the current week before formatting, so only the
     * weekday of the result matters.
     */
    public static String dayTextToDisplay(final int dayIndex, final int daysStringFormat) {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, dayIndex);
        final String dateText;
        // format 1: one letter, format 3: three letters, anything else: full day name
        if (daysStringFormat == 1) {
            // The single-letter pattern EEEEE is used only from API 17 on; older versions use
            // DateUtils' shortest form instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dateText = new SimpleDateFormat("EEEEE", Locale.getDefault()).format(cal.getTime());
            } else {
                dateText = DateUtils.getDayOfWeekString(dayIndex, DateUtils.LENGTH_SHORTEST);
            }
        } else if (daysStringFormat == 3) {
            dateText = new SimpleDateFormat("EEE", Locale.getDefault()).format(cal.getTime());
        } else {
            dateText = new SimpleDateFormat("EEEE", Locale.getDefault()).format(cal.getTime());
        }

        return dateText;
    }
}
