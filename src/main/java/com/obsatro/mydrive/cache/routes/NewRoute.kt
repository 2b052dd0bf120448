package com.obsatro.mydrive.cache.routes

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id of a route the user has just made, shown as new in My Routes until the list is cleared.
 */
@Entity(tableName = "NewRoutes")
data class NewRoute(@PrimaryKey val id: String)
