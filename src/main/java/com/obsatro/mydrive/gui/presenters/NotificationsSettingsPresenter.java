/*
 * Builds the list of installed launchable apps for the notification settings screen and hands it
 * to the view. resume subscribes to a Single that scans packages on the computation scheduler and
 * delivers on the Android main thread, where the shared mAppsList is refilled and shown; pause
 * disposes that subscription so a pending result is dropped. The list is a supported-apps header,
 * an optional SMS entry, apps named in the supported-apps resource array, a second header, then
 * the remaining enabled apps followed by disabled ones. Toggling an item writes its enabled state
 * straight onto that item.
 */
package com.obsatro.mydrive.gui.presenters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.activities.recyclerview.DisplayableListItem;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedApplicationItem;
import com.obsatro.mydrive.gui.activities.recyclerview.SectionTitleItem;
import com.obsatro.mydrive.notifications.SmsNotificationsManager;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NotificationsSettingsPresenter implements NotificationsSettingsContract.UserActions {
    private final NotificationsSettingsContract.ViewActions mViewActions;
    /**
     * Built once from loadAppsListFromSystem; the callable runs again on each subscription, so
     * every resume rescans the installed apps.
     */
    private final Single<List<DisplayableListItem>> mLoadingAppsObservable;
    /**
     * Package-visible and reused across loads: it is cleared and refilled on the main thread, and
     * the same instance is passed to the view each time.
     */
    final List<DisplayableListItem> mAppsList = new ArrayList<>();
    private final Context mAppContext;

    private
    @Nullable
    Disposable mLoadingSubscription;
    /**
     * Package names read from resources once at construction; membership is an exact,
     * case-sensitive string match.
     */
    private final List<String> mFullySupportedApps;

    public NotificationsSettingsPresenter(NotificationsSettingsContract.ViewActions viewActions, Context context) {
        mLoadingAppsObservable = Single.fromCallable(this::loadAppsListFromSystem);
        mViewActions = viewActions;
        mAppContext = context.getApplicationContext();
        mFullySupportedApps = Arrays.asList(mAppContext.getResources().getStringArray(R.array.notification_supported_apps));
    }

    @Override
    public void resume() {
        populateAppsList();
    }

    @Override
    public void pause() {
        // Null until the first resume; disposing stops a pending result from reaching the view.
        if (mLoadingSubscription != null) {
            mLoadingSubscription.dispose();
        }
    }

    @Override
    public void backPressed() {
        mViewActions.goBack();
    }

    @Override
    public void setAppNotificationEnabled(ListedApplicationItem item, boolean isEnabled) {
        item.setEnabled(isEnabled);
    }

    private void populateAppsList() {
        this.mLoadingSubscription = mLoadingAppsObservable
                .subscribeOn(getComputationScheduler())
                .observeOn(getMainAndroidScheduler())
                .subscribe(appsList -> {
                    mAppsList.clear();
                    mAppsList.addAll(appsList);
                    mViewActions.displayApplicationsList(mAppsList, this);
                    mViewActions.stopLoadingAnimation();
                }, throwable ->
                {
                    throw new OnErrorNotImplementedException(NotificationsSettingsPresenter.class.getName(), throwable);
                })
        ;
    }

    /**
     * Protected and marked for testing, so a subclass can substitute another scheduler.
     */
    @VisibleForTesting
    protected Scheduler getComputationScheduler() {
        return Schedulers.computation();
    }

    @VisibleForTesting
    public Scheduler getMainAndroidScheduler() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Retrieves the launchable apps installed on the phone, grouped into sections.
     *
     * @return The list of section headers and applications.
     */
    private List<DisplayableListItem> loadAppsListFromSystem() {
        PackageManager packageManager = mAppContext.getPackageManager();
        final String ourPackageName = mAppContext.getPackageName();
        //Using a TreeSet guarantees sorting, by label and then by package name
        final ApplicationInfo.DisplayNameComparator byLabel = new ApplicationInfo.DisplayNameComparator(packageManager);
        // Orders by display label and breaks ties by package name; without the tie-break, two
        // different apps with equal labels would compare as 0 and the TreeSet would keep only one.
        TreeSet<ApplicationInfo> appsSet = new TreeSet<>((first, second) -> {
            final int order = byLabel.compare(first, second);
            return (order != 0) ? order : first.packageName.compareTo(second.packageName);
        });

        // Matches launcher entry points, so only apps that appear in the launcher are listed.
        Intent startUpIntent = new Intent(Intent.ACTION_MAIN, null);
        startUpIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> allApps = packageManager.queryIntentActivities(startUpIntent, 0);

        // Keying by ApplicationInfo merges an app with several launcher activities into one entry.
        for (ResolveInfo resolveInfo : allApps) {
            appsSet.add(resolveInfo.activityInfo.applicationInfo);
        }

        // Three buckets keep the sorted order within each section once they are concatenated.
        List<ListedApplicationItem> supportedApps = new ArrayList<>();
        List<ListedApplicationItem> unsupportedApps = new ArrayList<>();
        List<ListedApplicationItem> disabledApps = new ArrayList<>(appsSet.size());

        for (ApplicationInfo appInfo : appsSet) {

            CharSequence appName = packageManager.getApplicationLabel(appInfo);
            String appPackageName = appInfo.packageName;

            // ignore ourselves
            if (appPackageName.equals(ourPackageName)) {
                continue;
            }

            // if for some reason an app does not have a label, then
            // ignore it
            if (appName == null) {
                continue;
            }

            // ignore apps whose label is just their package name
            if (appPackageName.equalsIgnoreCase(appName.toString())) {
                // For example, an app labelled "com.example.app" with that same package name is
                // skipped; the comparison ignores case.
                continue;
            }

            ListedApplicationItem item = new ListedApplicationItem(mAppContext, appPackageName, appName.toString(), appInfo);

            // Membership in the supported array takes priority over the enabled state, so a listed
            // app lands in the first section even if its item reports disabled; otherwise, the
            // item's own enabled state picks the section.
            if (isFullySupportedApp(appInfo)) {
                supportedApps.add(item);
            } else if (item.isEnabled()) {
                unsupportedApps.add(item);
            } else {
                disabledApps.add(item);
            }
        }

        // Capacity counts only the apps; the two headers and the optional SMS entry make the list
        // grow past it by up to three entries.
        List<DisplayableListItem> finalList = new ArrayList<>(supportedApps.size() + unsupportedApps.size() + disabledApps.size());
        // The supported header is always first, even when no supported app is installed.
        finalList.add(getSupportedAppsHeader());

        // The SMS entry is only added when the system reports SMS capability, and it is placed
        // ahead of the supported apps.
        if (SmsNotificationsManager.isSmsCapabilityAvailableInSystem(mAppContext)) {
            finalList.add(getSMSApplicationItem());
        }

        finalList.addAll(supportedApps);
        finalList.add(getOtherAppsHeader());
        finalList.addAll(unsupportedApps);
        finalList.addAll(disabledApps);

        return finalList;
    }

    @NonNull
    private ListedApplicationItem getSMSApplicationItem() {
        Resources resources = mAppContext.getResources();
        // Uses the literal key "SMS" in place of a package name and passes no ApplicationInfo.
        return new ListedApplicationItem(mAppContext, "SMS", resources.getString(R.string.tt_notifications_settings_sms_app_title), null);
    }

    private boolean isFullySupportedApp(ApplicationInfo appInfo) {
        // A linear scan of the resource list, repeated for each installed app.
        return mFullySupportedApps.contains(appInfo.packageName);
    }

    private SectionTitleItem getSupportedAppsHeader() {
        final Resources resources = mAppContext.getResources();
        return new SectionTitleItem(
                resources.getString(R.string.tt_notifications_settings_supported_apps_title),
                resources.getString(R.string.tt_notifications_settings_supported_apps_description)
        );
    }

    private SectionTitleItem getOtherAppsHeader() {
        final Resources resources = mAppContext.getResources();
        return new SectionTitleItem(
                resources.getString(R.string.tt_notifications_settings_other_apps_title),
                resources.getString(R.string.tt_notifications_settings_other_apps_description)
        );
    }
}
