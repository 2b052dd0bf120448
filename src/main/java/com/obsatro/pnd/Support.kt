/*
 * Static helpers that check the API level, the telephony feature and runtime permissions, so
 * callers can decide which notification and SMS prompts apply. getNeededPermissionsForRequest uses
 * the telephony check to gate the call-log and SMS entries.
 */
package com.obsatro.pnd

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.obsatro.mydrive.commons.utils.MyDriveUtils

object Support {
    fun androidVersionSupportedForNotifications(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    fun isSmsCapabilityAvailableInSystem(appContext: Context): Boolean {
        return appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    }

    /**
     * True if either RECEIVE_SMS or SEND_SMS is not granted.
     */
    fun areSmsPermissionsMissing(appContext: Context): Boolean {
        return ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(appContext, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Lists only the missing permissions, in a fixed order; an empty list means there is nothing
     * to request. For example, on a telephony device where only contacts is granted, the result is
     * READ_PHONE_STATE, READ_CALL_LOG, RECEIVE_SMS, SEND_SMS.
     */
    fun getNeededPermissionsForRequest(context: Context): ArrayList<String> {
        val permissionArrayList: ArrayList<String> = arrayListOf()
        if (!MyDriveUtils.checkPermission(context, Manifest.permission.READ_CONTACTS)) {
            permissionArrayList.add(Manifest.permission.READ_CONTACTS)
        }
        if (!MyDriveUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            permissionArrayList.add(Manifest.permission.READ_PHONE_STATE)
        }
        // Call-log and SMS permissions are left out on devices without telephony, even when they
        // are not granted.
        if (isSmsCapabilityAvailableInSystem(context) && !MyDriveUtils.checkPermission(context, Manifest.permission.READ_CALL_LOG)) {
            permissionArrayList.add(Manifest.permission.READ_CALL_LOG)
        }
        if (isSmsCapabilityAvailableInSystem(context) && !MyDriveUtils.checkPermission(context, Manifest.permission.RECEIVE_SMS)) {
            permissionArrayList.add(Manifest.permission.RECEIVE_SMS)
        }
        if (isSmsCapabilityAvailableInSystem(context) && !MyDriveUtils.checkPermission(context, Manifest.permission.SEND_SMS)) {
            permissionArrayList.add(Manifest.permission.SEND_SMS)
        }
        return permissionArrayList
    }
}
