/*
 * Declares storage for PND features: reads return Observables of feature lists, either all of them
 * or those for one device id, and inserts, clearing and connection-state changes return
 * Completables.
 */
package com.obsatro.pnd.persistance.dao

import com.obsatro.mydrive.notifications.model.NotificationGroup
import com.obsatro.pnd.model.ConnectionState
import com.obsatro.pnd.model.PndFeature
import com.obsatro.pnd.model.PndFeatureType

import io.reactivex.Completable
import io.reactivex.Observable

interface PndFeatureDao {


    fun getFeatures(): Observable<List<PndFeature>>

    fun getFeatures(deviceId: String): Observable<List<PndFeature>>

    fun insert(device: NotificationGroup): Completable

    fun insert(pndFeature: PndFeature): Completable

    fun insertOrAbort(pndFeature: PndFeature): Completable

    fun clearFeatures(): Completable

    /**
     * Omitting state passes ConnectionState.DISCONNECTED; disconnectFeature below has the same
     * default but is keyed by feature type instead of address.
     */
    fun disconnectFeatures(address: String, state: ConnectionState = ConnectionState.DISCONNECTED): Completable

    fun disconnectFeature(type: PndFeatureType, state: ConnectionState = ConnectionState.DISCONNECTED): Completable
}
