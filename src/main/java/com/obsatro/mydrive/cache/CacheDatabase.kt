/*
 * Room database for cached routes, road trips and categories, handed out as one process-wide
 * instance; building that instance also schedules ClearTask to run once a day.
 */
package com.obsatro.mydrive.cache

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.obsatro.mydrive.cache.categories.CategoryDao
import com.obsatro.mydrive.cache.roadtrips.RoadTripDao
import com.obsatro.mydrive.cache.routes.RouteDao
import java.util.concurrent.TimeUnit

abstract class CacheDatabase : RoomDatabase() {

    abstract fun routeDao(): RouteDao

    abstract fun roadTripDao(): RoadTripDao

    abstract fun categoryDao(): CategoryDao

    companion object {

        /**
         * Volatile so that a thread which skips the lock after the outer null check sees a fully
         * published instance.
         */
        @Volatile
        private var INSTANCE: CacheDatabase? = null

        fun getInstance(context: Context): CacheDatabase =
            INSTANCE ?: synchronized(this) {
                // This second check inside the lock stops a thread that was waiting from building
                // a second database.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }

                PeriodicWorkRequest.Builder(ClearTask::class.java, 1L, TimeUnit.DAYS)
                    .build()
                    .also {
                        // KEEP leaves an already scheduled "ClearCacheTask" untouched, so
                        // enqueuing it again does not reset its daily timer.
                        WorkManager
                            .getInstance()
                            .enqueueUniquePeriodicWork("ClearCacheTask", ExistingPeriodicWorkPolicy.KEEP, it)
                    }

                return@synchronized INSTANCE!!
            }

        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context.applicationContext,
                CacheDatabase::class.java, "gor-cache.db"
            ).build()
    }
}
