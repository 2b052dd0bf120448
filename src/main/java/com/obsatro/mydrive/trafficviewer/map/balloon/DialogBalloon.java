/*
 * Shows an AlertDialog whose content is driven by a presenter implementing
 * DialogBalloonContract.UserActions. The constructor inflates the content and wires link and
 * checkbox clicks to the presenter. It then calls onBind, so the presenter can fill the texts
 * through the ViewActions setters before the dialog is created. setLink and setCheckBox make the
 * link and checkbox visible. show and dismiss control the dialog, and onDestroy tells the
 * presenter to pause.
 */
package com.obsatro.mydrive.trafficviewer.map.balloon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obsatro.mydrive.R;

/**
 * Dialog with a main text, a bold subtext, an optional link and an optional checkbox.
 */
public class DialogBalloon implements DialogBalloonContract.ViewActions {

    private final TextView mMainTextView, mBoldTextView, mLinkView;
    private final CheckBox mCheckBox;

    private final DialogBalloonContract.UserActions mUserActions;

    private final AlertDialog mDialog;

    /**
     * One listener serves both views and dispatches by id. For the checkbox, the state it reads is
     * the state after the click has toggled it.
     */
    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_balloon_link) {
                mUserActions.onLinkClicked();
            } else if (id == R.id.cb_balloon_checkbox) {
                mUserActions.onCheckboxClicked(mCheckBox.isChecked());
            }
        }
    };

    public DialogBalloon(Context context, DialogBalloonContract.UserActions userActions) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        @SuppressLint("InflateParams")
        final View content = LayoutInflater.from(context).inflate(R.layout.sync_to_device_dialog, null);

        dialogBuilder.setView(content);

        mUserActions = userActions;
        mMainTextView = content.findViewById(R.id.tv_balloon_main_text);
        mBoldTextView = content.findViewById(R.id.tv_balloon_bold_subtext);

        mLinkView = content.findViewById(R.id.tv_balloon_link);
        mLinkView.setOnClickListener(mOnClick);

        mCheckBox = content.findViewById(R.id.cb_balloon_checkbox);
        mCheckBox.setOnClickListener(mOnClick);

        // At this point mDialog is still unset. A show or dismiss call from inside onBind
        // therefore does nothing, because of their null checks.
        userActions.onBind(this);

        mDialog = dialogBuilder.create();
    }

    /**
     * Only forwards onPause; the dialog is not dismissed.
     */
    public void onDestroy() {
        mUserActions.onPause();
    }

    @Override
    public void setMainText(int mainTextRes) {
        mMainTextView.setText(mainTextRes);
    }

    @Override
    public void setBoldText(String boldText) {
        mBoldTextView.setText(boldText);
    }

    @Override
    public void setLink(int linkRes) {
        mLinkView.setText(linkRes);
        // setPaintFlags replaces every paint flag of the text with the underline flag alone.
        mLinkView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLinkView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCheckBox(int checkBoxRes, boolean isChecked) {
        mCheckBox.setText(checkBoxRes);
        mCheckBox.setChecked(isChecked);
        mCheckBox.setVisibility(View.VISIBLE);
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

}
