package com.obsatro.mydrive.applink

import android.content.Context
import android.util.Log
import com.obsatro.mydrive.commons.service.ChainBuilder
import com.obsatro.mydrive.commons.service.Container

/**
 * This is the main interface to trigger setting up and tearing down of the AppLink service.
 */
class AppLink(val context: Context) {
    private var container: Container? = null
    private var listener: StateListener? = null

    interface StateListener {
        /**
         * Invoked when the AppLink initialization is done and the communication services are started.
         */
        fun onConnecting(address: String? = null)

        /**
         * Invoked when a connection is set up.
         */
        fun onConnected(address: String? = null)

        /**
         * Invoked when all AppLink services are shut down.
         */
        fun onDisconnected(address: String? = null)

        /**
         * Invoked when there is an error setting up the service.
         */
        fun onError(t: Throwable)
    }

    /**
     * Starts up the AppLink service. StateListener must be set before calling this method.
     */
    fun startAppLink() {
        // Does nothing if a container already runs or no listener is set. A second call cannot
        // start a second chain, and a call before setStateListener is ignored without notice.
        if (container == null && listener != null) {
            Log.d("AppLink", "startAppLink: starting applink container")

            val builder = PhoneChainBuilder(context, defaultExceptionHandler, listener!!)
            createAndStartContainer(builder)
        }
    }

    private fun createAndStartContainer(builder: ChainBuilder) {
        container = builder.buildChain()
        // buildChain returns null when setup failed, and the error has already gone to
        // defaultExceptionHandler. The container then stays null, so a later startAppLink can try
        // again.
        if (container != null) {
            container!!.start()
            listener?.onConnecting()
        }
    }

    /**
     * Call this method to shut down the AppLink service completely.
     */
    fun stopAppLink() {
        Log.d("AppLink", "stopAppLink: stopping applink container")
        stopConnectivityService()
    }

    private fun stopConnectivityService() {
        container?.shutDown()
        // Clearing the field lets a later startAppLink build a fresh chain. It is also harmless
        // when nothing was started.
        container = null
    }

    /**
     * Use this method to register callback for various state changes within the AppLink service.
     */
    fun setStateListener(listener: StateListener) {
        this.listener = listener
    }

    /**
     * Default exception handler to handle uncaught exceptions from other threads.
     */
    private val defaultExceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
        e.printStackTrace()
        // This can run on a queue thread rather than the caller's thread, so onError must not
        // assume the main thread.
        listener?.onError(e)
    }
}
