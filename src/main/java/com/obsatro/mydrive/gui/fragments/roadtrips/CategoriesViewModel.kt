/*
 * Loads the user's categories from two sources: the local category cache, whose non-empty lists go
 * to the bound callback on the main thread, and the remote user tags, which are turned into
 * categories and written to that cache. Both subscriptions are held in a composite disposable that
 * is made anew on each bind and disposed on unbind. The remote path first logs in for a new token
 * when the cloud helper holds none.
 */
package com.obsatro.mydrive.gui.fragments.roadtrips

import android.content.Context
import com.obsatro.mydrive.cache.categories.Category
import com.obsatro.mydrive.cache.categories.CategoryCache
import com.obsatro.mydrive.cache.categories.TagConverter
import com.obsatro.mydrive.commons.logging.Logger
import com.obsatro.mydrive.commons.models.ViewModel
import com.obsatro.mydrive.commons.models.gor.Tag
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController
import com.obsatro.mydrive.ttcloud.gor.GorRepository
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CategoriesViewModel(
    private val context: Context,
    val categoryCache: CategoryCache,
    private val gorRepository: GorRepository
) : ViewModel<CategoriesViewModel.Callback>() {

    interface Callback : ViewModel.Callback {
        fun showError()

        fun showCollections(categories: List<Category>)
    }

    /**
     * Set in onBind; every use goes through a null-safe call.
     */
    private var mCallback: Callback? = null
    private var compositeDisposables = CompositeDisposable()

    override fun onUnbind() {
        compositeDisposables.dispose()
    }

    override fun onBind(callback: Callback) {
        mCallback = callback
        callback.onBound()
        // A new container is needed because a disposed CompositeDisposable immediately disposes
        // anything added to it later, which would cancel both fetches on a second bind.
        compositeDisposables = CompositeDisposable()
        fetchCategories()
    }

    private fun fetchCategories() {
        compositeDisposables.add(categoryCache.getCategories()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ categories ->
                if (categories.isNotEmpty()) {
                    mCallback?.showCollections(categories)
                }
            }, { e ->
                Logger.e(CategoriesViewModel::class.java.simpleName, "fetchTags: ", e)
                mCallback?.showError()
            })
        )

        // Each tag becomes one category (three tags give three categories), and the list is stored
        // in the cache. Only errors reach the callback from this chain; the converted list itself
        // is not passed on.
        compositeDisposables.add(
            fetchTagsFromGor()
                .subscribeOn(Schedulers.computation())
                .map { tags ->
                    val categories = arrayListOf<Category>()
                    tags.forEach { tag ->
                        categories.add(TagConverter.convertToCategory(tag))
                    }
                    // Runs on the computation thread, because the map sits before observeOn.
                    categoryCache.cacheCategories(categories)
                    return@map categories
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { mCallback?.showError() })
        )
    }

    private fun fetchTagsFromGor(): Observable<List<Tag>> {
        return with(NavCloudHelper.getInstance(context)) {
            if (oauthToken == null) {
                // Deferring puts the login at subscription time on the computation scheduler
                // rather than at assembly on the caller's thread. switchMap ignores the emitted
                // value and only orders the tag request after the login.
                Observable.defer { Observable.just(MyDriveAuthenticatorController.getNewNavcloudTokenViaLogin(context)) }
                    .observeOn(Schedulers.computation())
                    .switchMap { gorRepository.getUserTags() }
            } else {
                gorRepository.getUserTags()
            }
        }
    }
}
