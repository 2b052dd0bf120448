/*
 * Base fragment that shows success and error dialogs, either at once or deferred.
 * addPendingMessage records one message in static fields shared by all instances. A later
 * showPendingMessage call on any instance shows that message once and clears the flag. Only the
 * latest pending message is kept.
 */
package com.obsatro.mydrive.commons.components;

import android.util.Log;
import android.view.View;

import com.obsatro.mydrive.commons.utils.UIUtils;

import dagger.android.support.DaggerFragment;

public class TTFragment extends DaggerFragment implements UpdateUIListener {
    private static final String TAG = "TTFragment";

    private static MessageType sMessageType;
    private static int sMessage;
    private static boolean sPendingDialog;

    public void actionBarButtonPressed() {
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void notifyDataSetChange() {
        Log.d(TAG, "Data Changed");
    }

    public enum MessageType {
        SUCCESS, ERROR
    }

    protected void showErrorDialog(int messageResourceId) {
        showErrorDialog(messageResourceId, null);
    }

    protected void showErrorDialog(int messageResourceId, final TTDialogFragment.OnOkClick callback) {
        showDialog(MessageType.ERROR, messageResourceId, callback);
    }

    protected void showPendingMessage() {
        if (sPendingDialog) {
            showDialog(sMessageType, sMessage, null);
            sPendingDialog = false;

        }
    }

    protected void addPendingMessage(MessageType messageType, int message) {
        sMessageType = messageType;
        sMessage = message;
        sPendingDialog = true;

    }

    private void showDialog(MessageType type, int messageResourceId,
                            TTDialogFragment.OnOkClick callback) {
        final TTDialogFragment ttDialogFragment =
                TTDialogFragment.newInstance(type, messageResourceId);
        ttDialogFragment.setCancelable(true);
        ttDialogFragment.setCallback(callback);
        // commitAllowingStateLoss lets the dialog be added even after the host's state has been
        // saved, at the cost of possibly losing it on restore.
        getFragmentManager().beginTransaction().add(ttDialogFragment, null).commitAllowingStateLoss();
    }

    /**
     * Clears any click listener and hides the soft keyboard whenever the view gains focus.
     */
    protected void enableFocusForView(final View v) {
        v.setOnClickListener(null);
        v.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                UIUtils.hideKeyboard(getActivity(), view);
            }
        });
    }
}
