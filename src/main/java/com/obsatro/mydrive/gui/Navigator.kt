/*
 * Routes the app's screen changes and its back key through one injected object, which hands the
 * fragment work to whatever Executor is currently bound. Most navigation methods first report a
 * screen hit to the AnalyticsManager and then call the executor. While no executor is bound, the
 * executor calls do nothing, but the hits are still sent. The back method walks a fixed chain of
 * handlers and exits the app if none of them takes the event.
 */
package com.obsatro.mydrive.gui

import android.os.Bundle

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.components.ErrorDialogFragment
import com.obsatro.mydrive.commons.components.OnBackEventListener
import com.obsatro.mydrive.commons.models.gor.Itinerary
import com.obsatro.mydrive.gui.activities.views.RoutePlannerView
import com.obsatro.mydrive.gui.fragments.favorites.AddFavoriteSearchFragment
import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment
import com.obsatro.mydrive.gui.fragments.preview.RoutePreviewFragment
import com.obsatro.mydrive.gui.fragments.preview.photos.PhotoPreviewFragment
import com.obsatro.mydrive.gui.fragments.roadtrips.RoadTripsFragment
import com.obsatro.mydrive.gui.fragments.routes.RoutesFragment
import com.obsatro.mydrive.gui.fragments.saveroute.SaveRouteFragment
import com.obsatro.mydrive.trafficviewer.gui.AddFavoriteFragment
import com.obsatro.mydrive.trafficviewer.gui.MapFragment
import com.obsatro.mydrive.trafficviewer.gui.NoNetworkErrorFragment
import com.obsatro.mydrive.trafficviewer.gui.SearchResultsFragment

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class Navigator @Inject constructor(val analyticsManager: AnalyticsManager) {

    /**
     * Set by bindExecutor and cleared by unbindExecutor; while it is null, every executor call
     * below is skipped by the safe-call operator.
     */
    private var executor: Executor? = null

    fun bindExecutor(executor: Executor) {
        this.executor = executor
    }

    fun unbindExecutor() {
        this.executor = null
    }

    /**
     * JvmOverloads gives Java callers a no-argument home(). Unlike openMap, this also closes the
     * route planner. The map arguments are forwarded only when args is non-null, and only after
     * the back stack has been cleared.
     */
    @JvmOverloads
    fun home(args: Bundle? = null) {
        analyticsManager.sendScreenHit(MapFragment::class.simpleName)
        executor?.clearBackStack()
        executor?.closeRoutePlanner()
        args?.let {
            executor?.updateMapArguments(args)
        }
    }

    /**
     * Reports the fully qualified class name, while the other hits use simpleName, so the two
     * kinds of screen name differ in form.
     */
    fun replaceFragment(fragment: Fragment) {
        analyticsManager.sendScreenHit(fragment.javaClass.name)
        executor?.replaceFragment(fragment)
    }

    /**
     * Clearing first leaves the routes list as the only entry on the back stack.
     */
    fun openMyRoutes() {
        executor?.clearBackStack()
        replaceFragment(RoutesFragment())
    }

    /**
     * Added rather than replaced, so the preview sits over the current fragment, and no analytics
     * hit is sent.
     */
    fun openPhotoPreview(photos: List<String>) {
        executor?.addFragment(PhotoPreviewFragment.newInstance(photos))
    }

    fun openMyPlaces() {
        replaceFragment(FavoritesFragment())
    }

    fun openRoadTrips(name: String) {
        RoadTripsFragment().apply {
            category = name
            replaceFragment(this)
        }
    }

    /**
     * If any fragment is on top, one back stack entry is popped first, so repeated searches swap
     * out the previous entry instead of piling up.
     */
    fun openSearch(bundle: Bundle) {
        executor?.getTopFragment()?.let {
            executor?.popBackStack()
        }
        val searchFragment = SearchResultsFragment().apply {
            arguments = bundle
        }
        replaceFragment(searchFragment)
    }

    fun openAddFavoriteSearch(itemType: AddFavoriteFragment.FavoriteType) {
        AddFavoriteSearchFragment.newInstance(itemType).run {
            replaceFragment(this)
        }
    }

    fun openRoutePreview(id: String) {
        analyticsManager.sendScreenHit(RoutePreviewFragment::class.simpleName)
        executor?.openRoutePreview(id)
    }

    fun openSaveRoute(itinerary: Itinerary) {
        replaceFragment(SaveRouteFragment.newInstance(itinerary))
    }

    fun openRoutePlanner(itinerary: Itinerary) {
        analyticsManager.sendScreenHit(RoutePlannerView::class.simpleName)
        executor?.clearBackStack()
        executor?.openRoutePlanner(itinerary)
    }

    @JvmOverloads
    fun openMap(args: Bundle? = null) {
        analyticsManager.sendScreenHit(MapFragment::class.simpleName)
        executor?.clearBackStack()
        args?.let { executor?.updateMapArguments(args) }
    }

    fun showNoNetwork() {
        replaceFragment(NoNetworkErrorFragment())
    }

    /**
     * There is no JvmOverloads here, so Java callers must pass the resource id, while Kotlin
     * callers get the generic error message by default.
     */
    fun showError(@StringRes messageResId: Int = R.string.tt_mobile_error0) {
        ErrorDialogFragment.newInstance(messageResId).let { errorDialogFragment ->
            analyticsManager.sendScreenHit(errorDialogFragment::class.simpleName)
            executor?.showDialogFragment(errorDialogFragment)
        }

    }

    /**
     * Tries each handler in order and stops at the first one that reports it consumed the event:
     * drawer, top fragment, back stack, then toolbar. If none does, the app is exited, so this
     * always returns true.
     */
    fun back(): Boolean {
        if (handleBackEventInDrawer()) return true
        if (handleBackEventInFragment()) return true
        if (handleBackEventInBackStack()) return true
        if (handleBackEventInMapDecoration()) return true
        exitApplication()
        return true
    }

    fun exitApplication() {
        executor?.exitApplication()
    }

    private fun handleBackEventInDrawer() = executor?.closeDrawer() ?: false

    /**
     * Only a top fragment that implements OnBackEventListener gets a say; any other fragment, no
     * fragment or no executor yields false.
     */
    private fun handleBackEventInFragment() = (executor?.getTopFragment() as? OnBackEventListener)?.onBackPressed() ?: false
    private fun handleBackEventInBackStack() = executor?.popBackStack() ?: false

    private fun handleBackEventInMapDecoration() = executor?.handleBackOnToolbar() ?: false


    /**
     * Implemented by the host that owns the fragment container; the Boolean methods report whether
     * a back event was consumed.
     */
    interface Executor {

        fun replaceFragment(fragment: Fragment)

        fun openRoutePreview(id: String)

        fun openRoutePlanner(itinerary: Itinerary)

        fun updateMapArguments(args: Bundle)

        fun closeRoutePlanner()

        fun handleBackOnToolbar(): Boolean

        fun clearBackStack()

        fun addFragment(fragment: Fragment)

        fun popBackStack(): Boolean

        fun exitApplication()

        fun closeDrawer(): Boolean

        fun showDialogFragment(dialogFragment: DialogFragment)

        fun getTopFragment(): Fragment?

        fun getMapTopChildFragment(): Fragment?

        fun replaceFragmentWithTag(fragment: Fragment, tag: String, forceReplace: Boolean)
    }
}
