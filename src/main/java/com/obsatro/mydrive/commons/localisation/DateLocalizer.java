/*
 * Formats a date as numeric day, month and year in the order a country uses, choosing the order
 * from three fixed sets of three-letter country codes. Callers either pass the code directly or
 * pass a Context. The Context variant takes the code from the configuration locale, substitutes a
 * fallback when it cannot get one, and then delegates to the string variant. Codes found in no set
 * get month-day-year.
 */
package com.obsatro.mydrive.commons.localisation;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Sample the current locale if available and return the correct way of writing the current date
 * examples:
 * <ul>
 * <li>29-06-1918 (day/month/year Belgium)</li>
 * <li>06-29-1918 (month/day/year USA)</li>
 * <li>1918-06-29 (year/month/day China)</li>
 * </ul>
 * 
 */
@Log(tag = "DateLocaliser")
public final class DateLocalizer {

    /**
     * Used when the device locale yields no usable three-letter country code; this code is in the
     * month-day-year set.
     */
    private static final String FALLBACK_ISO3COUNTRY = "USA";
    private static final Set<String> ISO3COUNTRY_DATE_MDY = ImmutableSet.copyOf(new String[] {
            "USA", "PRI"
    });
    private static final Set<String> ISO3COUNTRY_DATE_DMY = ImmutableSet.copyOf(new String[] {
            "DZA", "AGO", "BEN", "LBR", "MYT", "MAR", "REU", "SSD", "SDN", "TUN", "CAN", "MEX",
            "GLP", "ARG", "BRA", "CHL", "GUF", "URY", "BHR", "BRN", "CHN", "HKG", "IND", "IDN",
            "KWT", "MAC", "MYS", "OMN", "QAT", "SAU", "SGP", "THA", "ARE", "ALB", "AND", "AUT",
            "BLR", "BEL", "BIH", "BGR", "HRV", "CYP", "CZE", "DNK", "EST", "FIN", "FRA", "DEU",
            "GIB", "GRC", "HUN", "IRL", "ITA", "KOS", "LVA", "LIE", "LTU", "LUX", "MKD", "MLT",
            "MDA", "MCO", "MNE", "NLD", "NOR", "POL", "PRT", "ROU", "RUS", "SMR", "SRB", "SVK",
            "SVN", "ESP", "SWE", "CHE", "TUR", "UKR", "GBR", "VAT", "AUS", "NZL"
    });
    private static final Set<String> ISO3COUNTRY_DATE_YMD = ImmutableSet.copyOf(new String[] {
            "BWA", "BFA", "BDI", "CMR", "CPV", "CAF", "TCD", "COM", "COG", "COD", "CIV", "DJI",
            "EGY", "GNQ", "ERI", "ETH", "GAB", "GMB", "GHA", "GIN", "GNB", "KEN", "LSO", "LBY",
            "MDG", "MWI", "MLI", "MRT", "MUS", "MOZ", "NAM", "NER", "NGA", "RWA", "SHN", "STP",
            "SEN", "SYC", "SLE", "SOM", "ZAF", "SWZ", "TZA", "TGO", "UGA", "ZMB", "ZWE", "TWN"
    });

    private DateLocalizer() {
        // NOP
    }

    public static String localize(String iso3CountryCode, Date date) {
        // Only null and length are checked; any three-character code that is not listed falls
        // through to month-day-year.
        Preconditions.checkArgument(iso3CountryCode != null, "iso3CountryCode may not be null");
        Preconditions.checkArgument(iso3CountryCode.length() == 3,
                "iso3CountryCode must be three digits long");

        // Upper-cased with a fixed locale so the lookup matches the upper-case set entries
        // whatever the device locale is, e.g. "bel" becomes "BEL".
        iso3CountryCode = iso3CountryCode.toUpperCase(Locale.US);
        // Month-day-year is the default, kept for the MDY set and for unlisted codes; %tm is a
        // two-digit month, %te the day without padding, %tY the four-digit year.
        String format = "%tm-%te-%tY";

        if (ISO3COUNTRY_DATE_DMY.contains(iso3CountryCode)) {
            format = "%te-%tm-%tY";
        } else if (ISO3COUNTRY_DATE_YMD.contains(iso3CountryCode)) {
            format = "%tY-%tm-%te";
        } else if (ISO3COUNTRY_DATE_MDY.contains(iso3CountryCode)) {
            //nop
        }

        // Each conversion consumes its own argument, so the date is passed once per field; for 5
        // June 2020, BEL gives "5-06-2020", ZAF "2020-06-5" and USA "06-5-2020".
        return String.format(format, date, date, date);
    }

    public static String localize(Context context, Date date) {
        String iso3CountryCode;
        try {
            // getISO3Country throws MissingResourceException when the locale's country has no
            // three-letter code, which sends control to the fallback.
            iso3CountryCode = context.getResources().getConfiguration().locale.getISO3Country();
        } catch (MissingResourceException e) {
            Logger.w(e, "Couldn't determine language, defaulting back to %s",
                    FALLBACK_ISO3COUNTRY);

            iso3CountryCode = FALLBACK_ISO3COUNTRY;
        }

        // A locale without a country gives an empty code.
        if (iso3CountryCode.isEmpty()) {
            iso3CountryCode = FALLBACK_ISO3COUNTRY;
        }

        return localize(iso3CountryCode, date);
    }
}
