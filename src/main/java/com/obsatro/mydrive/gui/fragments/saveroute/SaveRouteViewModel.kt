/*
 * Backs a screen where an itinerary is edited and saved. On bind it fetches the description tags
 * together with either the remote route (when no itinerary is held and a uuid is given) or a Gson
 * copy of the held itinerary, then renders both through invalidate. The actions object changes the
 * held itinerary in place from UI events, and uploads a picked image as the new cover. Stream
 * subscriptions go into a CompositeDisposable that is disposed in onUnbind and replaced in onBind,
 * so anything started between an unbind and the next bind is disposed at once.
 */
package com.obsatro.mydrive.gui.fragments.saveroute

import android.app.Activity
import android.content.Context
import android.util.Log
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.google.gson.Gson
import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.models.ViewModel
import com.obsatro.mydrive.commons.models.gor.Itinerary
import com.obsatro.mydrive.commons.models.gor.ItineraryInformation
import com.obsatro.mydrive.commons.models.gor.Media
import com.obsatro.mydrive.commons.models.gor.Tag
import com.obsatro.mydrive.commons.models.gor.TagType
import com.obsatro.mydrive.gui.Navigator
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController
import com.obsatro.mydrive.gui.utils.ImageValidator
import com.obsatro.mydrive.gui.widgets.imagepicker.RxImagePicker
import com.obsatro.mydrive.ttcloud.gor.GorRepository
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.File
import java.net.HttpURLConnection
import java.util.concurrent.Callable

/**
 * When an itinerary is passed in, no route is fetched by uuid, and only the tag list is loaded.
 */
class SaveRouteViewModel constructor(
    private val context: Context,
    private val gorRepository: GorRepository,
    navigator: Navigator,
    val uuid: String?,
    var itinerary: Itinerary? = null
) : ViewModel<SaveRouteViewModel.Callback>() {

    /**
     * Replaced on each onBind, because a disposed CompositeDisposable disposes anything added to
     * it afterwards.
     */
    private var compositeDisposables = CompositeDisposable()
    /**
     * Set in onBind and never cleared; every UI push uses a null-checked call, so results that
     * arrive before the first bind are dropped.
     */
    private var mCallback: Callback? = null
    /**
     * Holds the picker stream so that its own success consumer can dispose it after the first
     * result.
     */
    private var subscription: Disposable? = null
    /**
     * Filled by fetchFullItinerary; invalidate renders nothing while this or itinerary is null.
     */
    private var possibleTags: List<Tag>? = null


    val actions = object : SaveRouteActions {
        override fun removeCover() {
            itinerary?.let {
                // The cover is held both as MEDIA content items and as coverMedia, so both are
                // cleared.
                it.contentItems.removeAll { contentItem -> contentItem.type == "MEDIA" }
                it.coverMedia = null
                invalidate()
            }
        }

        override fun setActualDepartureTime(time: Long) {
            itinerary?.actualDepartureTime = time
            invalidate()
        }

        override fun setActualArrivalTime(time: Long) {
            itinerary?.actualArrivalTime = time
            invalidate()
        }

        override fun addTag(tag: Tag) {
            itinerary?.let {
                // The model's tags list may be null and is created on first use; unlike most
                // setters, addTag and removeTag do not call invalidate.
                if (it.tags == null) {
                    it.tags = ArrayList()
                }
                // Keeps tags unique by equals, so adding the same tag twice leaves one entry.
                if (!it.tags.contains(tag)) {
                    it.tags.add(tag)
                }
            }
        }

        override fun removeTag(tag: Tag) {
            itinerary?.let {
                if (it.tags == null) {
                    it.tags = ArrayList()
                }
                it.tags.remove(tag)
            }
        }

        override fun setMonths(months: List<Tag>) {
            itinerary?.let {
                // Swaps only the month tags: tags [A, Jan] with months [Mar, Apr] become [A, Mar,
                // Apr], while tags of other types keep their order.
                val filteredList = it.tags?.filter {
                    it.tagType != TagType.PREFERRED_TRAVEL_MONTH
                } ?: ArrayList()
                it.tags = ArrayList()
                it.tags?.addAll(filteredList)
                it.tags?.addAll(months)
            }
            // Runs even when no itinerary is held, in which case invalidate does nothing.
            invalidate()
        }

        override fun setDriven(driven: Boolean) {
            itinerary?.alreadyTravelled = driven
            invalidate()
        }

        override fun setDescription(description: String) {
            itinerary?.let {
                if (it.description == null) {
                    it.description = ItineraryInformation()
                }
                it.description.descriptionText = description
            }
        }

        override fun setTitle(title: String) {
            itinerary?.let {
                it.name = title
            }
        }

        override fun browseImages(activity: Activity) {
            // The picker may emit more than once; this flag lets only the first emission be
            // handled.
            var expecting = true
            val intent = ImagePicker.create(activity).includeVideo(false)
                .returnMode(ReturnMode.GALLERY_ONLY)
                .folderMode(true)
                .single()
            // This stream is kept apart from compositeDisposables, so onUnbind does not dispose
            // it.
            subscription = RxImagePicker.start(context, intent)
                .subscribe(Consumer {
                    if (expecting) {
                        expecting = false
                        if (it.isNotEmpty()) {
                            it[0].let { image ->
                                val errors = ImageValidator.validate(File(image.path))
                                // Any validation error shows the messages and skips the upload.
                                if (errors.size > 0) {
                                    mCallback?.showImageValidationErrors(ImageValidator.getErrorString(errors))
                                } else {
                                    checkAndUploadImages(image.path)
                                }
                            }
                        }
                        // Disposes after the first emission, even when it held no image.
                        subscription?.dispose()
                    }
                },
                    Consumer {
                        Log.e("SaveRouteViewModel", "browseImages: ", it)
                        mCallback?.showError()
                    })
        }

        override fun saveItinerary() {
            itinerary?.let {
                compositeDisposables.add(
                    gorRepository.saveItinerary(it)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { result ->
                            navigator.home()
                            // After a successful save the navigator goes home first, then opens
                            // the preview of the saved itinerary by its returned id.
                            navigator.openRoutePreview(result.id)
                        },
                            Consumer {
                                Log.e("RoutePreviewViewModel", "saveItinerary: ", it)
                                // HTTP failures are mapped by status code through getErrorMessage;
                                // every other failure shows the generic message.
                                val errorMessage = when (it) {
                                    is HttpException -> getErrorMessage(it.response()?.code())
                                    else -> R.string.tt_mobile_error0
                                }
                                mCallback?.showError(errorMessage)
                            })
                )
            }
        }

    }

    interface SaveRouteActions {
        fun setTitle(title: String)
        fun setDescription(description: String)
        fun setDriven(driven: Boolean)
        fun setMonths(months: List<Tag>)
        fun removeTag(tag: Tag)
        fun addTag(tag: Tag)
        fun setActualDepartureTime(time: Long)
        fun setActualArrivalTime(time: Long)
        fun browseImages(activity: Activity)
        fun removeCover()
        fun saveItinerary()
    }

    /**
     * Pushes the tags and itinerary to the callback only when both are present; each mutating
     * action calls this to re-render.
     */
    fun invalidate() {
        possibleTags?.let {
            itinerary?.let {
                mCallback?.showMetadata(possibleTags!!, itinerary!!)
            }
        }
    }

    /**
     * A null path does nothing and calls no callback.
     */
    private fun checkAndUploadImages(filePath: String?) {
        filePath?.let {
            mCallback?.uploadStarted()
            compositeDisposables.add(
                gorRepository.uploadImage(it)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { response ->

                        itinerary?.let {

                            val media = Media()
                            media.reference = response.key
                            // The media takes its metadata from the first reference in the upload
                            // response.
                            media.metadata = response.references[0].reference
                            media.cover = true

                            // contentItems may be null on a fresh itinerary and is created here
                            // before the new media is added.
                            if (itinerary?.contentItems == null) {
                                itinerary?.contentItems = ArrayList()
                            }
                            // Remove cover
                            itinerary?.coverMedia = null
                            // Clears the cover flag on existing items so the new media is the only
                            // cover.
                            itinerary?.contentItems?.forEach {
                                it.cover = false
                            }
                            itinerary?.contentItems?.add(media)
                            invalidate()
                        }

                        // Sent whether or not an itinerary was held when the upload finished.
                        mCallback?.uploadFinished()
                        invalidate()
                    },
                        Consumer {
                            // Upload failures show the generic error message.
                            mCallback?.showError()
                        })
            )
        }
    }

    override fun onUnbind() {
        compositeDisposables.dispose()
    }

    override fun onBind(callback: Callback) {
        mCallback = callback
        mCallback?.onBound()

        // A fresh container is needed because onUnbind disposed the previous one.
        compositeDisposables = CompositeDisposable()
        fetchFullItinerary(uuid)
    }

    private fun fetchFullItinerary(uuid: String?) {
        // Skips the fetch when both tags and itinerary are already loaded, as on a later rebind.
        if (possibleTags == null || itinerary == null) {
            compositeDisposables.add(
                Observable.defer(Callable {

                    // Gets the cloud token; if none is stored, a blocking login on the computation
                    // thread gets a new one before the tag and route requests start.
                    var token = NavCloudHelper.getInstance(context).oauthToken

                    if (token == null) {
                        token =
                            Observable.just(
                                MyDriveAuthenticatorController.getNewNavcloudTokenViaLogin(
                                    context
                                )
                            ).blockingFirst().token.identifier
                    }

                    // The token value is not read by switchMap; emitting it only makes the
                    // requests wait until a token exists.
                    Observable.just(token)
                })
                    .subscribeOn(Schedulers.computation())
                    .switchMap {

                        val descriptionTags = gorRepository.getDescriptionTags()
                            .subscribeOn(Schedulers.computation())
                        // The JSON round trip builds a separate Itinerary object, used only when
                        // no route is fetched.
                        val localItinerary = Observable.defer(Callable {
                            val gson = Gson()
                            Observable.just(
                                gson.fromJson(
                                    gson.toJson(itinerary),
                                    Itinerary::class.java
                                )
                            )
                        }).subscribeOn(Schedulers.computation())

                        // A null uuid becomes an empty string here, but this stream is chosen only
                        // when uuid is not null.
                        val route =
                            gorRepository.getGorRoute(uuid
                                ?: "").subscribeOn(Schedulers.computation())

                        // zip emits once both the tags and the itinerary have arrived, so a
                        // failure in either request goes to the error consumer.
                        Observable.zip<List<Tag>, Itinerary, Pair<List<Tag>, Itinerary>>(
                            descriptionTags,
                            if (itinerary == null && uuid != null) route else localItinerary,
                            BiFunction { tags, local -> Pair(tags, local) })
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer {
                            // A fetched itinerary fills the field only when none is set, so edits
                            // made on an existing instance during the fetch are kept.
                            possibleTags = it.first
                            itinerary = itinerary ?: it.second
                            invalidate()
                        },
                        Consumer {
                            Log.e("RoutePreviewViewModel", "fetchFullItinerary: ", it)
                            val errorMessage = when (it) {
                                is HttpException -> getErrorMessage(it.response()?.code())
                                else -> R.string.tt_mobile_error0
                            }
                            mCallback?.showError(errorMessage)
                        })
            )
        }
    }

    /**
     * Maps 403 to tt_mobile_error18 and 404 to tt_mobile_error19; every other code, and a null
     * code when there is no response, gives tt_mobile_error0.
     */
    fun getErrorMessage(errorNumber: Int?): Int {
        return when (errorNumber) {
            HttpURLConnection.HTTP_FORBIDDEN -> R.string.tt_mobile_error18
            HttpURLConnection.HTTP_NOT_FOUND -> R.string.tt_mobile_error19
            else -> R.string.tt_mobile_error0
        }
    }

    /**
     * UI side implemented by the bound view; showMetadata is the single render path that
     * invalidate uses.
     */
    interface Callback : ViewModel.Callback {
        fun showImageValidationErrors(errors: List<Int> = ArrayList())
        fun showError(error: Int = R.string.tt_mobile_error0)
        fun uploadStarted()
        fun uploadFinished()
        fun showMetadata(possibleTags: List<Tag>, itinerary: Itinerary)
    }

}
