/*
 * Shows the list of applications whose notifications can be configured, with a loading spinner
 * until the presenter supplies the list. onCreate builds the toolbar, starts the spinner, marks
 * loading as busy and then creates the presenter. onResume asks the presenter to resume, and the
 * presenter calls back through the view actions. displayApplicationsList and stopLoadingAnimation
 * then swap the spinner for the list. A static listener, if one is registered, is counted up while
 * loading and counted down once the first adapter is set.
 */
package com.obsatro.mydrive.gui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.activities.recyclerview.DisplayableListItem;
import com.obsatro.mydrive.gui.presenters.NotificationsSettingsContract;
import com.obsatro.mydrive.gui.presenters.NotificationsSettingsPresenter;
import com.obsatro.mydrive.trafficviewer.IdlingResourceListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NotificationsSettingsActivity extends AppCompatActivity implements NotificationsSettingsContract.ViewActions {

    /**
     * Presenter that receives user actions; it is assigned at the end of onCreate and is used from
     * then on.
     */
    private NotificationsSettingsContract.UserActions mUserActions;
    private RecyclerView mAppsListView;
    private View mLoadingInProgressSpinner;
    /**
     * Fade length in milliseconds, read from resources, shared by the spinner fade-out and the
     * list fade-in.
     */
    private int mLoadingAnimationDuration;

    /**
     * Static so a listener can be registered before any instance exists; null means busy-state
     * changes are ignored.
     */
    @Nullable
    private static IdlingResourceListener sLoadingIdlingResourceListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            View customView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout, toolbar, false);
            final ImageView backIcon = (ImageView) customView.findViewById(R.id.iv_actionbar_icon);
            // mUserActions is read when the icon is clicked, not here, so it is set by then even
            // though the presenter is created later in onCreate.
            backIcon.setOnClickListener((view) -> mUserActions.backPressed());
            backIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_left));
            ((TextView) customView.findViewById(R.id.tv_actionbar_title)).setText(getResources().getText(R.string.tt_notifications_settings_title));
            toolbar.addView(customView);
        }

        mLoadingAnimationDuration = getResources().getInteger(R.integer.tt_quick_animation_duration_in_ms);
        mLoadingInProgressSpinner = findViewById(R.id.pb_loading_apps_in_progress);
        startSpinnerAnimation();
        // Marks loading as busy; the matching decrement happens only when the first adapter is
        // attached in displayApplicationsList.
        loadingAppsListBusy(true);
        mAppsListView = (RecyclerView) findViewById(R.id.rv_applications);
        mAppsListView.setLayoutManager(new LinearLayoutManager(this));

        mUserActions = new NotificationsSettingsPresenter(this, getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserActions.resume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animations.previousScreenAnimation(this);
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void stopLoadingAnimation() {
        // Alpha is reset to 1 first so the fade always starts from fully visible, even if the
        // 2-second fade-in has not finished.
        mLoadingInProgressSpinner.setAlpha(1f);
        mLoadingInProgressSpinner.animate().alpha(0f).setDuration(mLoadingAnimationDuration)
                .withEndAction(() -> mLoadingInProgressSpinner.setVisibility(View.GONE));

        // The list starts transparent and fades in over the same duration as the spinner fades
        // out, so the two swap.
        mAppsListView.setAlpha(0f);
        mAppsListView.animate().alpha(1f).setDuration(mLoadingAnimationDuration);
    }

    @Override
    public void displayApplicationsList(List<DisplayableListItem> listItems,
                                        NotificationsSettingsContract.UserActions userActions) {
        // Only the first call marks loading done and hands listItems and userActions to a new
        // adapter. Later calls only tell the existing adapter that its data changed, so it redraws
        // from the data it already holds.
        if (mAppsListView.getAdapter() == null) {
            loadingAppsListBusy(false);
            mAppsListView.setAdapter(new ApplicationsListAdapter(listItems, userActions));
        } else {
            final RecyclerView.Adapter adapter = mAppsListView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static because it only touches the static listener; busy increments it and not-busy
     * decrements it.
     */
    private static void loadingAppsListBusy(boolean busy) {
        if (sLoadingIdlingResourceListener != null) {
            if (busy) {
                sLoadingIdlingResourceListener.increment();
            } else {
                sLoadingIdlingResourceListener.decrement();
            }
        }
    }

    /**
     * Passing null unregisters the listener.
     */
    public static void registerLoadingIdlingResourceListener(@Nullable IdlingResourceListener listener) {
        sLoadingIdlingResourceListener = listener;
    }

    /**
     * Makes the spinner visible at alpha 0 and fades it in over 2 seconds (2000 ms).
     */
    private void startSpinnerAnimation() {
        mLoadingInProgressSpinner.setVisibility(View.VISIBLE);
        mLoadingInProgressSpinner.setAlpha(0f);
        mLoadingInProgressSpinner.animate().alpha(1f).setDuration(TimeUnit.SECONDS.toMillis(2));
    }
}
