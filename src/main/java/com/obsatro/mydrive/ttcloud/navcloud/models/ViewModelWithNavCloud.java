/*
 * Base view model that keeps the context it was built with and the NavCloudHelper singleton. It
 * also reads and writes the boolean preference that decides whether the NavCloud reminder is
 * shown.
 */
package com.obsatro.mydrive.ttcloud.navcloud.models;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.commons.models.ViewModel;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;

/**
 * This class provides a ViewModel with access to a context and to the NavCloud helper.
 *
 * @see com.obsatro.mydrive.commons.models.ViewModel.Callback
 */
public abstract class ViewModelWithNavCloud<T extends ViewModel.Callback> extends ViewModel<T> {

    private static final String TAG = ViewModelWithNavCloud.class.getSimpleName();

    protected final NavCloudHelper pNavCloudHelper;
    private final Context context;

    public ViewModelWithNavCloud(Context context) {
        // Throws NullPointerException for a null context before any field is assigned.
        Preconditions.checkNotNull(context);

        this.context = context;
        // The helper is looked up through the application context, while getContext returns the
        // context exactly as passed in.
        this.pNavCloudHelper = NavCloudHelper.getInstance(context.getApplicationContext());
    }

    public Context getContext() {
        return context;
    }

    public void setShowNavCloudReminder(boolean show) {
        Preferences.storeBooleanPreference(context, "preference_show_navcloud_reminder", show);
    }

    public boolean shouldShowNavCloudReminder() {
        // An unset preference reads as true, so the reminder shows until false has been stored.
        return Preferences.getBooleanPreference(context, "preference_show_navcloud_reminder", true);
    }

    @Override
    protected void onBind(T callback) {
        Log.d(TAG, "onBind()");
    }

    @Override
    protected void onUnbind() {
        Log.d(TAG, "onUnbind()");
    }
}
