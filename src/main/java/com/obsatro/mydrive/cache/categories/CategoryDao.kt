/*
 * Room queries over the categories table. Observable reads re-emit after each change to the table,
 * and inserts replace any row with the same name.
 */
package com.obsatro.mydrive.cache.categories

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface CategoryDao {

    @Query("SELECT * FROM categories")
    fun getAllCategories(): Observable<List<Category>>

    @Query("SELECT COUNT(*) FROM categories")
    fun getCategoriesSize(): Observable<Int>

    @Query("SELECT * FROM categories WHERE name = :name")
    fun getCategoryByName(name: String): Single<Category>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCategory(category: Category)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(categories: List<Category>)

    @Query("DELETE FROM categories")
    fun deleteAllCategories()

    /**
     * Drops rows stamped before olderThan. With millisecond timestamps, olderThan = now −
     * 3,600,000 removes categories cached more than an hour ago.
     */
    @Query("DELETE FROM categories WHERE timestamp < :olderThan")
    fun clearOldCategories(olderThan: Long)

}
