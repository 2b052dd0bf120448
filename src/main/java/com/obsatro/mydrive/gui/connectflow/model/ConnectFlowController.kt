/*
 * Singleton that records whether the connect flow is in startup mode and forwards QR-code errors
 * and skips to ConnectFlowNavigator.
 */
package com.obsatro.mydrive.gui.connectflow.model

import android.util.Log
import io.reactivex.disposables.CompositeDisposable
import javax.annotation.ParametersAreNonnullByDefault
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
@ParametersAreNonnullByDefault
class ConnectFlowController @Inject constructor(private val navigator: ConnectFlowNavigator) {

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private var mInStartUpFlow = false

    init {
        Log.d("ConnectFlowController", "init: creating ConnectFlowController")
    }

    /**
     * Because the object is a singleton, the flag keeps its value across screens until the next
     * bind call.
     */
    fun bind(inStartUpFlow: Boolean) {
        mInStartUpFlow = inStartUpFlow
    }

    fun inStartUpFlow() : Boolean {
        return mInStartUpFlow
    }

    fun qrCodeError() {
        navigator.openQRCodeError()
    }

    fun skip() {
        navigator.exitFlow()
    }

    fun unbind() {}

}
