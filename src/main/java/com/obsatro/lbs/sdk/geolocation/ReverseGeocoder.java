/*
 * Runs every reverse geocoding request on one shared background thread, so requests are handled
 * one at a time in the order they were made. The worker builds the request URL, reads the whole
 * response body and parses it into ReverseGeocodeData entries. It then posts the listener call to
 * the main thread through a Handler bound to the main looper.
 */
package com.obsatro.lbs.sdk.geolocation;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obsatro.lbs.sdk.parser.ReverseGeocodeParser;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.lbs.sdk.util.SDKContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Looks up the addresses at a position on the search server (SDKContext's static base URL, search
 * key from SDKContext.getL2Key) and hands them to the listener on the main thread. A failed lookup
 * gives an empty Vector.
 */
public final class ReverseGeocoder {

    private static final String TAG = "ReverseGeocoder";
    /**
     * A single thread shared by all calls; nothing in this class shuts it down.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ReverseGeocoder() {
    }

    /**
     * @param parameters extra query parameters ("&name=value..."), or null
     */
    public static void reverseGeocode(final Coordinates position, final String parameters,
                                      final ReverseGeocodeListener listener, final Object userData) {
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Vector<ReverseGeocodeData> results = new Vector<>();
            // Locale.US keeps a dot as the decimal separator, and %f prints six decimals; for
            // example, 52.5 and 13.4 give 52.500000,13.400000.
            String url = SDKContext.getStaticBaseURL() + "/search/2/reverseGeocode/"
                    + String.format(Locale.US, "%f,%f", position.latitude, position.longitude)
                    + ".json?key=" + SDKContext.getL2Key() + (parameters == null ? "" : parameters);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                // Any status other than 200 leaves the empty Vector in results and logs nothing.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        // The body is decoded as UTF-8 only after it has been read in full.
                        results = ReverseGeocodeParser.parseReverseGeocode(out.toString("UTF-8"));
                    }
                }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Network and parse errors are only logged at debug level; the listener still
                // receives the empty Vector.
                Log.d(TAG, "reverse geocoding failed: " + e);
            }
            final Vector<ReverseGeocodeData> found = results;
            // With a null listener the result is discarded.
            if (listener != null) {
                handler.post(() -> listener.handleReverseGeocode(found, userData));
            }
        });
    }
}
