package com.obsatro.mydrive.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Build {
    /**
     * Method that checks whether the build is a debug build or a release build.
     * @param context Context to use
     * @return          True iff the build is a debug build
     */
    public static boolean isDebugBuild(final Context context) {
        // A null context yields false instead of throwing; only the debuggable flag of the
        // installed app is checked.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
