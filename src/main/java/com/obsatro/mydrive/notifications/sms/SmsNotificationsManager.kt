/*
 * Ties SMS forwarding to the stored notification settings. On construction it subscribes to the
 * enabled notification groups. Whenever the answer to "SMS group enabled and device has telephony"
 * changes, it registers or unregisters two receivers together: a system SMS_RECEIVED receiver and
 * a local listener for the app's own SMS action. Each local broadcast becomes an IncomingSms
 * message with a fresh id, sent over the reply channel on endpoint 20. destroy() must be called to
 * end the subscription and release both receivers.
 */
package com.obsatro.mydrive.notifications.sms

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.obsatro.mydrive.notifications.connection.CapabilitiesEndpointHandler
import com.obsatro.mydrive.notifications.connection.NotificationReplyChannel
import com.obsatro.mydrive.notifications.persistence.NotificationStorage
import com.obsatro.mydrive.notifications.utils.NotificationSettings
import com.obsatro.mydrive.notifications.utils.logging.Logger
import com.obsatro.pnd.p2pmessaging.P2PMessaging

import io.reactivex.disposables.CompositeDisposable

/**
 * Main class responsible for all the SMS related notifications.
 *
 *
 * SMS notification is managed by registering a receiver programmatically on the
 * android.provider.Telephony.SMS_RECEIVED action (see {@link #registerSystemSMSReceiver(boolean)}),
 * with a raised priority so that the broadcast is received early.
 * Incoming SMS broadcast locally by the app are forwarded to the PND.
 */
class SmsNotificationsManager(private val mContext: Context,
                              private val mNotificationReplyChannel: NotificationReplyChannel,
                              private val mCapabilitiesEndpointHandler: CapabilitiesEndpointHandler,
                              notificationStorage: NotificationStorage) {

    /**
     * Non-null only while the system receiver is registered, so unregistering twice is avoided.
     */
    private var mSMSReceiver: IncomingSMSReceiver? = null
    /**
     * Holds the storage subscription so destroy() can end it.
     */
    private val compositeDisposable = CompositeDisposable()

    private val mReceiveSMSListener: BroadcastReceiver = object : BroadcastReceiver() {
        // Starts at 0, so the first id is 1; it is kept per manager instance.
        private var mLastSmsReceivedCounter = 0

        override fun onReceive(context: Context, intent: Intent) {
            // Other actions are ignored. Missing extras yield null sender or message, which are
            // passed on unchanged.
            if ("com.obsatro.mydrive.SMS_RECEIVED" == intent.action) {
                val senderNumber = intent.getStringExtra("sender")
                val messageContent = intent.getStringExtra("message")
                sendSMSToPND(createNewSmsId(), senderNumber, messageContent)
            }
        }

        private fun createNewSmsId(): Int {
            // Wraps before the increment can overflow: after Int.MAX_VALUE the counter resets to 0
            // and the next id is 1 again.
            if (mLastSmsReceivedCounter >= Integer.MAX_VALUE) {
                mLastSmsReceivedCounter = 0
            }
            return ++mLastSmsReceivedCounter
        }
    }

    init {
        // distinctUntilChanged lets only state changes through, so an enable is never followed by
        // a second enable that would register duplicates. An error is logged and ends the
        // subscription, after which settings changes no longer toggle receivers.
        compositeDisposable.add(notificationStorage.getEnabledNotifications()
                .map { notificationList ->
                    //True if the SMS notification group is present and enabled
                    notificationList.any { notificationGroup -> notificationGroup.appId == NotificationSettings.SMS_APP_ID && notificationGroup.enabled } }
                .map { it && NotificationSettings.isSmsCapabilityAvailableInSystem(mContext) }
                .distinctUntilChanged()
                .subscribe({ enable -> enableSMSNotifications(enable) }, { error -> Log.e("SmsNotificationManager", "init: encountered error while sms enabled/disabled", error) }))
    }

    private fun enableSMSNotifications(enable: Boolean) {
        registerSystemSMSReceiver(enable)
    }

    private fun registerSystemSMSReceiver(enabled: Boolean) {
        if (enabled) {
            // Priority 999 lets this receiver get the ordered SMS broadcast ahead of
            // lower-priority receivers.
            val filter = IntentFilter(INCOMING_SMS_FILTER_ACTION)
            filter.priority = SMS_PRIORITY
            mSMSReceiver = IncomingSMSReceiver()
            mContext.registerReceiver(mSMSReceiver, filter)

            //Listen for incoming SMS broadcast locally under the app's own action
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiveSMSListener, IntentFilter("com.obsatro.mydrive.SMS_RECEIVED"))
        } else {
            // On a first emission of false nothing is registered yet; the null check in this call
            // covers the system receiver.
            stopListeningToIncomingSmsFromSystem()
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiveSMSListener)
        }
    }

    private fun stopListeningToIncomingSmsFromSystem() {
        val receiver = mSMSReceiver
        if (receiver != null) {
            mContext.unregisterReceiver(receiver)
            mSMSReceiver = null
        }
    }

    fun sendSMSToPND(id: Int, senderNumber: String?, message: String?) {
        // The SMS is sent only if the client supports the same endpoint it is sent on; otherwise
        // it is dropped with a debug log.
        if (mCapabilitiesEndpointHandler.doesClientSupportEndpoint(20)) {
            val incomingSmsBuilder = P2PMessaging.IncomingSms.newBuilder()
                    .setSmsId(id)
                    .setSenderNumber(senderNumber)
            incomingSmsBuilder.messageContent = message
            val serverContainerMessage = P2PMessaging.SmsServerContainer.newBuilder()
            // The IncomingSms has to be wrapped in an SmsServerContainer before it goes to the
            // channel.
            serverContainerMessage.incomingSms = incomingSmsBuilder.build()
            mNotificationReplyChannel.sendMessage(20,
                    serverContainerMessage.build())
        } else {
            Logger.d("Not sending SMS, as the client does not support the endpoint")
        }
    }

    fun destroy() {
        // Disposing first stops any later emission from re-registering receivers after they are
        // released below.
        compositeDisposable.dispose()
        stopListeningToIncomingSmsFromSystem()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiveSMSListener)
    }

    companion object {
        private const val INCOMING_SMS_FILTER_ACTION = "android.provider.Telephony.SMS_RECEIVED"
        private const val SMS_PRIORITY = 999
        
        /**
         * @return true if any of the following permissions have NOT been granted:
         * android.permission.RECEIVE_SMS, android.permission.SEND_SMS
         */
        fun areSmsPermissionsMissing(appContext: Context?): Boolean {
            // A null context throws here because of the `!!`. SEND_SMS is checked only when
            // RECEIVE_SMS is granted.
            return ContextCompat.checkSelfPermission(appContext!!, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(appContext, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED
        }
    }
}
