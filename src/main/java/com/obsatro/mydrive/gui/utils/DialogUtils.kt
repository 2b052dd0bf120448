/*
 * Holds builders for four AlertDialogs, each built and shown in one chain; @JvmStatic lets Java
 * call them on the class. The two dialogs that offer a choice report the tapped button through a
 * small listener interface. The others only offer an OK that closes the dialog. No dialog
 * reference is returned, so callers cannot dismiss one later.
 */
package com.obsatro.mydrive.gui.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.obsatro.mydrive.R

/**
 * The confirmation and information dialogs of the route preview: publishing explained, deleting a
 * published route, a duplicate route refused, and metadata missing for publishing.
 */
object DialogUtils {

    interface OnDialogClickListener {
        fun onClickPositive()
        fun onClickNegative()
    }

    interface OnEditListener {
        fun onEditClicked()
    }

    @JvmStatic
    fun showPublishMeaningDialog(context: Context?) {
        // A null context returns without showing anything; the other methods take a non-null
        // Context.
        context ?: return
        AlertDialog.Builder(context)
            .setTitle(R.string.tt_mobile_dialog_publish_meaning_title)
            .setMessage(R.string.tt_mobile_dialog_publish_meaning_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    @JvmStatic
    fun showDeletingPublishedRouteDialog(context: Context, listener: OnDialogClickListener) {
        // Cancel also reports through the listener, so the caller hears about both buttons.
        // Dismissing by back or an outside touch calls neither.
        AlertDialog.Builder(context)
            .setTitle(R.string.tt_mobile_dialog_delete_published_title)
            .setMessage(R.string.tt_mobile_dialog_delete_published_message)
            .setPositiveButton(R.string.tt_mobile_dialog_delete) { _, _ -> listener.onClickPositive() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onClickNegative() }
            .show()
    }

    @JvmStatic
    fun showDuplicateItineraryDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle(R.string.tt_mobile_dialog_duplicate_route_title)
            .setMessage(R.string.tt_mobile_dialog_duplicate_route_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    @JvmStatic
    fun showMissedMetadataDialog(context: Context, missing: String, listener: OnEditListener) {
        // The message is the missing-metadata text the caller passes in. Cancel has no listener,
        // so only Edit reaches the caller.
        AlertDialog.Builder(context)
            .setTitle(R.string.tt_mobile_dialog_missing_metadata_title)
            .setMessage(missing)
            .setPositiveButton(R.string.tt_mobile_dialog_edit) { _, _ -> listener.onEditClicked() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
