/*
 * Shows a loading spinner, then a list of apps built by NotificationsSettingsPresenter, which is
 * created in onCreate with the injected NotificationStorage. The activity forwards resume, pause
 * and toolbar back taps to the presenter. It draws what the presenter sends back through the
 * ViewActions methods: hiding the spinner, showing or refreshing the list, and going back.
 */
package com.obsatro.mydrive.gui.activities.notifications;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;
import com.obsatro.mydrive.gui.activities.ApplicationsListAdapter;
import com.obsatro.mydrive.gui.activities.recyclerview.DisplayableListItem;
import com.obsatro.mydrive.notifications.persistence.NotificationStorage;

import dagger.android.support.DaggerAppCompatActivity;

import java.util.List;

import javax.inject.Inject;

/**
 * Lists the installed apps, each with a switch for forwarding its notifications to the device.
 */
public class NotificationsSettingsActivity extends DaggerAppCompatActivity
        implements NotificationsSettingsContract.ViewActions {

    /**
     * Set by injection inside super.onCreate, before the presenter below is built with it.
     */
    @Inject
    NotificationStorage notificationStorage;

    private NotificationsSettingsContract.UserActions mUserActions;
    private RecyclerView mAppsListView;
    private View mLoadingInProgressSpinner;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_settings);

        // The navigation click goes to the presenter rather than finishing directly, and the
        // presenter answers through goBack. mUserActions is only assigned further down, which
        // works because the lambda reads it at click time.
        ToolbarActivityKt.initializeToolbar(this, (Toolbar) findViewById(R.id.toolbar),
                v -> mUserActions.backPressed(), R.string.tt_notifications_settings_title);

        mLoadingInProgressSpinner = findViewById(R.id.pb_loading_apps_in_progress);
        mLoadingInProgressSpinner.setVisibility(View.VISIBLE);
        mAppsListView = findViewById(R.id.rv_applications);
        mAppsListView.setLayoutManager(new LinearLayoutManager(this));

        // Built last, after the views exist, with this activity as its view. The first load starts
        // from resume() in onResume.
        mUserActions = new NotificationsSettingsPresenter(this, getApplicationContext(), notificationStorage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserActions.resume();
    }

    @Override
    protected void onPause() {
        // The presenter is paused before super.onPause, so a running load is dropped before the
        // activity leaves the foreground.
        mUserActions.pause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The screen transition is set after super.onBackPressed has started finishing the
        // activity.
        Animations.previousScreenAnimation(this);
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void stopLoadingAnimation() {
        mLoadingInProgressSpinner.setVisibility(View.GONE);
    }

    @Override
    public void displayApplicationsList(final List<DisplayableListItem> listItems,
                                        final NotificationsSettingsContract.UserActions userActions) {
        // the presenter refills the same list, so a known adapter only needs telling
        if (mAppsListView.getAdapter() == null) {
            // The adapter keeps the list and userActions from this first call. Later calls'
            // arguments go unused; only the change notice is sent.
            mAppsListView.setAdapter(new ApplicationsListAdapter(listItems, userActions));
        } else {
            mAppsListView.getAdapter().notifyDataSetChanged();
        }
    }
}
