/*
 * Shows the privacy agreement screen and forwards every user action to an AgreementPresenter,
 * which drives the screen back through the ViewActions methods. onCreate inflates the layout,
 * attaches one shared click listener to the "more information" text and the OK button, and caches
 * the views that the presenter later hides or shows. Only after that does it create the presenter
 * with the injected StartFlowController. Resume, pause, destroy and the back key are all passed on
 * to the presenter, so the presenter decides when the screen closes.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.StartFlowController;
import com.obsatro.mydrive.gui.presenters.AgreementContract;
import com.obsatro.mydrive.gui.presenters.AgreementPresenter;

import dagger.android.support.DaggerAppCompatActivity;

import javax.inject.Inject;

public class PrivacyAgreementActivity extends DaggerAppCompatActivity
        implements AgreementContract.ViewActions {

    private static final String TAG = PrivacyAgreementActivity.class.getSimpleName();

    @Inject
    StartFlowController startFlowController;

    private AgreementContract.UserActions mUserActions;
    private View mAgreementViewUpperGroup;
    private View mAgreementViewLowerGroup;
    private View mAuthenticationProgressSpinner;

    /**
     * Dispatches by view id. mUserActions is assigned at the end of onCreate, and clicks are only
     * delivered after onCreate returns, so it is set by the time this runs.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_privacy_more_information:
                    mUserActions.clickMoreInformation();
                    break;
                case R.id.btn_ok:
                    mUserActions.clickOK();
                    break;
                default:
                    Logger.d("Received click event from unknown view -> ignoring");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy_agreement);

        TextView title = findViewById(R.id.tv_title);
        // Each lookup is null-checked, so a layout without that view is skipped instead of
        // crashing.
        if (title != null) {
            title.setText(R.string.tt_mobile_title_privacy_agreement);
        }

        TextView moreInformation = findViewById(R.id.tv_privacy_more_information);
        if (moreInformation != null) {
            moreInformation.setOnClickListener(mClickListener);
        }
        Button ok = findViewById(R.id.btn_ok);
        if (ok != null) {
            ok.setOnClickListener(mClickListener);
        }
        mAgreementViewUpperGroup = findViewById(R.id.inc_top);
        mAgreementViewLowerGroup = findViewById(R.id.rl_agreement_group);
        mAuthenticationProgressSpinner = findViewById(R.id.pb_login_in_progress);

        mUserActions = new AgreementPresenter(this, this, startFlowController);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserActions.resume();
    }

    @Override
    protected void onPause() {
        // The presenter is paused before the superclass call, which mirrors onResume, where it
        // resumes after the superclass call.
        mUserActions.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // isChangingConfigurations lets the presenter tell a rotation or other configuration
        // change apart from the activity really going away.
        mUserActions.onDestroy(isChangingConfigurations());
        super.onDestroy();
    }

    @Override
    public void showAuthenticationInProgress() {
        // Uses the three views cached in onCreate, so it must not be called before onCreate has
        // run.
        mAgreementViewUpperGroup.setVisibility(View.GONE);
        mAgreementViewLowerGroup.setVisibility(View.GONE);

        mAuthenticationProgressSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back is not handled here. The presenter decides, and it closes the screen through
        // finishScreen.
        mUserActions.backPressed();
    }

    @Override
    public void finishScreen() {
        // Calls the superclass back handling directly, because this class's onBackPressed asks the
        // presenter and would loop back into it.
        super.onBackPressed();
    }

    @Override
    public void goToLegalInformationDetails() {
        Intent intent = new Intent(PrivacyAgreementActivity.this,
                LegalInformationActivity.class);
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the system transition, so the only animation is
        // the one from Animations.nextScreenAnimation after startActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        Animations.nextScreenAnimation(this);
    }
}
