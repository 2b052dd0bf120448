/*
 * Builds the notification settings list of launchable apps for a view and records each app's
 * on/off choice. On resume, stored enabled notification groups are mapped to display items on the
 * computation scheduler and delivered on the main thread. There the shared appsList is refilled
 * and handed to the view. Pause disposes the running load, so each resume starts a fresh one.
 * Toggling an app writes to storage synchronously and then updates the item in place.
 */
package com.obsatro.mydrive.gui.activities.notifications

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo

import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.logging.Logger
import com.obsatro.mydrive.gui.activities.recyclerview.DisplayableListItem
import com.obsatro.mydrive.gui.activities.recyclerview.ListedApplicationItem
import com.obsatro.mydrive.gui.activities.recyclerview.SectionTitleItem
import com.obsatro.mydrive.notifications.model.NotificationGroup
import com.obsatro.mydrive.notifications.persistence.NotificationStorage
import com.obsatro.pnd.Support

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.TreeSet

import javax.annotation.ParametersAreNonnullByDefault

@ParametersAreNonnullByDefault
class NotificationsSettingsPresenter(private val mViewActions: NotificationsSettingsContract.ViewActions,
                                     val context: Context,
                                     private val notificationStorage: NotificationStorage) : NotificationsSettingsContract.UserActions {

    /**
     * Package names read once from a string array resource; membership here decides which apps go
     * in the first section.
     */
    private val mFullySupportedApps: List<String> = listOf(*context.resources.getStringArray(R.array.notification_supported_apps))
    /**
     * The same list instance is always passed to the view; it is cleared and refilled rather than
     * replaced, so a view holding the reference sees the new contents.
     */
    val appsList: MutableList<DisplayableListItem> = ArrayList()
    /**
     * Nothing runs until subscribed; each emitted list of enabled groups is turned into a full app
     * list by rescanning installed apps.
     */
    private val mLoadingAppsObservable: Observable<List<DisplayableListItem>> = notificationStorage.getEnabledNotifications().map { loadAppsListFromSystem(it) }
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    // UserActions
    override fun resume() {
        populateAppsList()
    }

    override fun pause() {
        // clear() disposes current subscriptions but leaves the container usable, so a later
        // resume can add a new one.
        compositeDisposable.clear()
    }

    override fun backPressed() {
        mViewActions.goBack()
    }

    override fun setAppNotificationEnabled(applicationItem: ListedApplicationItem, enabled: Boolean) {
        val packageName = applicationItem.getUniqueAppID()
        val appName = applicationItem.getAppName()
        // blockingAwait() holds the calling thread until the insert completes and rethrows any
        // failure, in which case the item's flag is left unchanged.
        notificationStorage.insertNotification(NotificationGroup(packageName, appName, enabled)).blockingAwait()
        applicationItem.isEnabled = enabled
    }

    override fun getComputationScheduler(): Scheduler {
        return Schedulers.computation()
    }

    override fun getMainAndroidScheduler(): Scheduler {
        return AndroidSchedulers.mainThread()
    }
    // end UserActions

    private fun populateAppsList() {
        // subscribeOn keeps the storage read and package scan off the main thread; observeOn makes
        // the view callbacks run on it.
        compositeDisposable.add(mLoadingAppsObservable
                .subscribeOn(getComputationScheduler())
                .observeOn(getMainAndroidScheduler())
                .subscribe(this::onDisplayApps, this::onDisplayError))
    }

    private fun onDisplayApps(appItems: List<DisplayableListItem>) {
        appsList.clear()
        appsList.addAll(appItems)

        mViewActions.displayApplicationsList(appsList, this)
        mViewActions.stopLoadingAnimation()
    }

    private fun onDisplayError(throwable: Throwable) {
        Logger.d(throwable, "NotificationsSettingsPresenter->populateAppsList->subscription")
    }

    private fun loadAppsListFromSystem(enabledApps: List<NotificationGroup>): List<DisplayableListItem> {
        val packageManager = context.packageManager
        val ownPackage = context.packageName
        // Sorted by display label, then by package name. Entries that the comparator ranks equal
        // are kept once, so an app with several launcher activities appears only once.
        val installedPackages = TreeSet<ApplicationInfo>(ApplicationInfo.DisplayNameComparator(packageManager).thenBy { it.packageName })
        // Matching ACTION_MAIN with CATEGORY_LAUNCHER limits the list to apps that have a launcher
        // entry.
        val launchIntent = Intent(Intent.ACTION_MAIN, null)
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val launchablePackages = packageManager.queryIntentActivities(launchIntent, 0)
        for (resolveInfo in launchablePackages) {
            installedPackages.add(resolveInfo.activityInfo.applicationInfo)
        }
        val fullySupportedApps = ArrayList<DisplayableListItem>()
        val partiallySupportedApps = ArrayList<DisplayableListItem>(installedPackages.size)
        val unsupportedApps = ArrayList<DisplayableListItem>(installedPackages.size)
        for (packageInfo in installedPackages) {
            val applicationName = packageManager.getApplicationLabel(packageInfo)
            val applicationPackageName = packageInfo.packageName
            // Skips this app itself and any app whose label equals its package name ignoring case,
            // e.g. label "com.example.foo" for package "com.example.foo".
            if (applicationPackageName != ownPackage && !applicationPackageName.equals(applicationName.toString(), ignoreCase = true)) {

                // An app counts as enabled if any stored group has its package name as appId;
                // duplicate groups make no difference.
                val isEnabled = enabledApps.any { it.appId == applicationPackageName }
                val applicationItem = ListedApplicationItem(context, applicationPackageName, applicationName.toString(), packageInfo, isEnabled)
                // Apps on the supported list stay in the first section whether enabled or not;
                // other apps go enabled first, then disabled, each part keeping the TreeSet's
                // label order.
                if (isFullySupportedApp(packageInfo)) {
                    fullySupportedApps.add(applicationItem)
                } else {
                    if (applicationItem.isEnabled) {
                        partiallySupportedApps.add(applicationItem)
                    } else {
                        unsupportedApps.add(applicationItem)
                    }
                }
            }
        }
        val displayableListItems = ArrayList<DisplayableListItem>()
        displayableListItems.add(supportedAppsHeader)
        // The SMS entry is added only when the system reports SMS capability; its enabled state is
        // looked up by its "SMS" id like the other apps.
        if (Support.isSmsCapabilityAvailableInSystem(context)) {
            val item: ListedApplicationItem = smsApplicationItem
            item.isEnabled = enabledApps.any { it.appId == item.getUniqueAppID() }
            displayableListItems.add(item)
        }
        displayableListItems.addAll(fullySupportedApps)
        displayableListItems.add(otherAppsHeader)
        displayableListItems.addAll(partiallySupportedApps)
        displayableListItems.addAll(unsupportedApps)
        return displayableListItems
    }

    /**
     * A new item with no ApplicationInfo is built on each access, so setting isEnabled on one
     * instance does not carry over to the next.
     */
    private val smsApplicationItem: ListedApplicationItem
        get() = ListedApplicationItem(context, "SMS", context.resources.getString(R.string.tt_notifications_settings_sms_app_title), null, false)

    /**
     * Exact, case-sensitive package name match.
     */
    private fun isFullySupportedApp(packageInfo: ApplicationInfo): Boolean {
        return mFullySupportedApps.contains(packageInfo.packageName)
    }

    /**
     * A new header is created on each access, with title and description read from resources.
     */
    private val supportedAppsHeader: SectionTitleItem
        get() = SectionTitleItem(
                context.resources.getString(R.string.tt_notifications_settings_supported_apps_title),
                context.resources.getString(R.string.tt_notifications_settings_supported_apps_description)
        )

    private val otherAppsHeader: SectionTitleItem
        get() = SectionTitleItem(
                context.resources.getString(R.string.tt_notifications_settings_other_apps_title),
                context.resources.getString(R.string.tt_notifications_settings_other_apps_description)
        )
}
