package nl.sylevia.commons.localisation;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import nl.sylevia.commons.logging.Log;
import nl.sylevia.commons.logging.Logger;

/**
 * A date localizer.
 * 
 */
@Log(tag = "DateLocaliser")
public final class DateLocalizer {

    /**
     * Used when the locale's country has no three-letter code; it is in the month-day-year set.
     */
    private static final String FALLBACK_ISO3COUNTRY = "USA";

    /**
     * Entries are upper-case three-letter codes, matched against the upper-cased argument.
     */
    private static final Set<String> ISO3COUNTRY_DATE_MDY = ImmutableSet.copyOf(new String[] {
            "USA", // United States of America
            "PRI", // Puerto Rico
    });

    /**
     * If a code were listed in more than one set, localize checks day-month-year first, then
     * year-month-day, then month-day-year.
     */
    private static final Set<String> ISO3COUNTRY_DATE_DMY = ImmutableSet.copyOf(new String[] {
            // AFRICA
            "DZA", // Algeria
            "AGO", // Angola
            "BEN", // Benin
            "LBR", // Liberia
            "MYT", // Mayotte
            "MAR", // Morocco
            "REU", // Réunion
            "SSD", // South Sudan
            "SDN", // Sudan
            "TUN", // Tunesia

            // AMERICA
            "CAN", // Canada
            "MEX", // Mexico
            "GLP", // Guadeloupe
            "ARG", // Argentina
            "BRA", // Brasil
            "CHL", // Chile
            "GUF", // French Guyana
            "URY", // Uruguay

            // ASIA
            "BHR", // Bahrein
            "BRN", // Brunei
            "CHN", // China
            "HKG", // Hong Kong
            "IND", // India
            "IDN", // Indonesia
            "KWT", // Kuwait
            "MAC", // Macao (former Portuguese colony)
            "MYS", // Malaisia
            "OMN", // Oman
            "QAT", // Qatar
            "SAU", // Saudi Arabia
            "SGP", // Singapore
            "THA", // Thailand
            "ARE", // United Arab Emirates

            // EUROPE
            "ALB", // Albania
            "AND", // Andorra
            "AUT", // Austria
            "BLR", // Belarus
            "BEL", // Belgium
            "BIH", // Bosnia-Herzegovina
            "BGR", // Bulgaria
            "HRV", // Croatia
            "CYP", // Cyprus
            "CZE", // Czech Republic
            "DNK", // Denmark
            "EST", // Estonia
            "FIN", // Finland
            "FRA", // France
            "DEU", // Germany
            "GIB", // Gibraltar
            "GRC", // Greece
            "HUN", // Hungary
            "IRL", // Ireland
            "ITA", // Italy
            "KOS", // Kosovo
            "LVA", // Latvia
            "LIE", // Liechtenstein
            "LTU", // Lithuania
            "LUX", // Luxemburg
            "MKD", // Macedonia
            "MLT", // Malta
            "MDA", // Moldova
            "MCO", // Monaco
            "MNE", // Montenegro
            "NLD", // The Netherlands
            "NOR", // Norway
            "POL", // Poland
            "PRT", // Portugal
            "ROU", // Romania
            "RUS", // Russia
            "SMR", // San Marino
            "SRB", // Serbia
            "SVK", // Slovakia
            "SVN", // Slovenia
            "ESP", // Spain
            "SWE", // Sweden
            "CHE", // Switzerland
            "TUR", // Turkey
            "UKR", // Ukraine
            "GBR", // United Kingdom
            "VAT", // Vatican City

            // OCEANIA
            "AUS", // Australia
            "NZL", // New Zealand
    });

    private static final Set<String> ISO3COUNTRY_DATE_YMD = ImmutableSet.copyOf(new String[] {
            // AFRICA
            "BWA", // Botswana
            "BFA", // Burkina Faso
            "BDI", // Burundi
            "CMR", // Cameroun
            "CPV", // Cape Verde
            "CAF", // Central Afrika Republic
            "TCD", // Chad
            "COM", // Comoros
            "COG", // Republic of the Congo
            "COD", // Democratic Republic of Congo
            "CIV", // Ivory Coast
            "DJI", // DJibouti
            "EGY", // Egypt
            "GNQ", // Equatorial Guinea
            "ERI", // Eritrea
            "ETH", // Ethiopia
            "GAB", // Gabon
            "GMB", // Gambia
            "GHA", // Ghana
            "GIN", // Guinea
            "GNB", // Guinea-Bissau
            "KEN", // Kenya
            "LSO", // Lesotho
            "LBY", // Libya Arab Jamariya
            "MDG", // Madagascar
            "MWI", // Malawi
            "MLI", // Mali
            "MRT", // Mauretania
            "MUS", // Mauritius
            "MOZ", // Mozambique
            "NAM", // Namibia
            "NER", // Niger
            "NGA", // Nigeria
            "RWA", // Rwanda
            "SHN", // Saint Helena
            "STP", // Sao Tome and Principe
            "SEN", // Senegal
            "SYC", // Seychelles
            "SLE", // Sierra Leone
            "SOM", // Somalia
            "ZAF", // South Africa
            "SWZ", // Swaziland
            "TZA", // Tanzania
            "TGO", // Togo
            "UGA", // Uganda
            "ZMB", // Zambia
            "ZWE", // Zimbabwe

            // ASIA
            "TWN", // Taiwan (China)
    });

    private DateLocalizer() {
        // Prevent instantiation
    }

    /**
     * Localize a date in the most approprate format depending on the country code with which it is called.
     *
     * @param iso3CountryCode abbreviated iso country code with three digits
     * @param date date to format
     * @return localized date as a string
     */
    public static String localize(final String iso3CountryCode, final Date date) {
        // Both checks throw IllegalArgumentException; a code of any other length is rejected
        // rather than sent to the fallback format.
        Preconditions.checkArgument(iso3CountryCode != null, "iso3CountryCode may not be null");
        Preconditions.checkArgument(iso3CountryCode.length() == 3, "iso3CountryCode must be three digits long");

        // Locale.US keeps the upper-casing independent of the device's default locale, so
        // lower-case input still matches the sets.
        final String iso3 = iso3CountryCode.toUpperCase(Locale.US);
        String format;

        if (ISO3COUNTRY_DATE_DMY.contains(iso3)) {
            // %te is the day without a leading zero, %tm the two-digit month, %tY the four-digit
            // year: 5 March 2014 gives 5-03-2014.
            format = "%te-%tm-%tY";
        } else if (ISO3COUNTRY_DATE_YMD.contains(iso3)) {
            //  year month day, ISO 8601
            format = "%tY-%tm-%te";
        } else if (ISO3COUNTRY_DATE_MDY.contains(iso3)) {
            // month day year, e.g. USA
            format = "%tm-%te-%tY";
        } else {
            // Fallback, use the same format as the USA
            format = "%tm-%te-%tY";
        }

        // The date is passed once per conversion because the format uses no argument indices.
        return String.format(format, date, date, date);
    }

    /**
     * Formats using the country of the current resource configuration's locale. getISO3Country
     * throws MissingResourceException when no three-letter code exists; that case and a locale
     * without a country fall back to the USA format, other exceptions from the first call propagate.
     */
    public static String localize(Context context, Date date) {
        try {
            final String iso3Country = context.getResources().getConfiguration().locale.getISO3Country();
            return localize(iso3Country.isEmpty() ? FALLBACK_ISO3COUNTRY : iso3Country, date);
        } catch (MissingResourceException e) {
            Logger.w(e, "Couldn't determine language, defaulting back to %s", FALLBACK_ISO3COUNTRY);
            return localize(FALLBACK_ISO3COUNTRY, date);
        }
    }
}
