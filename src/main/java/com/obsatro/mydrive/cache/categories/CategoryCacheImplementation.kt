/*
 * Implements the category cache by passing each call straight to the category DAO from
 * CacheDatabase. Reads re-emit whenever the table changes, and writes run on the caller's thread.
 */
package com.obsatro.mydrive.cache.categories

import android.content.Context
import com.obsatro.mydrive.cache.CacheDatabase
import io.reactivex.Observable

class CategoryCacheImplementation(context: Context) : CategoryCache {

    private val dao = CacheDatabase.getInstance(context).categoryDao()

    override fun getCategories(): Observable<List<Category>> {
        return dao.getAllCategories()
    }

    override fun getCategoriesSize(): Observable<Int> {
        return dao.getCategoriesSize()
    }

    override fun cacheCategories(categories: List<Category>) {
        // A category whose name is already stored overwrites the old row, because the DAO insert
        // uses REPLACE.
        dao.insert(categories)
    }

    override fun clearCache() {
        dao.deleteAllCategories()
    }

}
