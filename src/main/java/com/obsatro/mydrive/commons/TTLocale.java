package com.obsatro.mydrive.commons;

import java.util.Locale;

/**
 * Holds the current language and country and formats them as a locale string,
 * with or without the "tt" suffix.
 */
public class TTLocale {

    private static final String TT_SUFIXE = "tt";
    private static final String SEPARATOR = "-";
    private static TTLocale sTTLocale;
    private String mCountry;
    private String mLanguage;

    private TTLocale(String language, String country) {
        mCountry = country;
        mLanguage = language;
    }

    /**
     * Created on first use with "en" and "US" until setLocale is called.
     */
    public static TTLocale getInstance() {
        if (sTTLocale == null) {
            sTTLocale = new TTLocale("en", "US");
        }
        return sTTLocale;
    }

    public void setLocale(Locale locale) {
        // Locale.getCountry() is "" for a language-only locale, giving for example "fr--tt" and
        // "fr-".
        mCountry = locale.getCountry();
        mLanguage = locale.getLanguage();
    }

    /**
     * Example: en and US give "en-US-tt", while getNCLocale gives "en-US".
     */
    public String getTTLocale() {
        return mLanguage + SEPARATOR + mCountry + SEPARATOR + TT_SUFIXE;
    }

    public String getNCLocale() {
        return mLanguage + SEPARATOR + mCountry;
    }
}
