/*
 * Runs the first connect screen, where the user either starts connecting a device or skips. It
 * also watches the device list to offer a shortcut when a paired device already exists during the
 * start-up flow. Button taps go to a ConnectStartPresenter built in onActivityCreated. The device
 * subscription lives in a CompositeDisposable and the dialog in a nullable field, and
 * onDestroyView tears both down. Choosing to connect from the dialog picks the next screen from
 * missing permissions, notification state and the device's phone features.
 */
package com.obsatro.mydrive.gui.connectflow

import android.Manifest
import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.utils.MyDriveUtils
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator
import com.obsatro.mydrive.gui.connectflow.presenter.ConnectStartContract
import com.obsatro.mydrive.gui.connectflow.presenter.ConnectStartPresenter
import com.obsatro.pnd.PndController
import com.obsatro.pnd.model.NavigationDevice

import dagger.android.support.DaggerFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class ConnectStartFragment : DaggerFragment(), ConnectStartContract.ViewActions {

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var pndController: PndController

    @Inject
    lateinit var controller: ConnectFlowController

    @Inject
    lateinit var navigator: ConnectFlowNavigator

    /**
     * Set in onActivityCreated, which runs after onCreateView. The click lambdas only read it when
     * tapped, so they reach the presenter even though they are attached first.
     */
    private lateinit var mUserActions: ConnectStartContract.UserActions

    /**
     * Holds the device-list subscription; clear() rather than dispose() leaves it usable for a new
     * subscription when the view is re-created.
     */
    private val compositeDisposable = CompositeDisposable()

    private var existingDeviceDialog: AlertDialog? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mUserActions = ConnectStartPresenter(controller, navigator, analyticsManager)
        mUserActions.triggerLoginGoogleAnalytics()
    }

    override fun onDestroyView() {
        // Stops device updates and drops the dialog so neither outlives the view it belongs to.
        compositeDisposable.clear()
        existingDeviceDialog?.dismiss()
        existingDeviceDialog = null
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.connect_start_screen, container, false)
        rootView.findViewById<TextView>(R.id.tv_title).setText(R.string.tt_pairing_screen_title)
        rootView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_prato_connect)

        rootView.findViewById<Button>(R.id.btn_connect_device).let { button ->
            button.setOnClickListener { mUserActions.onConnectADevicePressed() }
        }

        rootView.findViewById<Button>(R.id.btn_skip).let { button ->
            button.setOnClickListener { mUserActions.onNotNowPressed() }
        }

        compositeDisposable.add(pndController.devices
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Keeps valid, pairable devices and takes the first one that is selected or
                    // pairable; an empty list yields null, and then nothing is shown.
                    val device = it.filter { device -> device.isValid() && device.isPairable() }
                            .let { devices -> devices.firstOrNull { device -> device.selected || device.isPairable() } }
                    // Each emission can reopen the dialog, but only during the start-up flow and
                    // only for a device already paired.
                    if (controller.inStartUpFlow() && device != null && device.paired) {
                        showExistingDeviceDialog(device)
                    }
                },
                        { Log.e(this.javaClass.simpleName, "onCreateView: ", it) })
        )

        return rootView
    }

    private fun showExistingDeviceDialog(device: NavigationDevice?) {
        // Closing any earlier dialog first keeps repeated device emissions from stacking dialogs.
        existingDeviceDialog?.dismiss()
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.connect_flow_existing_device_title)
                .setMessage(getString(R.string.connect_flow_existing_device_message, device?.name))
                .setPositiveButton(R.string.connect_flow_existing_device_action_connect) { _, _ ->
                    val neededPermissions = neededPermissionsToEnable()
                    val supportsPhoneFeatures =
                            (device!!.notificationsSupported() || device.voiceSupported() || device.type == NavigationDevice.Type.NORMAL)
                    // The order decides the screen. For a device with phone features and CAMERA
                    // not granted, permissions are requested even if notifications are also
                    // needed. A non-NORMAL device with neither notifications nor voice skips both
                    // checks and goes straight to ready-to-go.
                    if (neededPermissions.isNotEmpty() && supportsPhoneFeatures) {
                        navigator.openRequestPermissions()
                    } else if (pndController.needsNotificationsEnabled() && supportsPhoneFeatures) {
                        navigator.openEnableNotifications()
                    } else {
                        navigator.openReadyToGo()
                    }
                }
                .setNegativeButton(R.string.tt_mobile_cancel) { dialog, _ ->
                    compositeDisposable.clear()
                    dialog.dismiss()
                    existingDeviceDialog = null
                }
        existingDeviceDialog = builder.create()
        existingDeviceDialog?.show()
    }

    /**
     * Checks six runtime permissions in a fixed order and returns those for which checkPermission
     * is false. For example, with only SEND_SMS failing the list is [SEND_SMS], and with none
     * failing it is empty.
     */
    private fun neededPermissionsToEnable(): ArrayList<String> {
        val requiredPermissions = ArrayList<String>()
        if (!MyDriveUtils.checkPermission(activity, Manifest.permission.CAMERA)) {
            requiredPermissions.add(Manifest.permission.CAMERA)
        }
        if (!MyDriveUtils.checkPermission(activity, Manifest.permission.READ_CONTACTS)) {
            requiredPermissions.add(Manifest.permission.READ_CONTACTS)
        }
        if (!MyDriveUtils.checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            requiredPermissions.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (!MyDriveUtils.checkPermission(activity, Manifest.permission.READ_CALL_LOG)) {
            requiredPermissions.add(Manifest.permission.READ_CALL_LOG)
        }
        if (!MyDriveUtils.checkPermission(activity, Manifest.permission.RECEIVE_SMS)) {
            requiredPermissions.add(Manifest.permission.RECEIVE_SMS)
        }
        if (!MyDriveUtils.checkPermission(activity, Manifest.permission.SEND_SMS)) {
            requiredPermissions.add(Manifest.permission.SEND_SMS)
        }
        return requiredPermissions
    }

    companion object {

        fun newInstance() = ConnectStartFragment()
    }

}
