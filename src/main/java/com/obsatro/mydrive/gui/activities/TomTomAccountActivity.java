/*
 * Account screen that shows the account name and a logout button and hands every decision to a
 * presenter built in onCreate from the injected caches, analytics manager and PndController. The
 * presenter answers through the ViewActions methods here, such as goBack, showLoading, showMap and
 * finishApplication. Back presses and the resume, pause and destroy callbacks are forwarded to the
 * presenter, so it must exist before any of them run.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.cache.categories.CategoryCache;
import com.obsatro.mydrive.cache.roadtrips.RoadTripCache;
import com.obsatro.mydrive.cache.routes.RouteCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;
import com.obsatro.mydrive.gui.presenters.TomTomAccountContract;
import com.obsatro.mydrive.gui.presenters.TomTomAccountPresenter;
import com.obsatro.pnd.PndController;

import dagger.android.support.DaggerAppCompatActivity;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.inject.Inject;

@ParametersAreNonnullByDefault
public class TomTomAccountActivity extends DaggerAppCompatActivity implements TomTomAccountContract.ViewActions {

    @Inject
    AnalyticsManager analyticsManager;

    @Inject
    PndController pndController;

    @Inject
    CategoryCache categoryCache;

    @Inject
    RouteCache routeCache;

    @Inject
    RoadTripCache roadTripCache;

    private TextView mUserAccount;
    private TomTomAccountContract.UserActions mUserActions;
    /**
     * Shared click handler. onCreate attaches it only to the logout button, so the back-icon case
     * runs only if other code registers it.
     */
    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btn_logout:
                    mUserActions.onLogoutPressed();
                    Logger.d("calling ActionBarController.requestAuthentication()");
                    break;
                case R.id.iv_actionbar_back_icon:
                    mUserActions.onBackPressed();
                    break;
                default:
                    Logger.d("Unknown view clicked " + v);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // super.onCreate of DaggerAppCompatActivity performs injection, so the injected fields are
        // set before the presenter is built below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tomtom_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Either view may be missing from the layout; each is wired only when it is found.
        if (toolbar != null) {
            ToolbarActivityKt.initializeToolbar(this, toolbar, v -> onBackPressed());
        }

        mUserAccount = findViewById(R.id.tv_user_account);

        final Button logoutButton = findViewById(R.id.btn_logout);
        if (logoutButton != null) {
            logoutButton.setOnClickListener(mOnClick);
        }

        mUserActions = new TomTomAccountPresenter(getApplicationContext(), this, categoryCache, routeCache, roadTripCache, analyticsManager, pndController);
    }

    @Override
    public void onBackPressed() {
        // Back presses go through the presenter rather than straight to the system; the presenter
        // returns control through goBack.
        mUserActions.onBackPressed();
    }

    @Override
    public void goBack() {
        // Calls the superclass directly, because this class's onBackPressed would hand control
        // back to the presenter and loop.
        super.onBackPressed();
        Animations.previousScreenAnimation(this);

    }

    @Override
    public void finishApplication() {
        // Finishes this activity and those below it in the task that share its affinity.
        finishAffinity();
    }

    @Override
    public void showLoading() {
        // Replaces the whole layout, so the account name view and the logout button are no longer
        // shown afterwards.
        setContentView(R.layout.spinner);
    }

    @Override
    public void showMap() {
        final Intent intent = new Intent(this, MainActivity.class);
        // Starts the map screen without the system transition, finishes this screen, then applies
        // the custom forward animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void displayUserAccount(final String accountName) {
        if (mUserAccount != null) {
            mUserAccount.setText(accountName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserActions.onResume();
    }

    @Override
    protected void onPause() {
        mUserActions.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mUserActions.onDestroy(isChangingConfigurations());
        super.onDestroy();
    }

}
