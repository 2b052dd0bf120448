/*
 * Room row for the "categories" table, keyed by name, with a write timestamp that the DAO uses for
 * deletion by age.
 */
package com.obsatro.mydrive.cache.categories

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categories")
data class Category(
        @PrimaryKey
        val name: String,
        val localizedName: String,
        val cover: String,
        @ColumnInfo(name = "timestamp")
        var timestamp: Long
)
