/*
 * Relays phone call events to a connected device over Bluetooth. A broadcast receiver turns system
 * call states into calls on the send methods, which build P2PMessaging containers and send them on
 * endpoint 30 (incoming and missed) or endpoint 40 (answered, started and ended). Whether the
 * receiver is registered follows a storage stream of enabled notifications, combined with the
 * system SMS capability check. The shared flag listenEnabled gates every callback, and
 * mLastPhoneCallID links the start message of a call to its end message. destroy stops the
 * subscription and unregisters the receiver.
 */
package com.obsatro.mydrive.notifications.callnotifications

import android.content.Context
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log

import com.obsatro.mydrive.notifications.connection.CapabilitiesEndpointHandler
import com.obsatro.mydrive.notifications.connection.NotificationBluetoothServer
import com.obsatro.mydrive.notifications.persistence.NotificationStorage
import com.obsatro.mydrive.notifications.utils.NotificationHelper
import com.obsatro.mydrive.notifications.utils.NotificationSettings
import com.obsatro.mydrive.notifications.utils.logging.Logger
import com.obsatro.pnd.p2pmessaging.P2PMessaging

import io.reactivex.disposables.CompositeDisposable

import java.util.Date

class PhoneCallNotificationsManager(private val mContext: Context,
                                    private val notificationBluetoothServer: NotificationBluetoothServer,
                                    private val capabilitiesEndpointHandler: CapabilitiesEndpointHandler,
                                    notificationStorage: NotificationStorage) {
    /**
     * Holds the id of the most recent answered or outgoing call; the end message reuses it, so a
     * start and end pair carries the same id.
     */
    private var mLastPhoneCallID: Int = 0
    /**
     * Keeps the storage subscription so that destroy can dispose of it.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Each callback logs the event and forwards it only while listenEnabled is true; outgoing
     * calls are mapped onto the answered and ended messages.
     */
    private var mPhoneCallHandler: PhoneCallReceiver = object : PhoneCallReceiver() {
        override fun onIncomingCallReceived(ctx: Context, number: String?, start: Date?) {
            Logger.d("Incoming Call...")
            if (listenEnabled) sendIncomingCallRecieved(number)
        }

        override fun onIncomingCallAnswered(ctx: Context, number: String?, start: Date?) {
            Logger.d("Incoming Call Answered...")
            if (listenEnabled) sendIncomingCallAnswered(number)
        }

        override fun onIncomingCallEnded(ctx: Context, number: String?, start: Date?, end: Date?) {
            Logger.d("Incoming Call Ended...")
            if (listenEnabled) sendIncomingCallEnded()
        }

        override fun onOutgoingCallStarted(ctx: Context, number: String?, start: Date?) {
            Logger.d("Out going call started...")
            if (listenEnabled) sendOutGoingCallStarted(number)
        }

        override fun onOutgoingCallEnded(ctx: Context, number: String?, start: Date?, end: Date?) {
            Logger.d("Out going call ended...")
            if (listenEnabled) sendOutGoingCallEnded()

        }

        override fun onMissedCall(ctx: Context, number: String?, start: Date?) {
            Logger.d("Missed Call...")
            if (listenEnabled) sendMissedCall(number)
        }
    }


    init {
        Logger.d("PhoneCallNotificationsManager -->OnCreate")
        // The stream yields true only when an enabled PHONE entry exists and the system reports
        // SMS capability; distinctUntilChanged registers or stops the receiver only when that
        // result flips. An error ends the subscription after it is logged, and no later change is
        // applied.
        val disposable = notificationStorage.getEnabledNotifications()
                .map { list -> list.any { it.appId == "PHONE" && it.enabled } }
                .map { it && NotificationSettings.isSmsCapabilityAvailableInSystem(mContext) }
                .distinctUntilChanged()
                .subscribe(
                        this::enablePhoneCallReceiveing,
                        { Log.e("CallNotificationManager", "init: encountered error while sms enabled/disabled", it) }
                )
        compositeDisposable.add(disposable)
    }

    private fun enablePhoneCallReceiveing(enable: Boolean) {
        registerSystemPhoneReceiver(enable)
    }

    private fun getNewPhoneCallID(): Int {
        // Resets before incrementing so the counter cannot overflow: at Integer.MAX_VALUE it
        // becomes 0 and the returned id is 1, which is also the first id ever returned.
        if (mLastPhoneCallID >= Integer.MAX_VALUE) {
            mLastPhoneCallID = 0
        }
        return ++mLastPhoneCallID
    }

    /**
     * The subscription is disposed first so that a late emission cannot register the receiver
     * again after it has been removed.
     */
    fun destroy() {
        compositeDisposable.dispose()
        stopListeningToPhoneCalls()
    }

    private fun registerSystemPhoneReceiver(enabled: Boolean) {
        Log.d(TAG, " registerSystemPhoneReceiver ->$enabled")
        // Enabling registers the receiver and opens the gate; disabling closes the gate before it
        // unregisters.
        if (enabled) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.intent.action.PHONE_STATE")
            intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL")
            mContext.registerReceiver(mPhoneCallHandler, intentFilter)
            receiverRegistered = true
            listenEnabled = true
        } else {
            listenEnabled = false
            stopListeningToPhoneCalls()
        }
    }

    // Unregistering a receiver that is not registered throws; with calls off at start that ended
    // the storage subscription above, so switching calls on later registered nothing.
    private var receiverRegistered = false

    private fun stopListeningToPhoneCalls() {
        // Clearing the flag after unregistering turns a second disable or destroy into a no-op.
        if (receiverRegistered) {
            mContext.unregisterReceiver(mPhoneCallHandler)
            receiverRegistered = false
        }
    }


    fun sendIncomingCallRecieved(number: String?) {
        // If the connected client lacks endpoint 30, the event is only logged and nothing is sent.
        if (capabilitiesEndpointHandler.doesClientSupportEndpoint(30)) {
            val incomingCall = P2PMessaging.IncomingCall.newBuilder()
            // The raw number is set first, and a contact match then replaces it with the contact's
            // number. The name is added only when both a name and a number were found. If there is
            // no match and mPhoneNumber is null, the raw number stays.
            if (!TextUtils.isEmpty(number)) {
                incomingCall.callerPhoneNumber = number
            }
            val contactData = NotificationHelper.extractContactFromPhoneNumber(mContext, number)
            if (contactData.mName != null && contactData.mPhoneNumber != null) {
                incomingCall.callerName = contactData.mName!!
                incomingCall.callerPhoneNumber = contactData.mPhoneNumber!!
            } else if (contactData.mPhoneNumber != null) {
                incomingCall.callerPhoneNumber = contactData.mPhoneNumber!!
            }
            val container = P2PMessaging.IncomingMissedCallServerContainer.newBuilder().setIncomingCall(incomingCall.build()).build()
            Logger.d("Sending PhoneCall to PND device...")
            notificationBluetoothServer.sendMessage(30, container)
        } else {
            Logger.d("Not sending Call state, as the client does not support the endpoint")
        }
    }

    fun sendMissedCall(number: String?) {
        if (capabilitiesEndpointHandler.doesClientSupportEndpoint(30)) {
            // Unlike the incoming case, the raw number is never set, so the caller number comes
            // only from the contact lookup.
            val missedCall = P2PMessaging.MissedCall.newBuilder()
            val contactData = NotificationHelper.extractContactFromPhoneNumber(mContext, number)
            if (contactData.mName != null && contactData.mPhoneNumber != null) {
                missedCall.callerName = contactData.mName!!
                missedCall.callerPhoneNumber = contactData.mPhoneNumber!!
            } else if (contactData.mPhoneNumber != null) {
                missedCall.callerPhoneNumber = contactData.mPhoneNumber!!
            }
            val container = P2PMessaging.IncomingMissedCallServerContainer.newBuilder().setMissedCall(missedCall).build()
            Logger.d("Sending  Missed PhoneCall to PND device...")
            notificationBluetoothServer.sendMessage(30, container)
        } else {
            Logger.d("Not sending Missed PhoneCall state, as the client does not support the endpoint")
        }
    }

    fun sendIncomingCallAnswered(number: String?) {
        if (capabilitiesEndpointHandler.doesClientSupportEndpoint(40)) {
            val callStarted = P2PMessaging.CallStarted.newBuilder()
            val contactData = NotificationHelper.extractContactFromPhoneNumber(mContext, number)
            if (contactData.mName != null && contactData.mPhoneNumber != null) {
                callStarted.callerName = contactData.mName!!
                callStarted.callerPhoneNumber = contactData.mPhoneNumber!!
            } else if (contactData.mPhoneNumber != null) {
                callStarted.callerPhoneNumber = contactData.mPhoneNumber!!
            }

            // A new id is drawn for each answered or outgoing call and kept so that
            // sendIncomingCallEnded can send it back.
            mLastPhoneCallID = getNewPhoneCallID()
            callStarted.callId = mLastPhoneCallID

            val container = P2PMessaging.ActiveCallStateServerContainer.newBuilder()
                    .setCallStarted(callStarted)
                    .build()
            Logger.d("Sending  Answered PhoneCall to PND device...")
            notificationBluetoothServer.sendMessage(40, container)
        } else {
            Logger.d("Not sending Answered PhoneCall, as the client does not support the endpoint")
        }
    }

    fun sendIncomingCallEnded() {
        if (capabilitiesEndpointHandler.doesClientSupportEndpoint(40)) {
            val callEnded = P2PMessaging.CallEnded.newBuilder()
            // Uses the id of the last started call; if no call was ever started, it sends 0.
            callEnded.callId = mLastPhoneCallID
            val container = P2PMessaging.ActiveCallStateServerContainer.newBuilder()
                    .setCallEnded(callEnded)
                    .build()
            Logger.d("Sending  Answered PhoneCall to PND device...")
            notificationBluetoothServer.sendMessage(40, container)
        } else {
            Logger.d("Not sending Answered PhoneCall, as the client does not support the endpoint")
        }
    }

    /**
     * Outgoing calls are reported with the same CallStarted message as answered incoming calls, so
     * they also get a new id.
     */
    private fun sendOutGoingCallStarted(number: String?) {
        sendIncomingCallAnswered(number)
    }

    private fun sendOutGoingCallEnded() {
        sendIncomingCallEnded()
    }

    companion object {
        private val TAG = PhoneCallNotificationsManager::class.java.simpleName
        /**
         * Because it lives in the companion, the flag is shared by all instances: enabling or
         * disabling one manager changes what the callbacks of every other manager forward.
         */
        var listenEnabled = false
    }

}
