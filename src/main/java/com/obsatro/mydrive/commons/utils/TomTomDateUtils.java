/*
 * Turns a Calendar day-of-week number (Calendar.SUNDAY through SATURDAY) into a day name in the
 * default locale, with the name's length chosen by dateFormatType.
 */
package com.obsatro.mydrive.commons.utils;

import android.os.Build;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TomTomDateUtils {

    public static String dayTextToDisplay(int dayWeek, int dateFormatType) {
        Calendar myCal = Calendar.getInstance();
        myCal.set(Calendar.DAY_OF_WEEK, dayWeek);

        // Type 1 gives the narrowest form, type 3 the short form (EEE), and any other value the
        // full name (EEEE).
        if (dateFormatType == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return new SimpleDateFormat("EEEEE", Locale.getDefault()).format(myCal.getTime());
            } else {
                return DateUtils.getDayOfWeekString(dayWeek, DateUtils.LENGTH_SHORTEST);
            }
        } else if (dateFormatType == 3) {
            return new SimpleDateFormat("EEE", Locale.getDefault()).format(myCal.getTime());
        } else {
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(myCal.getTime());
        }
    }
}
