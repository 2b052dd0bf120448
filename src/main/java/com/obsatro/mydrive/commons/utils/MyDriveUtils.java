/*
 * Static wrappers for runtime permission checks and an API-level test. The checks return true only
 * when the platform reports PERMISSION_GRANTED, and the API test only when the running SDK is
 * Android O (API 26) or later.
 */
package com.obsatro.mydrive.commons.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class MyDriveUtils {

    public static boolean checkCompatPermission(AppCompatActivity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAndroidOAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
