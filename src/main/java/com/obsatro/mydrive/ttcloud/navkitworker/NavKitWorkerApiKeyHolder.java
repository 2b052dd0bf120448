package com.obsatro.mydrive.ttcloud.navkitworker;

import android.content.Context;

import com.obsatro.mydrive.ttcloud.R;

/**
 * This class provides a way to obtain an api key to be used in NavKitWorker Rest calls.
 *
 * It makes a singleton to ensure that the api key is only read once from the string resource file.
 */
class NavKitWorkerApiKeyHolder {
    /**
     * Read once in the constructor and never refreshed.
     */
    private final String mApiKey;
    private final Context mApplicationContext;
    private static NavKitWorkerApiKeyHolder sInstance;
    private static final String XML_API_KEY_TAG = "api-key";

    private NavKitWorkerApiKeyHolder(Context context) {
        // Holds only the application context, so the singleton does not keep the caller's context
        // alive.
        mApplicationContext = context.getApplicationContext();
        mApiKey = readApiKey();
    }

    public static NavKitWorkerApiKeyHolder getInstance(Context context) {
        // Only the first caller's context is used. Later calls return the existing instance and
        // ignore their argument.
        if (sInstance == null) {
            sInstance = new NavKitWorkerApiKeyHolder(context);
        }
        return sInstance;
    }

    public String getApiKey() {
        return mApiKey;
    }

    private String readApiKey() {
        return mApplicationContext.getResources().getString(R.string.tt_online_search_key);
    }
}
