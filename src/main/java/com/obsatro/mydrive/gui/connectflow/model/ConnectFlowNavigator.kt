/*
 * Singleton that moves the connect flow between screens by passing fragments to an Executor bound
 * at runtime, and sends a screen hit for each screen it opens. bindExecutor must be called before
 * any navigation or back handling, because those calls dereference executor with !! and throw
 * NullPointerException before binding or after unbindExecutor. Back handling tries three handlers
 * in turn: the top fragment, then the back stack, and finally exiting the flow when it is not in
 * startup mode.
 */
package com.obsatro.mydrive.gui.connectflow.model

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.components.OnBackEventListener
import com.obsatro.mydrive.gui.connectflow.ConnectErrorFragment
import com.obsatro.mydrive.gui.connectflow.ConnectHelpFragment
import com.obsatro.mydrive.gui.connectflow.ConnectStartFragment
import com.obsatro.mydrive.gui.connectflow.ConnectSuccessfulFragment
import com.obsatro.mydrive.gui.connectflow.EnableNotificationsFragment
import com.obsatro.mydrive.gui.connectflow.HelpIdentifyDeviceFragment
import com.obsatro.mydrive.gui.connectflow.Nav4CountrySelectFragment
import com.obsatro.mydrive.gui.connectflow.Nav4SPPInstructionsFragment
import com.obsatro.mydrive.gui.connectflow.NoNeedToPairFragment
import com.obsatro.mydrive.gui.connectflow.PairingInProgressFragment
import com.obsatro.mydrive.gui.connectflow.ReadyToConnectFragment
import com.obsatro.mydrive.gui.connectflow.RequestPermissionsFragment
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConnectFlowNavigator @Inject constructor(val analyticsManager: AnalyticsManager) {

    private var executor: Executor? = null

    /**
     * Read only by back(); when true, a back press that nothing else handles returns false so the
     * caller deals with it.
     */
    private var startUpFlow = false

    fun bindExecutor(executor: Executor, startUpFlow: Boolean) {
        this.executor = executor
        this.startUpFlow = startUpFlow
    }

    fun unbindExecutor() {
        executor = null
    }

    fun replaceFragment(fragment: Fragment) {
        // The hit is sent before the executor is dereferenced, so it is recorded even when the
        // call below throws because no executor is bound. The screen name is the fragment's fully
        // qualified class name.
        analyticsManager.sendScreenHit(fragment::class.java.name)
        executor!!.replaceFragment(fragment)
    }

    fun openStartConnect() {
        replaceFragment(ConnectStartFragment.newInstance())
    }

    fun openNoNeedToPair() {
        replaceFragment(NoNeedToPairFragment.newInstance())
    }

    fun openHelpIdentify() {
        replaceFragment(HelpIdentifyDeviceFragment.newInstance())
    }

    fun openNav4CountryList() {
        replaceFragment(Nav4CountrySelectFragment.newInstance())
    }

    fun openNav4SppInstructions() {
        replaceFragment(Nav4SPPInstructionsFragment.newInstance())
    }

    fun openReadyToConnect() {
        replaceFragment(ReadyToConnectFragment.newInstance())
    }

    fun openConnectHelp() {
        replaceFragment(ConnectHelpFragment.newInstance())
    }

    fun openConnecting() {
        replaceFragment(PairingInProgressFragment.newInstance())
    }

    fun openEnableNotifications() {
        replaceFragment(EnableNotificationsFragment.newInstance())
    }

    fun openReadyToGo() {
        replaceFragment(ConnectSuccessfulFragment.newInstance())
    }

    fun finishWithSuccess() {
        executor!!.finishWithSuccess()
    }

    fun exitFlow() {
        executor!!.exitFlow()
    }

    fun openQRCodeError() {
        replaceFragment(
            ConnectErrorFragment.newInstance(
                R.string.tt_connect_qr_error_title,
                R.string.tt_connect_qr_error_text
            )
        )
    }

    /**
     * Returns true when the back press was consumed. For example, in the startup flow with an
     * empty back stack and a top fragment that does not implement OnBackEventListener, all three
     * checks fail and false is returned.
     */
    fun back(): Boolean {
        if (handleBackEventInFragment()) {
            return true
        }
        if (handleBackEventInBackStack()) {
            return true
        }
        if (!startUpFlow) {
            executor!!.exitFlow()
            return true
        }
        return false
    }

    private fun handleBackEventInFragment(): Boolean {
        val topFragment = executor!!.getTopFragment()
        // onBackPressed is called only on a fragment that implements the listener; a null top
        // fragment counts as not handled.
        return topFragment is OnBackEventListener && topFragment.onBackPressed()
    }

    private fun handleBackEventInBackStack(): Boolean {
        return executor!!.popBackStack()
    }

    fun openRequestPermissions() {
        // Always created with startupFlow true, so from here both the grant and "not now" lead
        // forward instead of popping the back stack.
        replaceFragment(RequestPermissionsFragment.newInstance(true))
    }

    /**
     * Contract the hosting screen implements; every navigation call in this class ends up in one
     * of these methods.
     */
    interface Executor {
        fun getTopFragment(): Fragment?
        fun replaceFragment(fragment: Fragment)
        fun showDialogFragment(dialogFragment: DialogFragment)
        fun replaceFragmentWithTag(fragment: Fragment, tag: String)
        fun exitFlow()
        fun finishWithSuccess()
        fun popBackStack(): Boolean
        fun clearBackStack()
    }
}
