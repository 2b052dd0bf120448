/*
 * Shows a screen that asks for the contacts, phone state, call log and SMS runtime permissions,
 * then routes the user depending on whether it was opened in the startup flow. The startup flag
 * comes from the arguments bundle filled by newInstance and is read again on every access. In
 * startup mode, both "not now" and a full grant lead forward through ConnectFlowNavigator: to the
 * notifications screen when PndController reports that notifications must be enabled, otherwise to
 * the ready screen. Outside startup, a toolbar back action replaces the "not now" button, and
 * leaving the screen pops the parent back stack.
 */
package com.obsatro.mydrive.gui.connectflow

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.utils.MyDriveUtils
import com.obsatro.mydrive.gui.initializeToolbar
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator
import com.obsatro.pnd.PndController
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class RequestPermissionsFragment : DaggerFragment() {

    @Inject lateinit var navigator: ConnectFlowNavigator

    @Inject lateinit var pndController: PndController

    private val compositeDisposable = CompositeDisposable()

    /**
     * Missing arguments or a missing key read as false, so a fragment created without newInstance
     * behaves as the non-startup variant.
     */
    private val startupFlow get() = arguments?.getBoolean(KEY_STARTUP_FLOW) == true

    /**
     * Request code matched in onRequestPermissionsResult; results that carry any other code are
     * passed to super.
     */
    private val REQUEST_PERMISSIONS = 123

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_request_permissions, container, false)
        val giveMePermissionButton = view.findViewById<Button>(R.id.give_permission)
        val soNotNowButton = view.findViewById<Button>(R.id.btn_not_now)

        soNotNowButton.setOnClickListener {
            nextScreen()
        }

        // Outside the startup flow the user can only leave through the toolbar, because the skip
        // button is removed from the layout.
        if (!startupFlow) {
            initializeToolbar(view.findViewById(R.id.toolbar), {
                parentFragmentManager.popBackStack()
            }, "")
            soNotNowButton.visibility = View.GONE
        }

        giveMePermissionButton.setOnClickListener {

            // Only permissions that checkPermission reports as missing are collected, so the
            // system dialog asks for nothing already held. For example, if contacts and phone
            // state are held, the array contains the call log, RECEIVE_SMS and SEND_SMS entries.
            var permissionsArray = ArrayList<String>()

            if (!MyDriveUtils.checkPermission(activity, Manifest.permission.READ_CONTACTS)) {
                permissionsArray.add(Manifest.permission.READ_CONTACTS)
            }

            if (!MyDriveUtils.checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                permissionsArray.add(Manifest.permission.READ_PHONE_STATE)
            }

            if (!MyDriveUtils.checkPermission(activity, Manifest.permission.READ_CALL_LOG)) {
                permissionsArray.add(Manifest.permission.READ_CALL_LOG)
            }

            if (!MyDriveUtils.checkPermission(activity, Manifest.permission.RECEIVE_SMS)) {
                permissionsArray.add(Manifest.permission.RECEIVE_SMS)
            }

            if (!MyDriveUtils.checkPermission(activity, Manifest.permission.SEND_SMS)) {
                permissionsArray.add(Manifest.permission.SEND_SMS)
            }

            if (permissionsArray.isNotEmpty()) {
                requestPermissions(permissionsArray.toTypedArray(), REQUEST_PERMISSIONS)
            }
            else {
                // When nothing is missing, this pops the parent back stack directly and skips the
                // startup branching in nextScreen.
                parentFragmentManager.popBackStack()
            }
        }

        return view
    }

    override fun onPause() {
        compositeDisposable.clear()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A single denial, or an interrupted request with no results, makes this false, so the
        // user stays on this screen and can tap the button again.
        val permited = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

        // A denied or interrupted result with this request code also reaches super, so nothing
        // navigates and the screen stays open.
        if (requestCode == REQUEST_PERMISSIONS && permited) {
            nextScreen()
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The single exit path shared by "not now" and a full grant; the startup flag decides between
     * moving forward in the flow and returning to the previous screen.
     */
    private fun nextScreen() {
        if (startupFlow) {
            if (pndController.needsNotificationsEnabled()) {
                navigator.openEnableNotifications()
            }
            else {
                navigator.openReadyToGo()
            }
        }
        else {
            parentFragmentManager.popBackStack()
        }
    }

    companion object {
        private const val KEY_STARTUP_FLOW = "startup_flow"

        /**
         * The flag is kept in the arguments bundle, so a recreated fragment still has it.
         */
        fun newInstance(startupFlow: Boolean): RequestPermissionsFragment {
            val fragment = RequestPermissionsFragment()
            fragment.arguments = Bundle().apply { putBoolean(KEY_STARTUP_FLOW, startupFlow) }
            return fragment
        }
    }
}
