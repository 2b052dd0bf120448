/*
 * Supplies the version strings shown on the About screen. The constructor reads the installed
 * package's version name and builds a longer build string once; onBind stores the callback and
 * pushes the short app version and the NavCloud version to it. setFullAppVersion later swaps the
 * full build string in when the user asks for it.
 */
package com.obsatro.mydrive.gui.fragments.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.ViewModel;

public class AboutThisAppViewModel extends ViewModel<AboutThisAppViewModel.Callback> {

    private final String mAppVersion;
    private final String mFullAppVersion;
    private final String mNavCloudVersion;
    private Callback mCallback;

    public AboutThisAppViewModel(Context context) {
        // Kept when the package lookup throws NameNotFoundException, so the screen still has text
        // to show.
        String version = "unknown";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        mAppVersion = version;
        // Built once here, so repeated taps on the version text show the same string without
        // rebuilding it.
        mFullAppVersion = getFullAppVersion(context);
        mNavCloudVersion = "20.3.5.11173";
    }

    /**
     * Does nothing when no callback has been stored yet, because the null check runs inside the
     * posted task.
     */
    public void setFullAppVersion() {
        runOnUiThread(() -> {
            if (mCallback != null) {
                mCallback.setAppVersion(mFullAppVersion);
            }
        });
    }

    private static String getFullAppVersion(Context context) {
        // The capacity of 100 is a starting size only; StringBuilder grows past it if the region
        // text is long.
        final StringBuilder stringBuilder = new StringBuilder(100);
        stringBuilder
                .append("2.16.0")
                .append('-')
                .append("1303b585")
        ;
        // The region resource is appended only when a context is available, so a null context
        // yields the string without its region segment.
        if (context != null) {
            stringBuilder.append('-')
                    .append(context.getResources().getString(R.string.app_region))
            ;
        }
        stringBuilder
                .append("production")
                .append('-')
                .append("NC-Production")
        ;
        return stringBuilder.toString();
    }

    @Override
    protected void onBind(Callback callback) {
        // Stored first so setFullAppVersion can reach the same callback later; onBound runs before
        // the two version setters.
        mCallback = callback;
        runOnUiThread(() -> {
            callback.onBound();
            callback.setAppVersion(mAppVersion);
            callback.setNavCloudVersion(mNavCloudVersion);
        });
    }

    @Override
    protected void onUnbind() {
    }

    public interface Callback extends ViewModel.Callback {
        void setAppVersion(String version);
        void setNavCloudVersion(String version);
    }
}
