/*
 * Worker that deletes cache rows older than one week through all three DAOs and reports success
 * once the deletes return.
 */
package com.obsatro.mydrive.cache

import android.content.Context
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class ClearTask(appContext: Context, workerParams: WorkerParameters) : RxWorker(appContext, workerParams) {

    private val week = TimeUnit.DAYS.toMillis(7)

    override fun createWork(): Single<Result> {
        return Single.defer {
            Single.create<Result> {
                CacheDatabase.getInstance(applicationContext).apply {
                    // The cutoff is now minus 604,800,000 ms; for example, a current time of
                    // 1,000,000,000,000 gives 999,395,200,000.
                    val timestamp = System.currentTimeMillis() - week

                    routeDao().clearOldRoutes(timestamp)
                    roadTripDao().clearOldTrips(timestamp)
                    categoryDao().clearOldCategories(timestamp)
                }
                it.onSuccess(Result.success())
            }
        }
    }
}
