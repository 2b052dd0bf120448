/*
 * Builds an AlertDialog whose title, message and button labels are string resource ids stored in
 * the fragment's arguments, so the dialog can be rebuilt after the fragment is recreated. The
 * shorter newInstance overloads fill in the OK label as the positive button and 0 as the negative
 * id. A nonzero negative id gives two buttons, and the positive one opens the app's store listing.
 * Otherwise the single button only closes the dialog.
 */
package com.obsatro.mydrive.authentication.gui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message dialog built from string resources. With a negative button it is the update dialog:
 * the positive button opens the app's store page.
 */
public class AlertDialogFragment extends DialogFragment {

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";

    public static AlertDialogFragment newInstance(int title, int message) {
        return newInstance(title, message, android.R.string.ok);
    }

    public static AlertDialogFragment newInstance(int title, int message, int positiveButton) {
        return newInstance(title, message, positiveButton, 0);
    }

    public static AlertDialogFragment newInstance(int title, int message, int positiveButton, int negativeButton) {
        final Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putInt(MESSAGE, message);
        args.putInt(POSITIVE, positiveButton);
        // 0 means "no negative button"; onCreateDialog tests for exactly that value.
        args.putInt(NEGATIVE, negativeButton);
        final AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getInt(TITLE))
                .setMessage(args.getInt(MESSAGE));
        final int negative = args.getInt(NEGATIVE);
        // With 0 only the positive button is shown, and it has no listener, so a tap simply
        // dismisses the dialog.
        if (negative == 0) {
            builder.setPositiveButton(args.getInt(POSITIVE), null);
        } else {
            builder.setPositiveButton(args.getInt(POSITIVE), (dialog, which) -> openStorePage());
            // A null listener means the negative button just dismisses.
            builder.setNegativeButton(negative, null);
        }
        return builder.create();
    }

    private void openStorePage() {
        // The package name of the running app selects which store listing is opened.
        final String packageName = requireContext().getPackageName();
        try {
            // Tries the market: scheme first. If no activity handles it, the code falls back to
            // the web page for the same package.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
