/*
 * Builds service base URLs by filling a root, a service path and a version number into a format,
 * then appending the mode's suffix. Subclasses turn route options into a full query through build.
 * With the default version 2, SEARCH yields the root plus "search/2/search/" and GEOCODE yields
 * the root plus "lbs/services/geocode/2/geocode".
 */
package com.obsatro.mydrive.ttcloud.navkitworker;

import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;

import java.net.URL;

public abstract class QueryBuilder {
    private static final int DEFAULT_SERVICE_VERSION_NUMBER = 2;

    /**
     * Static and mutable: setBaseUrl changes it for every builder at once.
     */
    protected static String BASE_URL = NavKitWorkerRequester.ROOT_URL + "%s/%d/";

    protected String getBaseUrl(Mode mode) {
        String serviceUrl = mode.getServiceUrl();
        String baseUrl = String.format(BASE_URL, serviceUrl, DEFAULT_SERVICE_VERSION_NUMBER);

        baseUrl += mode.getUrlSufix();
        return baseUrl;
    }

    public abstract String build(RouteOptionsModel routeOption);

    public enum ContentType {
        XML,
        JSON,
        JSONP;

        @Override
        public String toString() {
            // Lower-cases the constant name, e.g. JSONP becomes "jsonp".
            return super.toString().toLowerCase();
        }
    }

    public static void setBaseUrl(URL baseUrl) {
        Logger.d("setBaseUrl(): setting new BASE_URL for NKW: original value: '"
                + BASE_URL + "', new value: '" + baseUrl + "'");
        // The service path is appended straight after the given URL, so the new root must end with
        // a slash.
        BASE_URL = baseUrl + "%s/%d/";
    }

    public enum Mode {
        SEARCH("search", "search/"),
        GEOCODE("lbs/services/geocode", "geocode");

        private final String urlSufix;
        private final String serviceUrl;

        Mode(String service, String sufix) {
            urlSufix = sufix;
            serviceUrl = service;
        }

        public String getServiceUrl() {
            return serviceUrl;
        }

        public String getUrlSufix() {
            return urlSufix;
        }
    }
}
