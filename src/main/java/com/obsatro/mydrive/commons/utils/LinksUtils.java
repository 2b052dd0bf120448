/*
 * Builds locale-dependent help page links and pulls UUIDs out of link text. getLinkUUID scans a
 * string for UUID-shaped substrings. getFAQLinkForConnectFlow reads the default Locale once, picks
 * a country prefix, a locale suffix and a replacement for a marker number inside the caller's
 * path, and joins them into an http URL. No state is kept between calls, so the result depends
 * only on the argument and the default locale at call time.
 */
package com.obsatro.mydrive.commons.utils;

import com.obsatro.mydrive.commons.logging.Logger;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class with a collection of contants and Methods to manage the links.
 */
public class LinksUtils {

    /**
     * Marker that callers embed in the urlNumber path; each locale branch swaps it for its own
     * number, and a path without it passes through every replace unchanged.
     */
    private final static String URL_NUMBER_REPLACEMENT = "23475";

    /**
     * Gets the last UUID from URL list.
     *
     * @param linksString URLs list string
     * @return UUID string
     */
    public static String getLinkUUID(String linksString) {
        // Matches the 8-4-4-4-12 hex layout of a UUID in either letter case. The pattern is not
        // anchored, so it also matches inside longer runs of text.
        String regex =
                "\\p{XDigit}{8}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{12}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(linksString);
        String uuid = "";
        // Each find overwrites uuid, so the last match in the string wins; with no match the empty
        // string is returned.
        while (matcher.find()) {
            uuid = matcher.group(0);
        }
        return uuid;
    }

    /**
     * Gets the FAQ page URL.
     *
     * @param urlNumber ULR number
     * @return URL string
     */
    public static String getFAQLinkForConnectFlow(String urlNumber) {
        // The country prefix starts as uk and the locale suffix as the full device locale string,
        // for example fr_CA; the branches below only overwrite what differs.
        String defaultCountry = "uk";
        Locale currentLocale = Locale.getDefault();
        Logger.d("getFAQLinkForConnectFlow - locale : " + currentLocale);
        String currentLocaleStr = currentLocale.toString();
        String defaultLocale = "uk";
        try {
            // defaultLocale becomes the language part before the first underscore, so de_CH gives
            // de; a locale string without an underscore is kept whole.
            defaultLocale = currentLocaleStr.split("_")[0];
        } catch (Exception e) {
            // nothing here. Link is already by default formed
        }
        String country = defaultCountry;
        String locale = currentLocaleStr;

        switch (currentLocale.toString()) {
            case "en_US":
                country = "us";
                locale = "en_US";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "25334");
                break;
            case "de_DE":
            case "de_CH":
            case "de_AT":
                country = defaultLocale;
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23477");
                break;
            case "sv_SE":
                country = "se";
                locale = "sv_SE";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23484");
                break;
            // Branches that set only locale, like this one, keep the uk country prefix and pair it
            // with an en_ suffix.
            case "ru_RU":
                locale = "en_RU";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23302");
                break;
            case "pt_PT":
                country = defaultLocale;
                locale = "pt_PT";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23482");
                break;
            case "pt_BR":
                country = "br";
                locale = "pt_BR";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23481");
                break;
            case "pl_PL":
                country = defaultLocale;
                locale = "pl_PL";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23480");
                break;
            case "nl_NL":
            case "nl_BE":
                country = defaultLocale;
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23474");
                break;
            case "nb_NO":
                country = "no";
                locale = "nb_NO";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23479");
                break;
            case "it_IT":
                country = defaultLocale;
                locale = "it_IT";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23478");
                break;
            case "in_ID":
                country = "au";
                locale = "en_ID";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23470");
                break;
            case "fr_LU":
            case "fr_CH":
            case "fr_CA":
            case "fr_BE":
            case "fr_FR":
                country = defaultLocale;
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23476");
                break;
            case "fi_FI":
                country = defaultLocale;
                locale = "fi_FI";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23475");
                break;
            case "et_EE":
                locale = "en_EE";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23302");
                break;
            case "es_MX":
            case "es_CL":
            case "es_AR":
            case "es_ES":
                country = defaultLocale;
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23483");
                break;
            case "en_AU":
            case "en_NZ":
            case "en_SG":
            case "en_MY":
                country = "au";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23470");
                break;
            case "en_CA":
                country = "us";
                locale = "en_CA";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "25334");
                break;
            // These two change only the number, so the URL keeps country uk and the device string
            // en_ZA or en_IE as suffix.
            case "en_ZA":
            case "en_IE":
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23302");
                break;
            case "en_GB":
                locale = "en_GB";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23302");
                break;
            case "da_DK":
                country = "dk";
                locale = "da_DK";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23473");
                break;
            case "cs_CZ":
                country = "cz";
                locale = "cs_CZ";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23472");
                break;
            case "ar_MA":
                locale = "en_MA";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23302");
                break;
            case "tr_TR":
                country = defaultLocale;
                locale = "tr_TR";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23485");
                break;
            case "lv_LV":
                locale = "en_LV";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23302");
                break;
            case "lt_LT":
                locale = "en_LT";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23302");
                break;
            case "sl_SI":
                locale = "en_SI";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23302");
                break;
            // Any locale not listed, including ones whose toString carries a script or variant
            // part, gets the uk country, the en_GB suffix and the 23302 replacement.
            default:
                locale = "en_GB";
                urlNumber = urlNumber.replace(URL_NUMBER_REPLACEMENT, "23302");
                break;
        }
        // Parts are joined with no separators, so urlNumber must supply whatever lies between the
        // country prefix and the locale suffix.
        return "http://" + country + urlNumber + locale;
    }
}
