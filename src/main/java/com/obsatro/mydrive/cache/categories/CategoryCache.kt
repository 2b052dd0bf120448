/*
 * Contract for reading, storing and wiping cached categories, with reads returned as RxJava
 * Observables.
 */
package com.obsatro.mydrive.cache.categories

import io.reactivex.Observable

interface CategoryCache {

    fun getCategories(): Observable<List<Category>>

    fun getCategoriesSize(): Observable<Int>

    fun cacheCategories(categories: List<Category>)

    fun clearCache()

}
