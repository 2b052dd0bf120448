/*
 * Room row for the "roadTrips" table, keyed by id. Reads filter on the category field, and the
 * timestamp field supports deletion by age.
 */
package com.obsatro.mydrive.cache.roadtrips

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "roadTrips")
data class RoadTrip(
        @PrimaryKey
        val id: String,
        val category: String,
        val name: String,
        val length: Int,
        val duration: Int,
        val costModel: String,
        val cover: String,
        @ColumnInfo(name = "timestamp")
        var timestamp: Long
)
