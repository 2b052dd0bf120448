/*
 * Drives a status screen by turning reactive device and Bluetooth streams into calls on a
 * Callback. onBind starts three subscriptions: the device list sets the title, Bluetooth state
 * plus the saved device picks the overall connection state, and the controller's Bluetooth state
 * plus the saved device sets three per-feature indicators. All three are held in one
 * CompositeDisposable that onUnbind clears, so each onBind needs a matching onUnbind or duplicate
 * subscriptions keep calling the callback.
 */
package com.obsatro.mydrive.gui.activities.status

import android.util.Log
import com.obsatro.mydrive.commons.logging.Logger
import com.obsatro.mydrive.commons.models.ViewModel
import com.obsatro.pnd.PndController
import com.obsatro.pnd.bluetooth.BluetoothManager
import com.obsatro.pnd.model.NavigationDevice
import com.obsatro.pnd.model.PndFeatureType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class StatusViewModel(
        private val pndController: PndController,
        private val bluetoothManager: BluetoothManager
) : ViewModel<StatusViewModel.Callback>() {

    /**
     * clear() disposes the current subscriptions but keeps the container usable, so a later onBind
     * can add new ones.
     */
    private val compositeDisposable = CompositeDisposable()


    override fun onUnbind() {
        compositeDisposable.clear()
    }

    override fun onBind(callback: Callback) {

        // Title stream: the distinctUntilChanged below compares both name and expandability, so
        // setTitle fires only when either changes.
        compositeDisposable.add(
                pndController.devices
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { devices ->
                            if (devices.isEmpty()) {
                                // With no devices the title falls back to the literal "device" and
                                // cannot expand.
                                return@map Pair("device", false)
                            } else {
                                val selected = devices.find { it.selected }
                                // Prefers the selected device's name, otherwise the first
                                // device's; three devices with none selected give the first name.
                                val selectedName = selected?.name ?: devices.first().name
                                // Only two or more devices make the title expandable.
                                val isExpandable = devices.size > 1
                                return@map Pair(selectedName, isExpandable)
                            }
                        }
                        .distinctUntilChanged { (prevName, prevExpandable), (nextName, nextExpandable) ->
                            prevName == nextName && prevExpandable == nextExpandable
                        }.subscribe({ (title, isExpandable) ->
                            callback.setTitle(title, isExpandable)
                        }, {
                            // After an error RxJava ends this subscription, so the title stops
                            // updating until the next bind.
                            Log.e(javaClass.simpleName, "onBind: ", it)
                        })
        )


        // combineLatest emits only once both sources have produced a value, then again on each new
        // value from either.
        compositeDisposable.add(
                Observable.combineLatest(
                        bluetoothManager.bluetoothState(), pndController.savedDevice,
                        BiFunction { btEvent: BluetoothManager.Event, device: NavigationDevice -> Pair(btEvent, device) }
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ (btEvent, device) ->
                            if (btEvent.type == BluetoothManager.EventType.ON) {
                                Log.d("StatusViewModel", "onBind: BT is on")

                                // Every ON event first shows searching; the checks below may then
                                // replace it.
                                callback.showSearching()

                                // A saved device that is not connected ends here with the generic
                                // error.
                                if (!device.connected) {
                                    Log.d("StatusViewModel", "onBind: is not valid")
                                    callback.showGenericError()
                                    return@subscribe
                                }

                                Log.d("StatusViewModel", "onBind: is valid")
                                // A connected but invalid device shows nothing further, so the
                                // searching state remains.
                                if (device.isValid()) {

                                    if (device.notificationsSupported()) {
                                        // The notifications prompt takes precedence: errors and
                                        // the connected state wait until the controller no longer
                                        // needs it.
                                        if (pndController.needsNotificationsEnabled()) {
                                            Log.d("StatusViewModel", "onBind: needs notification")

                                            callback.showEnableNotifications()
                                            return@subscribe
                                        }
                                    }

                                    // Errors are shown and showConnected still follows, so both
                                    // reach the view.
                                    if (device.errors().isNotEmpty()) {
                                        Log.d("StatusViewModel", "onBind: errors")
                                        callback.showErrors(device.errors())
                                    }

                                    callback.showConnected()
                                }
                            } else {
                                Log.d("StatusViewModel", "onBind: enable bluetooth")

                                // Any event type other than ON leads here.
                                callback.showEnableBluetooth()
                            }
                        }, {
                            Log.e("StatusViewModel", "onBind: ", it)
                        })

        )

        // Feature indicators read pndController.bTState rather than bluetoothManager; each source
        // subscribes on io and delivers on the main thread.
        compositeDisposable.add(
                Observable.combineLatest(
                        pndController.bTState.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
                        pndController.savedDevice.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
                        BiFunction { btEvent: BluetoothManager.Event, device: NavigationDevice -> Pair(btEvent, device) }
                )
                        .subscribe({ (btEvent, device) ->
                            if (btEvent.type != BluetoothManager.EventType.ON ||
                                    !device.isValid() || !device.connected) {
                                // If Bluetooth is off, or the device is invalid or disconnected,
                                // all three indicators are off, each carrying the error of the
                                // first feature of that type, or null when there is none.
                                callback.showDataConnected(false, device.features.find { it.type == PndFeatureType.DATA_SHARING }?.error)
                                callback.showVoiceConnected(false, device.features.find { it.type == PndFeatureType.VOICE }?.error)
                                callback.showNotificationsConnected(false, device.features.find { it.type == PndFeatureType.NOTIFICATIONS }?.error)
                                return@subscribe
                            }

                            // Otherwise each indicator follows isConnected for its feature and
                            // passes no error.
                            callback.showDataConnected(device.isConnected(PndFeatureType.DATA_SHARING))
                            callback.showVoiceConnected(device.isConnected(PndFeatureType.VOICE))
                            callback.showNotificationsConnected(device.isConnected(PndFeatureType.NOTIFICATIONS))
                        }, {
                            // Errors here are only logged and end this stream.
                            Logger.d(it, "StatusPresenter->onResume->pndNotificationStatusSubscription")
                        })
        )
    }

    interface Callback : ViewModel.Callback {
        fun showEnableBluetooth()
        fun showSearching()
        fun showConnected()
        fun showErrors(errors: List<String>)

        /**
         * The default null error lets the connected updates above omit it.
         */
        fun showDataConnected(connected: Boolean, error: String? = null)
        fun showVoiceConnected(connected: Boolean, error: String? = null)
        fun showNotificationsConnected(connected: Boolean, error: String? = null)

        fun setTitle(title: String, expandable: Boolean)
        fun showEnableNotifications()
        fun showGenericError()
    }
}
