/*
 * Lists the legal documents and a help-improve toggle, split into view and presenter. Every click
 * is forwarded to the LegalInformationPresenter, which calls back into the goTo methods and
 * setHelpImproveToggle declared by LegalInformationContract.ViewActions. Each goTo method opens
 * HTMLViewerActivity with a title string and a raw HTML resource. The presenter is built in
 * onCreate with the injected analytics manager and receives resume, pause and destroy in step with
 * the activity.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;
import com.obsatro.mydrive.gui.presenters.LegalInformationContract;
import com.obsatro.mydrive.gui.presenters.LegalInformationPresenter;

import dagger.android.support.DaggerAppCompatActivity;

import javax.inject.Inject;

public class LegalInformationActivity extends DaggerAppCompatActivity implements LegalInformationContract.ViewActions {
    private static final String TAG = "LegalInformationActivity";
    @Inject
    AnalyticsManager analyticsManager;
    /**
     * This is assigned at the end of onCreate, so the lifecycle callbacks below rely on onCreate
     * having run first.
     */
    private LegalInformationContract.UserActions mUserActions;
    private CheckedTextView mHelpImprove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.legal_information);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            ToolbarActivityKt.initializeToolbar(this, toolbar, (view) -> onBackPressed(), R.string.tt_mobile_title_privacy_agreement);
        }

        // Each row layout holds a tv_item label. The click listener is set on the row itself, so
        // the row's id is what the listener's switch receives.
        setLink(R.id.legal_general, R.string.legal_general);
        setLink(R.id.legal_tomtom_account, R.string.legal_tomtom_account);
        setLink(R.id.legal_mydrive, R.string.legal_mydrive);
        setLink(R.id.legal_connecting_pnd, R.string.legal_connecting_pnd);
        setLink(R.id.legal_other_use, R.string.legal_other_uses);

        // help improve mydrive
        final TextView tv = findViewById(R.id.legal_improve_read_more);
        if (tv != null) {
            tv.setText(R.string.legal_improve_read_more);
            tv.setOnClickListener(mClickListener);
        }

        mHelpImprove = findViewById(R.id.legal_help_improve);
        if (mHelpImprove != null) {
            mHelpImprove.setOnClickListener(mClickListener);
        }

        // The presenter is built after the views are wired; analyticsManager has already been
        // injected by the base onCreate.
        mUserActions = new LegalInformationPresenter(this, analyticsManager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animations.previousScreenAnimation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserActions.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUserActions.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserActions.destroy();
    }

    @Override
    public void goToLegalGeneral() {
        startHTMLViewer(R.string.legal_general, R.raw.legal_general);
    }

    @Override
    public void goToLegalTomTomAccount() {
        startHTMLViewer(R.string.legal_tomtom_account, R.raw.legal_tomtom_account);
    }

    @Override
    public void goToLegalMyDrive() {
        startHTMLViewer(R.string.legal_mydrive, R.raw.legal_mydrive);
    }

    @Override
    public void goToLegalConnectingPND() {
        startHTMLViewer(R.string.legal_connecting_pnd, R.raw.legal_connecting_pnd);
    }

    @Override
    public void goToLegalOtherUse() {
        startHTMLViewer(R.string.legal_other_uses, R.raw.legal_other_uses);
    }

    @Override
    public void goToHelpImproveMoreInfo() {
        // The read-more page reuses its link text as the viewer title.
        startHTMLViewer(R.string.legal_improve_read_more, R.raw.legal_help_improve);
    }

    @Override
    public void setHelpImproveToggle(boolean toggleValue) {
        // This is the only place in the class that sets the toggle's checked state; a click by
        // itself only reports the wanted value to the presenter.
        mHelpImprove.setChecked(toggleValue);
    }

    private void setLink(int layoutId, int stringId) {
        final View v = findViewById(layoutId);
        if (v != null) {
            final TextView tv = v.findViewById(R.id.tv_item);
            tv.setText(stringId);
            v.setOnClickListener(mClickListener);
        }
    }

    private void startHTMLViewer(int title, int content) {
        Intent intent = new Intent(this, HTMLViewerActivity.class);
        // No URL extra is set, so the viewer treats the content id as a raw HTML resource.
        intent.putExtra(HTMLViewerActivity.TITLE, title);
        intent.putExtra(HTMLViewerActivity.CONTENT, content);
        startActivity(intent);
        // The transition is played right after startActivity so that it applies to this screen
        // change.
        Animations.nextScreenAnimation(this);
    }

    /**
     * This field is initialised when the instance is constructed, before onCreate runs, so it is
     * already set when onCreate attaches it to views, even though it is declared last.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.legal_general:
                    mUserActions.clickLegalGeneral();
                    break;
                case R.id.legal_tomtom_account:
                    mUserActions.clickLegalTomTomAccount();
                    break;
                case R.id.legal_mydrive:
                    mUserActions.clickLegalMyDrive();
                    break;
                case R.id.legal_connecting_pnd:
                    mUserActions.clickLegalConnectingPND();
                    break;
                case R.id.legal_other_use:
                    mUserActions.clickLegalOtherUse();
                    break;
                case R.id.legal_improve_read_more:
                    mUserActions.clickHelpImproveMoreInfo();
                    break;
                case R.id.legal_help_improve:
                    CheckedTextView tv = (CheckedTextView) v;
                    // Passes the opposite of the current state; for example, a checked box sends
                    // false. The view changes only when the presenter calls setHelpImproveToggle.
                    mUserActions.clickHelpImprove(!tv.isChecked());
                    break;
                default:
                    Logger.d("Received click event from unknown view -> ignoring");
            }
        }
    };
}
