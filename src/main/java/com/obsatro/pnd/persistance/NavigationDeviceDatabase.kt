/*
 * Defines the Room database for navigation devices, their features and notification groups, with
 * Converters registered for the enum and set columns. A double-checked singleton hands out one
 * instance, whose DAOs are reached through the abstract accessors. Test helpers seed or clear a
 * fixed test device on the computation scheduler. They block on each DAO Completable in turn, so
 * the writes run in the order written.
 */
package com.obsatro.pnd.persistance

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.obsatro.mydrive.notifications.model.NotificationGroup
import com.obsatro.pnd.model.ConnectionState
import com.obsatro.pnd.model.NavigationDevice
import com.obsatro.pnd.model.PndFeature
import com.obsatro.pnd.model.PndFeatureType
import com.obsatro.pnd.persistance.dao.DeviceDao
import com.obsatro.pnd.persistance.dao.PndFeatureDao
import com.obsatro.pnd.persistance.dao.PndNotificationDao
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/**
 * The schema is not exported. Any version bump must match the entity classes listed here.
 */
@Database(
    entities = [
        NavigationDevice::class,
        PndFeature::class,
        NotificationGroup::class],
    version = 6,
    exportSchema = false)
@TypeConverters(Converters::class)
abstract class NavigationDeviceDatabase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao
    abstract fun pndFeatureDao(): PndFeatureDao
    abstract fun notificationDao(): PndNotificationDao

    companion object {
        /**
         * Volatile lets a thread reading outside the lock see an instance built by another thread.
         */
        @Volatile
        private var INSTANCE: NavigationDeviceDatabase? = null

        /**
         * The first read skips locking once the database exists. The second check, inside the
         * lock, stops two threads that both saw null from each building a database.
         */
        fun getInstance(context: Context): NavigationDeviceDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        /**
         * Queries may run on the main thread. A downgrade wipes the file, but no migrations are
         * added, so Room fails an upgrade across versions.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext,
                NavigationDeviceDatabase::class.java, "pnd-controller-cache.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigrationOnDowngrade()
                .build()

        fun getDevices(context: Context): Observable<List<NavigationDevice>> =
            getInstance(context).deviceDao().getDevices()

        fun addTestDevice(context: Context) {
            // scheduleDirect returns at once. The block then runs on a computation thread, where
            // blocking waits are acceptable.
            Schedulers.computation().scheduleDirect {
                val deviceDao = getInstance(context).deviceDao()
                val pndFeatureDao = getInstance(context).pndFeatureDao()
                // Only the second field is random on each call. The address
                // "macAddress:testdevice" is fixed, and the features below point to it.
                val uuid = UUID.randomUUID().toString()
                deviceDao.insert(
                    NavigationDevice(
                        "macAddress:testdevice",
                        uuid,
                        "testdevice",
                        NavigationDevice.Type.NORMAL,
                        selected = true,
                        paired = true,
                        infoRead = true
                    )
                ).blockingAwait()

                // Each feature id is the device address, a hyphen and the type's string form. All
                // four features start DISCONNECTED with a null last field.
                pndFeatureDao.insert(
                    PndFeature(
                        "macAddress:testdevice-${PndFeatureType.PND_INFO}",
                        "macAddress:testdevice",
                        PndFeatureType.PND_INFO,
                        ConnectionState.DISCONNECTED,
                        null
                    )
                ).blockingAwait()
                pndFeatureDao.insert(
                    PndFeature(
                        "macAddress:testdevice-${PndFeatureType.VOICE}",
                        "macAddress:testdevice",
                        PndFeatureType.VOICE,
                        ConnectionState.DISCONNECTED,
                        null
                    )
                ).blockingAwait()
                pndFeatureDao.insert(
                    PndFeature(
                        "macAddress:testdevice-${PndFeatureType.DATA_SHARING}",
                        "macAddress:testdevice",
                        PndFeatureType.DATA_SHARING,
                        ConnectionState.DISCONNECTED,
                        null
                    )
                ).blockingAwait()
                pndFeatureDao.insert(
                    PndFeature(
                        "macAddress:testdevice-${PndFeatureType.NOTIFICATIONS}",
                        "macAddress:testdevice",
                        PndFeatureType.NOTIFICATIONS,
                        ConnectionState.DISCONNECTED,
                        null
                    )
                ).blockingAwait()
                // getInstance returns the same singleton whether given the context or its
                // application context.
                val pndNotificationDao =
                    getInstance(context.applicationContext).notificationDao()
                // Runs deleteNotificationGroups before inserting three groups, each using one
                // string for both of its first two fields.
                pndNotificationDao.deleteNotificationGroups().blockingAwait()
                pndNotificationDao.insert(NotificationGroup("com.whatsapp", "com.whatsapp", true))
                    .blockingAwait()
                pndNotificationDao.insert(NotificationGroup("SMS", "SMS", true)).blockingAwait()
                pndNotificationDao.insert(NotificationGroup("PHONE", "PHONE", true)).blockingAwait()
            }
        }

        fun clearTestDevices(context: Context) {
            // Like addTestDevice, this returns before the deletes finish. Devices are deleted
            // first, then features.
            Schedulers.computation().scheduleDirect {
                val deviceDao = getInstance(context).deviceDao()
                val pndFeatureDao = getInstance(context).pndFeatureDao()
                deviceDao.deleteAllDevices().blockingAwait()
                pndFeatureDao.clearFeatures().blockingAwait()
            }
        }
    }
}
