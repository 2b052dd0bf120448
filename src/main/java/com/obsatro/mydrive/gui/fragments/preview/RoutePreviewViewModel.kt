/*
 * Backs a route preview screen by loading one itinerary by its uuid from the GOR repository and
 * handing it to the bound Callback. Before that load it resolves a NavCloud OAuth token, logging
 * in if none is stored. The Action object runs the user's operations (delete, share, edit, copy,
 * publish, sync) against the last loaded itinerary, calling the repository off the main thread and
 * reporting back on the main thread through the Callback, the navigator, dialogs or toasts. Every
 * subscription goes into one CompositeDisposable, which onUnbind disposes and onBind replaces.
 */
package com.obsatro.mydrive.gui.fragments.preview

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.obsatro.mydrive.R
import com.obsatro.mydrive.cache.routes.NewRoute
import com.obsatro.mydrive.cache.routes.RouteCache
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.logging.Logger
import com.obsatro.mydrive.commons.models.ViewModel
import com.obsatro.mydrive.commons.models.gor.GorError
import com.obsatro.mydrive.commons.models.gor.Itinerary
import com.obsatro.mydrive.gui.Navigator
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController
import com.obsatro.mydrive.gui.presenters.SharingInteractor
import com.obsatro.mydrive.gui.utils.DialogUtils
import com.obsatro.mydrive.gui.utils.PublishChecker
import com.obsatro.mydrive.ttcloud.gor.GorRepository
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel
import com.obsatro.mydrive.utils.AnalyticsUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.IOException
import java.net.HttpURLConnection

/**
 * The uuid keys both the remote itinerary and its row in the local route cache, so deletes and 404
 * handling remove both by the same id.
 */
class RoutePreviewViewModel(
        private val context: Context,
        navigator: Navigator,
        analyticsManager: AnalyticsManager,
        private val routeCache: RouteCache,
        private val gorRepository: GorRepository,
        val uuid: String
) : ViewModel<RoutePreviewViewModel.Callback>() {

    /**
     * Set in onBind; every use is null-safe, so results arriving before the first bind update no
     * view.
     */
    private var mCallback: Callback? = null
    /**
     * Reassigned in onBind because a disposed CompositeDisposable disposes anything added to it
     * later, which would cancel every new request.
     */
    private var compositeDisposables = CompositeDisposable()
    /**
     * Holds the last itinerary from the fetch or a successful publish; most actions do nothing
     * while it is null.
     */
    private var itinerary: Itinerary? = null

    val action = object : Action {

        override fun deleteRoute() {

            // The cache row is removed inside map, which runs only after the remote delete emits,
            // so a failed remote delete leaves the cache untouched and shows the default error
            // instead of leaving the screen.
            val deleteOperation = {
                compositeDisposables.add(gorRepository.deleteItinerary(uuid)
                        .subscribeOn(Schedulers.computation())
                        .map {
                            routeCache.deleteRouteWithId(uuid)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Logger.d("Deleted route successfully")
                            mCallback?.collapsePanel()
                            navigator.back()
                        }, { e ->
                            Logger.e("Exception has occurred while performing deleteItinerary- $e")
                            mCallback?.showError()
                        }
                        ))
            }
            // A published route needs the user to confirm in a dialog; choosing negative cancels
            // silently, and unpublished routes are deleted at once.
            itinerary?.let {
                if (it.isPublished) {
                    DialogUtils.showDeletingPublishedRouteDialog(context, object : DialogUtils.OnDialogClickListener {
                        override fun onClickPositive() {
                            deleteOperation()
                        }

                        override fun onClickNegative() {}
                    })
                } else {
                    deleteOperation()
                }

            }

        }

        // The stored route options are read only to build the analytics label; this action works
        // on uuid and does not need a loaded itinerary.
        override fun shareRoute() {
            val options = RouteOptionsModel.getStoredRouteOptionsModel(context)

            SharingInteractor(analyticsManager, object : SharingInteractor.OnShareIntentCompleteListener {
                override fun onShareIntentComplete(context: Context, intent: Intent, id: String) {
                    // The share is registered on the server before the intent is started, so on
                    // failure no share activity opens and the error callback shows instead.
                    compositeDisposables.add(gorRepository.shareItinerary(id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                context.startActivity(intent)
                            }, {
                                Log.e("RoutePreviewFragment", "onShareIntentComplete: ", it)
                                mCallback?.showError()
                            }))
                }
            }).shareItinerary(context, uuid, AnalyticsUtils.getAnalyticsLabel(options))
        }

        // Collapses the panel and returns home before opening the planner with the current
        // itinerary.
        override fun editRoutePlan() {
            itinerary?.let {
                mCallback?.collapsePanel()
                navigator.home()
                navigator.openRoutePlanner(it)
            }
        }


        override fun openPhotoPreview(urls: List<String>) {
            navigator.openPhotoPreview(urls)
        }

        // Same sequence as editRoutePlan but opens the save screen; onPublishError also routes
        // here from its Edit button.
        override fun editRouteMetadata() {
            itinerary?.let {
                mCallback?.collapsePanel()
                navigator.home()
                navigator.openSaveRoute(it)
            }
        }

        // Imports a copy of the previewed itinerary, then caches it under the id of the returned
        // itinerary (the copy), not the previewed one; map passes the item through unchanged.
        override fun copyToMyRoutes() {
            itinerary?.let { previewedItinerary ->

                mCallback?.showProgress()
                compositeDisposables.add(gorRepository.importItinerary(previewedItinerary.id)
                        .subscribeOn(Schedulers.computation())
                        .map {
                            routeCache.insertNewRoute(NewRoute(it.id))
                            it
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Progress is hidden only on the error path; on success the screen is
                            // left and My Routes opened instead.
                            mCallback?.collapsePanel()
                            navigator.back()
                            navigator.openMyRoutes()

                        }, {
                            Log.e("RoutePreviewFragment", "copyToMyRoutes: ", it)
                            mCallback?.hideProgress()
                            mCallback?.showError(R.string.tt_mobile_save_my_route_saving_error_message)
                        }))

            }
        }

        // Cases: publish with failing checks shows the missing-metadata dialog and reports false
        // without a request; publish with passing checks sends the request; unpublish of an
        // unpublished route reports true at once; unpublish of a published route sends the
        // request.
        override fun publishRoute(publish: Boolean, result: (success: Boolean) -> Unit) {
            itinerary?.let {
                var errors = ArrayList<PublishChecker.Errors>()
                if (publish) {

                    // For example, a route with a too-short title and no cover yields two bullet
                    // lines, each prefixed with a bullet character, shown in one dialog.
                    errors = PublishChecker.checkErrorsForPublishing(it)
                    if (!errors.isEmpty()) {
                        onPublishError(errors.map { error ->
                            when (error) {

                                PublishChecker.Errors.TITLE_TOO_SHORT -> "• " + context.getString(R.string.tt_mobile_publish_metadata_missing_title)
                                PublishChecker.Errors.NO_DESCRIPTION -> "• " + context.getString(R.string.tt_mobile_publish_metadata_missing_description)
                                PublishChecker.Errors.TAGS_MISSING -> "• " + context.getString(R.string.tt_mobile_publish_metadata_missing_tag)
                                PublishChecker.Errors.NO_COVER -> "• " + context.getString(R.string.tt_mobile_publish_metadata_missing_photo)
                                else -> "• $it"
                            }
                        })
                        result(false)
                    }
                } else if (!it.isPublished) {
                    result(true)
                    return
                }
                // When checks failed during publish, errors is non-empty and publish true, so the
                // request is skipped after result(false) has already run.
                if (errors.isEmpty() || !publish) {
                    itinerary?.let { itinerary ->
                        compositeDisposables.add(gorRepository.publishRoute(itinerary.id, publish)
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ itinerary ->
                                    this@RoutePreviewViewModel.itinerary = itinerary
                                    // The server's returned itinerary replaces the stored one, so
                                    // later actions see the new published state.
                                    mCallback?.showPreview(itinerary)
                                    analyticsManager.sendEventHit("ROUTE_PREVIEW_SCREEN",
                                            "ROAD-TRIPS", if (publish) "publish_enabled"
                                    else "publish_disabled")
                                    result(true)
                                }, {
                                    // Only publish failures are inspected; an unpublish failure
                                    // just reports false.
                                    if (publish) {
                                        if (it is HttpException) {
                                            val response = it.response()?.errorBody()
                                            try {
                                                // The HTTP error body is parsed as a GorError: a
                                                // foreign photo reuses the missing-metadata dialog,
                                                // a duplicate itinerary gets its own dialog, other
                                                // types only log.
                                                val gorError: GorError = Gson().getAdapter(GorError::class.java)
                                                        .fromJson(response!!.string())
                                                Logger.e("Publishing Error:${gorError.errorType}")
                                                gorError.errorType?.let { error ->
                                                    when (error) {
                                                        "NOT_OWNER_OF_IMAGE" -> onPublishError(arrayListOf("• ${context.getString(R.string.tt_mobile_publish_metadata_copied_photo)}"))
                                                        "PUBLISHING_DUPLICATED_ITINERARY" -> DialogUtils.showDuplicateItineraryDialog(context)
                                                        else -> {
                                                        }
                                                    }
                                                }
                                            } catch (e: IOException) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                    // Runs for every failure, whether or not a dialog was shown.
                                    result(false)
                                }))
                    }
                }
            }
        }

        // A toast reports each outcome, and result gets the matching flag.
        override fun syncRoute(sync: Boolean, result: (success: Boolean) -> Unit) {
            itinerary?.let {
                compositeDisposables.add(gorRepository.syncRoute(it.id, sync)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Toast.makeText(context, R.string.tt_mobile_toast_sync_ok, Toast.LENGTH_LONG).show()
                            result(true)
                        }, {
                            Toast.makeText(context, R.string.tt_mobile_toast_sync_fail, Toast.LENGTH_LONG).show()
                            Log.e("RoutePreview", "showPreview: ", it)
                            result(false)
                        }))
            }
        }

        // Joins lines with newlines and no trailing one, e.g. two entries give "first\nsecond".
        private fun onPublishError(strings: List<String>) {
            val errorsBuilder = StringBuilder()
            for (index in 0 until strings.size) {
                errorsBuilder.append(strings[index])
                if (index < strings.size - 1) {
                    errorsBuilder.append('\n')
                }
            }


            DialogUtils.showMissedMetadataDialog(context, errorsBuilder.toString(), object : DialogUtils.OnEditListener {
                override fun onEditClicked() {
                    editRouteMetadata()
                }
            })
        }
    }

    /**
     * Cancels in-flight requests so their callbacks stop firing after the view detaches.
     */
    override fun onUnbind() {
        compositeDisposables.dispose()
    }

    override fun onBind(callback: Callback) {
        mCallback = callback
        mCallback?.onBound()
        // Must precede the fetch so the new request is added to a live container, not to the one
        // onUnbind disposed.
        compositeDisposables = CompositeDisposable()
        fetchFullItinerary(uuid)
    }

    private fun fetchFullItinerary(uuid: String) {
        // the token lookup may block on a login, so it runs on the computation scheduler
        compositeDisposables.add(
                Observable.defer {
                    // Defer delays this read until subscription, so each fetch, including refresh,
                    // sees the token as stored at that moment.
                    val token = NavCloudHelper.getInstance(context).oauthToken ?:
                    // no stored token: log in for a new one
                    Observable.just(MyDriveAuthenticatorController.getNewNavcloudTokenViaLogin(context)).blockingFirst().token.identifier
                    // Only the emission matters: switchMap drops the token and requests the route,
                    // and a 404 from that request deletes the cached row before the error reaches
                    // the subscriber.
                    Observable.just(token)
                            .subscribeOn(Schedulers.computation())
                }
                        .subscribeOn(Schedulers.computation())

                        .switchMap { gorRepository.getGorRoute(uuid) }
                        .doOnError { if (it is HttpException && it.code() == HttpURLConnection.HTTP_NOT_FOUND) routeCache.deleteRouteWithId(uuid) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            itinerary = it
                            this@RoutePreviewViewModel.mCallback?.showPreview(it)
                        }, {
                            Log.e("RoutePreviewViewModel", "fetchFullItinerary: ", it)
                            // Non-HTTP failures, such as network errors, fall back to the generic
                            // message.
                            val errorMessage = if (it is HttpException) getErrorMessage(it.response()?.code()) else R.string.tt_mobile_error0
                            this@RoutePreviewViewModel.mCallback?.showError(errorMessage)
                        })
        )
    }

    /**
     * Maps 403 and 404 to their own messages; any other or null code gives the generic one.
     */
    private fun getErrorMessage(errorNumber: Int?): Int {
        return when (errorNumber) {
            HttpURLConnection.HTTP_FORBIDDEN -> R.string.tt_mobile_error18
            HttpURLConnection.HTTP_NOT_FOUND -> R.string.tt_mobile_error19
            else -> R.string.tt_mobile_error0
        }
    }


    /**
     * Adds to the current container, so calling it after onUnbind but before onBind cancels the
     * request immediately.
     */
    fun refresh() {
        fetchFullItinerary(uuid)
    }

    /**
     * Implemented by the view; showError defaults to the generic error string when called without
     * an argument.
     */
    interface Callback : ViewModel.Callback {
        fun showProgress()
        fun showPreview(itinerary: Itinerary)
        fun showError(error: Int = R.string.tt_mobile_error0)
        fun hideProgress()
        fun collapsePanel()
    }


    /**
     * The operations the screen invokes; publishRoute and syncRoute report their outcome
     * asynchronously through result.
     */
    open interface Action {
        fun deleteRoute()
        fun shareRoute()
        fun editRoutePlan()
        fun openPhotoPreview(urls: List<String>)
        fun editRouteMetadata()
        fun copyToMyRoutes()
        fun publishRoute(publish: Boolean, result: (success: Boolean) -> Unit)
        fun syncRoute(sync: Boolean, result: (success: Boolean) -> Unit)
    }

}
