/*
 * Holds two user settings, a connectivity flag and privacy agreement text, for the whole process.
 * They live in a private SharedPreferences file and are cached in fields. The singleton loads
 * stored values once when it is created. Setters update a field and call write, which rewrites the
 * file from both fields and then notifies subscribed listeners. Getters return only the cached
 * fields.
 */
package com.obsatro.mydrive.commons.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public final class UserPreferences {

    private static final String CONNECTIVITY_AVAILABLE_KEY = "isConnectivityAvailable";
    private static final String PRIVACY_AGREEMENT_KEY = "privacyAgreement";
    private static final int SHARED_PREFS_MODE = Context.MODE_PRIVATE;
    private static final boolean CONNECTIVITY_AVAILABLE_INITIAL_VALUE = false;
    private static final String PRIVACY_AGREEMENT_INITIAL_VALUE = "";

    public interface DataChangedListener {
        void dataChanged();
    }

    private static UserPreferences mInstance;
    private final SharedPreferences mPrefs;
    private final List<DataChangedListener> mListeners = new ArrayList<DataChangedListener>();
    private boolean mConnectivityServiceAvailable;
    private String mPrivacyAgreementText;

    private UserPreferences(Context context) {
        mPrefs = context.getSharedPreferences("UserPreferences", SHARED_PREFS_MODE);
        // Loading here means the getters return stored values even before any setter runs.
        read();
    }

    /**
     * The context from the first call creates the instance; contexts passed on later calls are
     * ignored.
     */
    public static synchronized UserPreferences getInstance(Context appContext) {
        if (mInstance == null) {
            mInstance = new UserPreferences(appContext);
        }
        return mInstance;
    }

    private void read() {
        mConnectivityServiceAvailable = mPrefs.getBoolean(CONNECTIVITY_AVAILABLE_KEY, CONNECTIVITY_AVAILABLE_INITIAL_VALUE);
        mPrivacyAgreementText = mPrefs.getString(PRIVACY_AGREEMENT_KEY, PRIVACY_AGREEMENT_INITIAL_VALUE);
    }

    private void write() {
        // clear() removes every key in the file, including any other than these two, before both
        // fields are put back. apply() saves asynchronously.
        SharedPreferences.Editor editor = mPrefs.edit().clear();

        editor.putBoolean(CONNECTIVITY_AVAILABLE_KEY, mConnectivityServiceAvailable);
        editor.putString(PRIVACY_AGREEMENT_KEY, mPrivacyAgreementText);

        editor.apply();

        // Listeners are copied under the lock so a callback can subscribe or unsubscribe without
        // disturbing the loop. Callbacks run outside the lock, on the thread that called the
        // setter.
        List<DataChangedListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<DataChangedListener>(mListeners);
        }
        for (DataChangedListener listener : listeners) {
            listener.dataChanged();
        }
    }

    public synchronized void subscribeForChanges(DataChangedListener listener) {
        mListeners.add(listener);
    }

    public synchronized void unsubscribeFromChanges(DataChangedListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Removes the stored key without notifying listeners. After a restart, read() returns the
     * empty default.
     */
    public void clearPrivacyAgreement() {
        mPrivacyAgreementText = null;
        mPrefs.edit().remove(PRIVACY_AGREEMENT_KEY).apply();
    }

    public String getPrivacyAgreementText() {
        return mPrivacyAgreementText;
    }

    /**
     * Null or empty text is cached but neither written nor announced, so the file keeps its
     * previous value until some other write happens.
     */
    public void setPrivacyAgreement(String pPrivacyAgreement) {
        mPrivacyAgreementText = pPrivacyAgreement;
        if (mPrivacyAgreementText != null && !mPrivacyAgreementText.isEmpty()) {
            write();
        }
    }

    public boolean hasPrivacyAgreement() {
        return mPrivacyAgreementText != null && !mPrivacyAgreementText.isEmpty();
    }

    public void setConnectivityServiceAvailable(boolean pConnectivityServiceAvailable) {
        mConnectivityServiceAvailable = pConnectivityServiceAvailable;
        write();
    }

    public boolean isConnectivityServiceAvailable() {
        return mConnectivityServiceAvailable;
    }
}
