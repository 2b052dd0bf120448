package com.obsatro.mydrive.gui.activities.recyclerview;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * ListedApplicationItem
 *
 * Data class for managing ViewModel of an Application item.
 */
@ParametersAreNonnullByDefault
public class ListedApplicationItem implements DisplayableListItem {

    private static final String ACTION_SMS_SERVICE_ENABLED = "com.obsatro.mydrive.SMS_SERVICE_ENABLED";

    private final Context mAppContext;
    /**
     * Package ID of the listed application as passed in; this class does not check it for
     * uniqueness.
     */
    private final String mUniqueAppID;
    private final ApplicationInfo mAppInfo;
    private final String mAppName;
    /**
     * The only mutable field; setEnabled changes it after construction, so toggling a listed
     * application changes the item in place.
     */
    private boolean mEnabled;

    /**
     * Constructor
     *
     * @param context   Current application context.
     * @param packageID Package ID of the listed application.
     * @param appName   Display name of the listed application.
     * @param appInfo   Android application info.
     * @param isEnabled True if the application is enabled for supporting the specific action.
     */
    public ListedApplicationItem(final Context context, final String packageID, final String appName,
                                 final ApplicationInfo appInfo, boolean isEnabled) {
        // Holds the application context rather than the given one, so an item kept in a list does
        // not keep an Activity alive.
        mAppContext = context.getApplicationContext();
        mUniqueAppID = packageID;
        mAppInfo = appInfo;
        mAppName = appName;
        mEnabled = isEnabled;
    }

    /**
     * Get the current display name of the application.
     *
     * @return The display name of the application.
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * Returns true if the application is enabled (used for support the specific action).
     *
     * @return True if the application is enabled, otherwise false.
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Change the state if the application should be used for supporting the specific actions.
     *
     * @param enabled True if the listed application should be enabled.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Get the unique ID of the application.
     *
     * @return The unique application ID (e.g. Android application package ID).
     */
    public String getUniqueAppID() {
        return mUniqueAppID;
    }

    /**
     * Get the system information of the application.
     *
     * @return System application information.
     */
    public ApplicationInfo getAppInfo() {
        return mAppInfo;
    }
}
