package com.obsatro.mydrive.authentication.gui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obsatro.mydrive.R;

/**
 * A plain message dialog (title, message, one button that closes it) that survives recreation.
 */
public class AlertDialogFragment extends DialogFragment {

    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "message";
    private static final String BUTTON_KEY = "button";

    public static AlertDialogFragment newInstance(@StringRes final int title, @StringRes final int message) {
        return newInstance(title, message, R.string.tt_mobile_alert_dialog_button_ok);
    }

    public static AlertDialogFragment newInstance(@StringRes final int title, @StringRes final int message,
                                                  @StringRes final int button) {
        final Bundle args = new Bundle();
        args.putInt(TITLE_KEY, title);
        args.putInt(MESSAGE_KEY, message);
        args.putInt(BUTTON_KEY, button);
        final AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getInt(TITLE_KEY))
                .setMessage(args.getInt(MESSAGE_KEY))
                .setPositiveButton(args.getInt(BUTTON_KEY), (dialog, which) -> dismiss())
                .create();
    }
}
