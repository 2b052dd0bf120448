/*
 * Base alert dialog for success and error messages. The factory picks the subclass by message type
 * and stores a message id in the arguments. onCreateDialog then builds an AlertDialog from that
 * id, the subclass's title rules and a single OK button that calls the optional callback with the
 * hosting activity.
 */
package com.obsatro.mydrive.commons.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Optional;
import com.obsatro.mydrive.commons.logging.Log;

@Log(tag = "DialogFragment")
public abstract class TTDialogFragment extends DialogFragment {

    protected static final String MESSAGE_ID_KEY = "MessageIdKey";

    /**
     * Absent until setCallback receives a non-null listener; passing null clears it back to
     * absent.
     */
    private Optional<OnOkClick> mCallback = Optional.absent();

    /**
     * Any type other than SUCCESS, including null, yields an ErrorDialogFragment.
     */
    public static TTDialogFragment newInstance(TTFragment.MessageType type, int messageResId) {
        final TTDialogFragment ttDialogFragment;
        if (TTFragment.MessageType.SUCCESS == type) {
            ttDialogFragment = new SuccessDialogFragment();
        } else {
            ttDialogFragment = new ErrorDialogFragment();
        }
        final Bundle args = new Bundle();
        args.putInt(MESSAGE_ID_KEY, messageResId);
        ttDialogFragment.setArguments(args);
        return ttDialogFragment;
    }

    protected abstract int getTitleResId();

    protected abstract int getDefaultMessageResId();

    protected abstract boolean isTitleProvided();

    public interface OnOkClick {
        void onOkClick(final FragmentActivity activity);
    }

    public void setCallback(OnOkClick callback) {
        mCallback = Optional.fromNullable(callback);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int messageResId = getDefaultMessageResId();

        // When arguments exist, their id wins, and getInt returns 0 if the key is missing, so the
        // default message is used only when there are no arguments.
        if (getArguments() != null) {
            messageResId = getArguments().getInt(MESSAGE_ID_KEY);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (isTitleProvided()) {
            builder.setTitle(getTitleResId());
        }
        builder.setMessage(messageResId)
                .setNeutralButton(android.R.string.ok, (dialog, which) -> {
                    if (mCallback.isPresent()) {
                        mCallback.get().onOkClick(getActivity());
                    }
                });
        return builder.create();
    }
}
