/*
 * Fetches traffic incidents for a map bounding box and zoom level and delivers them through an
 * RxJava Observable. getTraffic builds a request path from the box corners, the zoom and the map
 * view's current TMI value. It then adds language and map-system parameters and the incident key
 * through getTemplateUrl, downloads the body with readURL, and parses it into TrafficData with
 * processEntity. The helpers are stateless static methods, and the Observable emits at most one
 * TrafficData.
 */
package com.obsatro.mydrive.trafficviewer.gui.traffic;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.obsatro.lbs.sdk.TTMapView;
import com.obsatro.lbs.sdk.parser.TrafficParser;
import com.obsatro.lbs.sdk.traffic.TrafficData;
import com.obsatro.lbs.sdk.traffic.TrafficParameters;
import com.obsatro.lbs.sdk.util.CoordinatesBox;
import com.obsatro.lbs.sdk.util.SDKContext;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Operation taking care of updating the Traffic via the TomTom server
 */
public class TrafficUpdaterTask {
    private static final String TAG = TrafficUpdaterTask.class.getSimpleName();

    public TrafficUpdaterTask() {
        super();
    }

    public static Observable<TrafficData> getTraffic(final Context context, final CoordinatesBox coordinatesBox, final int zoom) {
        // Nothing runs until subscription. Each subscription makes its own blocking HTTP request
        // on whatever thread or scheduler the subscription runs on.
        return Observable.create(e -> {
            try {
                final long tmi = TTMapView.getCurrentTMI();
                // Corners appear in the order south, west, north, east. For example, 52.0, 4.0,
                // 52.5, 5.0 with zoom 12 and TMI 123 gives
                // ".../s2/52.0,4.0,52.5,5.0/12/123/json?", and the trailing "?" lets query text
                // follow directly.
                final String descriptor = "/traffic/services/4/incidentDetails/s2/" + coordinatesBox.latitudeSouth + ","
                        + coordinatesBox.longitudeWest + "," + coordinatesBox.latitudeNorth + ","
                        + coordinatesBox.longitudeEast + "/" + zoom + "/" + tmi + "/json?";
                Log.d("TrafficOperation", "" + descriptor);

                final String selectedLanguage = determineLanguageCode(context);
                // The same flag that picks one of the two map-system strings here also picks the
                // key format in getTemplateUrl.
                final String mapSystem = SDKContext.SERVER_USE_QUERY_PARAMETERS ? "EPSG4326" : "EPSG7059";
                final String parameters = new TrafficParameters(selectedLanguage, mapSystem, false).toString();
                final String url = getTemplateUrl(descriptor, parameters);

                final byte[] bytes = readURL(url);
                // readURL returns null for a non-200 response or an I/O failure. Turning that null
                // into an IOException sends it to onError through the catch below.
                if (bytes == null) {
                    throw new IOException("Traffic request failed: " + url);
                }
                TrafficData trafficData = processEntity(bytes);
                // A null parse result emits no item, and the stream simply completes.
                if (trafficData != null) {
                    e.onNext(trafficData);
                }

            } catch (Exception ex) {
                Log.e(TAG, "run: ", ex);
                e.onError(ex);
            }
            e.onComplete();
        });
    }

    private static String determineLanguageCode(final Context context) {
        String code = null;
        // Returns null when the context, configuration or locale is missing, or when the language
        // is empty. That null is passed to TrafficParameters unchanged.
        if (context != null) {
            final Configuration configuration = context.getResources().getConfiguration();
            if (configuration != null && configuration.locale != null) {
                code = configuration.locale.getLanguage();
                if (code.isEmpty()) {
                    code = null;
                }
            }
        }
        return code;
    }

    private static TrafficData processEntity(final byte[] bytes) throws IllegalStateException, IOException {
        // The body is decoded as UTF-8 and its lines are joined with no separator, so line breaks
        // are dropped before parsing.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"));
        String jSonString = "";
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                jSonString += line;
            }
        } catch (OutOfMemoryError e) {
            // A partially read body is not parsed; the subscriber gets the error
            throw new IOException("Traffic response too large", e);
        }
        return TrafficParser.parse(jSonString);
    }

    private static String getTemplateUrl(final String templateUrl, final String parameters) {
        final String key = SDKContext.getTrafficIncidentKey();
        if (SDKContext.SERVER_USE_QUERY_PARAMETERS) {
            // With query parameters, the key follows the path's "?" as "key=". Otherwise the key
            // string is appended straight after the path.
            return SDKContext.getStaticBaseURL() + templateUrl + "key=" + key + parameters;
        }

        return SDKContext.getStaticBaseURL() + templateUrl + key + parameters;
    }

    private static byte[] readURL(final String url) {
        byte[] response = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            final URL connectionUrl = new URL(url);
            connection = (HttpURLConnection) connectionUrl.openConnection();

            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            // The body is read only for HTTP 200. Any other code leaves the response null, which
            // getTraffic treats as a failed request. Redirects are followed and caching is off.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();

                final ByteArrayOutputStream result = new ByteArrayOutputStream();

                int charPos;
                while ((charPos = in.read()) != -1) {
                    result.write(charPos);
                }

                response = result.toByteArray();

                result.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream and connection are released in finally on every path, and errors from
            // closing are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

}
