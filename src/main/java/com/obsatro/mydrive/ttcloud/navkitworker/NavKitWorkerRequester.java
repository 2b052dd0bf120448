/*
 * Base helper for NavKitWorker REST calls. It keeps the application context, which must implement
 * VolleyCommunication because every queue access casts it, and stores the API key as a ready query
 * pair. Requests are either built as Gson requests or added as given, and clearRequest cancels
 * queued requests by tag.
 */
package com.obsatro.mydrive.ttcloud.navkitworker;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obsatro.mydrive.commons.communication.VolleyCommunication;
import com.obsatro.mydrive.commons.requests.GsonRequest;

class NavKitWorkerRequester {
    private static final String PARAM_KEY_API_KEY = "key";
    static final String ROOT_URL = "https://api.obsatro.com/";
    /**
     * Written only by the cancel filter in clearRequest, so its value means something only as that
     * call's result.
     */
    boolean mRequestCancelled;
    private final Context mApplicationContext;
    private final String mApiKey;
    private final String mPairApiKey;

    NavKitWorkerRequester(Context context) {
        this(context, NavKitWorkerApiKeyHolder.getInstance(context).getApiKey());
    }

    NavKitWorkerRequester(Context context, String apiKey) {
        mApplicationContext = context.getApplicationContext();
        mApiKey = apiKey;
        // For example, an API key of abc gives "key=abc", ready to append to a query string.
        mPairApiKey = PARAM_KEY_API_KEY + "=" + mApiKey;
    }

    @SuppressWarnings("unchecked")
    final <T> Request<T> createAndAddRequest(String url, Class<? extends T> objClass, Response.Listener<T> listener,
                                             Response.ErrorListener errorListener) {
        GsonRequest<T> request = new GsonRequest<>(url, (Class<T>) objClass, null, listener, errorListener);
        return ((VolleyCommunication) mApplicationContext).getRequestQueue().add(request);
    }

    final <T> Request<T> addRequest(Request<T> request) {
        return ((VolleyCommunication) mApplicationContext).getRequestQueue().add(request);
    }

    final boolean clearRequest(Object tag) {
        mRequestCancelled = false;

        if (tag != null) {
            ((VolleyCommunication) mApplicationContext).getRequestQueue().cancelAll(request -> {
                // Tags match by identity rather than equals, so a caller must pass the very object
                // it set as the request's tag.
                boolean shouldCancel = request.getTag() == tag;

                if (shouldCancel) {
                    mRequestCancelled = true;
                }

                return shouldCancel;
            });
        }

        // True only if at least one queued request matched. A null tag cancels nothing and returns
        // false.
        return mRequestCancelled;
    }

    final String getPairApiKey() {
        return mPairApiKey;
    }
}
