/*
 * Error variant of the shared alert dialog: it always shows a title, and it falls back to a
 * generic error message when created without arguments.
 */
package com.obsatro.mydrive.commons.components;

import android.os.Bundle;

import com.obsatro.mydrive.commons.R;

public class ErrorDialogFragment extends TTDialogFragment {
    @Override
    protected int getDefaultMessageResId() {
        return R.string.tt_mobile_error0;
    }

    @Override
    protected int getTitleResId() {
        return R.string.tt_mobile_error_title;
    }

    @Override
    protected boolean isTitleProvided() {
        return true;
    }

    /**
     * Stores the message id under the key the base dialog reads in onCreateDialog, which overrides
     * the default message.
     */
    public static ErrorDialogFragment newInstance(int messageResId) {
        final ErrorDialogFragment errorDialogFragment = newInstance();
        final Bundle args = new Bundle();
        args.putInt(MESSAGE_ID_KEY, messageResId);
        errorDialogFragment.setArguments(args);
        return errorDialogFragment;
    }

    public static ErrorDialogFragment newInstance() {
        return new ErrorDialogFragment();
    }

}
