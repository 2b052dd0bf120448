/*
 * Builds free-text search requests and hands them to the requester, returning the Volley request
 * it gives back. Both fetch methods start from the factory's world-area JSON builder and add the
 * requester's key, the encoded query, a limit of 20, type-ahead on and the results language. The
 * centred variant also adds the user's coordinates. The language is resolved once, in the
 * constructor, from the device's default locale, so a later locale change does not reach an
 * existing instance.
 */
package com.obsatro.mydrive.ttcloud.navkitworker;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.ttcloud.R;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResponse;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@Log(tag = "SearchNavKitWorkerHelper")
public class SearchNavKitWorkerHelper {

    /**
     * Sent as the limit on every request; the builder skips only Integer.MIN_VALUE, so any other
     * value here ends up in the URL.
     */
    private static final int    MAX_SEARCH_RESULTS = 20;
    private static final boolean TYPE_AHEAD         = true;

    /**
     * Hyphenated tags, to match what getResultsLanguage makes from Locale.toString(); any tag not
     * in this set falls back to the resource default.
     */
    private static final Set<String> NKW_SUPPORTED_LANGUAGES = new HashSet<>();

    /**
     * The only entry with no region, since any locale string containing "ar" is reduced to this.
     */
    private static final String ARABIC_LANGUAGE = "ar";

    static {
        NKW_SUPPORTED_LANGUAGES.add("af-ZA");
        NKW_SUPPORTED_LANGUAGES.add(ARABIC_LANGUAGE);
        NKW_SUPPORTED_LANGUAGES.add("bg-BG");
        NKW_SUPPORTED_LANGUAGES.add("ca-ES");
        NKW_SUPPORTED_LANGUAGES.add("zh-CN");
        NKW_SUPPORTED_LANGUAGES.add("zh-TW");
        NKW_SUPPORTED_LANGUAGES.add("cs-CZ");
        NKW_SUPPORTED_LANGUAGES.add("da-DK");
        NKW_SUPPORTED_LANGUAGES.add("nl-BE");
        NKW_SUPPORTED_LANGUAGES.add("nl-NL");
        NKW_SUPPORTED_LANGUAGES.add("en-AU");
        NKW_SUPPORTED_LANGUAGES.add("en-NZ");
        NKW_SUPPORTED_LANGUAGES.add("en-GB");
        NKW_SUPPORTED_LANGUAGES.add("en-US");
        NKW_SUPPORTED_LANGUAGES.add("et-EE");
        NKW_SUPPORTED_LANGUAGES.add("fi-FI");
        NKW_SUPPORTED_LANGUAGES.add("fr-CA");
        NKW_SUPPORTED_LANGUAGES.add("fr-FR");
        NKW_SUPPORTED_LANGUAGES.add("de-DE");
        NKW_SUPPORTED_LANGUAGES.add("el-GR");
        NKW_SUPPORTED_LANGUAGES.add("hr-HR");
        NKW_SUPPORTED_LANGUAGES.add("hu-HU");
        NKW_SUPPORTED_LANGUAGES.add("it-IT");
        NKW_SUPPORTED_LANGUAGES.add("lv-LV");
        NKW_SUPPORTED_LANGUAGES.add("lt-LT");
        NKW_SUPPORTED_LANGUAGES.add("ms-MY");
        NKW_SUPPORTED_LANGUAGES.add("no-NO");
        NKW_SUPPORTED_LANGUAGES.add("pl-PL");
        NKW_SUPPORTED_LANGUAGES.add("pt-BR");
        NKW_SUPPORTED_LANGUAGES.add("pt-PT");
        NKW_SUPPORTED_LANGUAGES.add("ru-RU");
        NKW_SUPPORTED_LANGUAGES.add("sk-SK");
        NKW_SUPPORTED_LANGUAGES.add("sl-SI");
        NKW_SUPPORTED_LANGUAGES.add("es-ES");
        NKW_SUPPORTED_LANGUAGES.add("es-419");
        NKW_SUPPORTED_LANGUAGES.add("sv-SE");
        NKW_SUPPORTED_LANGUAGES.add("tr-TR");
    }

    private final NavKitWorkerRequester mNavKitWorkerRequester;

    private final String mResultsLanguage;

    public SearchNavKitWorkerHelper(Context context) {
        this(context, new NavKitWorkerRequester(context));
    }

    /**
     * Lets a caller in this package supply the requester; the public constructor builds one from
     * the same context.
     */
    SearchNavKitWorkerHelper(Context context, NavKitWorkerRequester navKitWorkerRequester) {
        mNavKitWorkerRequester = navKitWorkerRequester;
        mResultsLanguage = getResultsLanguage(context);
    }

    public Request<SearchResponse> fetchSearchResults(String query,
            Response.Listener<SearchResponse> listener, Response.ErrorListener errorListener) {
        // With no location no center is set, so the URL carries no lat, lon or radius and the
        // search stays world-wide.
        Logger.i("fetchSearchResults, query = '%s', no user location defined", query);

        String requestURL =
                SearchQueryBuilderFactory.createDefaultSearchQueryBuilderWithoutCenter()
                        .setKey(mNavKitWorkerRequester.getPairApiKey())
                        .setQuery(query)
                        .setLimit(MAX_SEARCH_RESULTS)
                        .setTypeAhead(TYPE_AHEAD)
                        .setLanguage(mResultsLanguage).build();

        return mNavKitWorkerRequester.createAndAddRequest(requestURL,
                                                          SearchResponse.AllSearchResponse.class,
                                                          listener,
                                                          errorListener);
    }

    /**
     * userLocation must not be null, because its coordinates are read for the log line before the
     * builder runs.
     */
    public Request<SearchResponse> fetchSearchResults(String query, Location userLocation,
            Response.Listener<SearchResponse> listener, Response.ErrorListener errorListener) {
        Logger.i("fetchSearchResults, query = '%s', user location ='%s'", query,
                    userLocation.getLatitude() + "," + userLocation.getLongitude());

        String requestURL =
                SearchQueryBuilderFactory.createDefaultSearchQueryBuilderWithoutCenter()
                        .setKey(mNavKitWorkerRequester.getPairApiKey())
                        .setQuery(query)
                        .setCenter(new NKWLatLong(userLocation.getLatitude(), userLocation.getLongitude()))
                        .setLimit(MAX_SEARCH_RESULTS)
                        .setTypeAhead(TYPE_AHEAD)
                        .setLanguage(mResultsLanguage)
                        .build();

        return mNavKitWorkerRequester.createAndAddRequest(requestURL,
                                                          SearchResponse.AllSearchResponse.class,
                                                          listener,
                                                          errorListener);
    }

    /**
     * Locale.toString() uses underscores, so "en_GB" becomes "en-GB" and "es_419" becomes
     * "es-419", both in the set. "zh_CN_#Hans" becomes "zh-CN-#Hans", which misses the set and
     * gets the fallback.
     */
    public static String getResultsLanguage(Context context) {
        String language = Locale.getDefault().toString().replace('_', '-');
        // This is a substring test, so "ar_EG" and "ar_SA" both reduce to "ar".
        if (language.contains(ARABIC_LANGUAGE)) {
            language = ARABIC_LANGUAGE;
        }

        // An empty string, as the root locale gives, goes straight to the fallback resource.
        if (TextUtils.isEmpty(language)) {
            return context.getString(R.string.tt_mobile_nkw_language);
        }

        if (NKW_SUPPORTED_LANGUAGES.contains(language)) {
            return language;
        } else {
            return context.getString(R.string.tt_mobile_nkw_language);
        }
    }

}
