package com.obsatro.mydrive.cache.routes

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * isNew and timestamp are mutable because getRoutes sets isNew from NewRoutes on each
 * emission.
 */
@Entity(tableName = "routes")
data class Route(@PrimaryKey
                 val id: String,
                 val name: String,
                 val length: Int,
                 val duration: Int,
                 val costModel: String,
                 val cover: String,
                 val published: Boolean,
                 var isNew: Boolean,
                 var timestamp: Long)
