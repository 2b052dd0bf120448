/*
 * Keeps the stored pairing state of a navigation device in step with Bluetooth and exposes that
 * state, the device list and notification settings as Rx streams. The init block subscribes twice
 * to Bluetooth pairing events on the io scheduler and writes a paired flag into storage; both
 * subscriptions are held in compositeDisposable. The savedDevice, savedDeviceSingle and status
 * streams all read storage.getCompleteDevice(), so a pairing event reaches status only through
 * that stored flag. pair() and clearDevices() read the stored device data first and then act on
 * Bluetooth.
 */
package com.obsatro.pnd

import android.content.Context
import android.content.Intent
import android.util.Log
import com.obsatro.mydrive.notifications.model.NotificationGroup
import com.obsatro.mydrive.notifications.sms.SmsNotificationsManager
import com.obsatro.mydrive.notifications.utils.NotificationSettings
import com.obsatro.pnd.bluetooth.BluetoothManager
import com.obsatro.pnd.datasharing.AppLinkManager
import com.obsatro.pnd.model.NavigationDevice
import com.obsatro.pnd.notifications.NotificationServerManager
import com.obsatro.pnd.persistance.StorageImpl
import com.obsatro.pnd.pndInfo.PndInfoReader
import com.obsatro.pnd.voice.VoiceManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PndController(
        private val context: Context,
        private val storage: StorageImpl,
        private val bluetoothManager: BluetoothManager,
        pndInfoReader: PndInfoReader,
        appLinkManager: AppLinkManager,
        private val notificationServerManager: NotificationServerManager,
        voiceManager: VoiceManager) {

    /**
     * Intent that opens the system screen for notification listener access, using the action
     * defined by NotificationSettings.
     */
    val notificationSettingsIntent: Intent = Intent(NotificationSettings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
    private val compositeDisposable = CompositeDisposable()
    private val TAG = PndController::class.java.simpleName

    init {
        Log.d(TAG, "init: initializing with $pndInfoReader, $appLinkManager, $voiceManager")

        compositeDisposable.add(bluetoothManager.pairingEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter { it.type == BluetoothManager.EventType.PAIRED || it.type == BluetoothManager.EventType.CONNECTED }
                .doOnNext { event ->
                    if (bluetoothManager.isBonded(event.device!!)) {
                        // Runs only for PAIRED or CONNECTED events whose device is also bonded.
                        // The write blocks the io thread, so it finishes before the subscriber
                        // logs. If it throws, the error goes to onError and this subscription
                        // stops, as it also does when event.device is null.
                        storage.setDevicePaired(event.device.address, true).blockingAwait()
                    }
                }
                .subscribe(
                        { event -> Log.d(TAG, "onPaired: completed pairing") },
                        { e -> Log.e(TAG, "onPaired: ", e) }))

        compositeDisposable.add(bluetoothManager.pairingEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter { it.type == BluetoothManager.EventType.NOT_PAIRED }
                .doOnNext { event ->
                    Log.d(TAG, "onNotBonded: " + event.device!!.name)
                    // Same blocking write as above, but it clears the flag on every NOT_PAIRED
                    // event without checking the bond.
                    storage.setDevicePaired(event.device.address, false).blockingAwait()
                }
                .subscribe(
                        { event -> Log.d(TAG, "onNotBonded: removed bond") },
                        { e -> Log.e(TAG, "onNotBonded: ", e) }))

        // Only logs the stored device. distinctUntilChanged skips an emission equal to the one
        // before it, and invalid devices are ignored.
        compositeDisposable.add(storage.getCompleteDevice()
                .distinctUntilChanged()
                .subscribe { device ->
                    if (device.isValid()) {
                        Log.d(TAG, "completeDevices: device $device")
                    }
                })
    }

    fun pair(): Completable {
        // Blocks the computation thread to read the saved device. If storage already marks it
        // paired and Bluetooth agrees, the flag is stored again and no new pairing starts.
        // Otherwise the Single from bluetoothManager.pair counts as a failure only when its value
        // is a Throwable.
        return Completable.create { emitter ->
            val device = savedDeviceSingle.blockingGet()
            if (device.paired && bluetoothManager.isPairedWith(device.macAddress)) {
                storage.setDevicePaired(device.macAddress, true).blockingAwait()
            } else {
                val error = bluetoothManager.pair(device.macAddress).blockingGet()
                if (error is Throwable) {
                    emitter.onError(error)
                    // Returns so that onComplete is not sent after onError.
                    return@create
                }
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.computation())
    }

    val savedDevice: Observable<NavigationDevice>
        get() = storage.getCompleteDevice().subscribeOn(Schedulers.computation())

    /**
     * Takes the first stored device, or NavigationDevice.empty() if storage completes without
     * emitting one.
     */
    val savedDeviceSingle: Single<NavigationDevice>
        get() = storage.getCompleteDevice()
                .distinct()
                .first(NavigationDevice.empty())
                .subscribeOn(Schedulers.computation())

    /**
     * All three of isValid, paired and connected must be true. A device that is paired but not
     * connected maps to DISCONNECTED.
     */
    val status: Observable<Status>
        get() = savedDevice
                .map { t -> if (t.isValid() && t.paired && t.connected) Status.CONNECTED else Status.DISCONNECTED }
                .subscribeOn(Schedulers.computation())

    fun setSelectedDevice(device: NavigationDevice): Completable {
        // doOnError only logs, and the error still reaches the caller.
        return Completable.concatArray(
                storage.setSelectedDevice(device)
        ).doOnError { e -> Log.e(TAG, "setSelectedDevice: ", e) }
    }

    val bTState: Observable<BluetoothManager.Event> get() = bluetoothManager.bluetoothState()

    //unpair and remove ref in db.
    fun clearDevices(): Completable {
        Log.d(TAG, "clearDevices: called")
        // Takes one snapshot of the light device list, removes each MAC's bond, then clears
        // storage. Because onErrorResumeNext wraps the whole chain, a failure at any step still
        // ends in storage.clearDevices(), which runs a second time if the first clear failed.
        return storage.getDevicesLight()
                .take(1)
                .flatMapCompletable { devices ->
                    Completable.fromAction { devices.map { t -> bluetoothManager.removePairedDevice(t.macAddress) } }
                }.andThen(storage.clearDevices())
                .onErrorResumeNext { storage.clearDevices() }
    }

    fun needsNotificationsEnabled(): Boolean {
        // True only on API 21 or higher when notification access is not yet granted.
        return Support.androidVersionSupportedForNotifications() && !NotificationSettings.areNotificationsEnabled(context)
    }

    fun needsSmsPermissionEnabled(): Boolean {
        // Devices without telephony never report this as needed.
        return Support.isSmsCapabilityAvailableInSystem(context) && SmsNotificationsManager.areSmsPermissionsMissing(context)
    }

    val enabledNotifications: Observable<List<NotificationGroup>>
        get() = storage.getEnabledNotifications()

    val isNotificationServerRunning: Boolean
        get() = notificationServerManager.isRunning()

    val notificationsEnabled: Observable<Boolean>
        get() = notificationServerManager.getNotificationsEnabled()

    val devices: Observable<List<NavigationDevice>>
        get() = storage.getDevicesLight()

    fun removeFakeNav4Device(): Completable {
        return storage.clearDevice("dummy:mac:address:NAV4")
    }

    enum class Status {
        CONNECTED,
        DISCONNECTED
    }
}
