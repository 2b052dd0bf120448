/*
 * Shows the screen that gets the user ready to connect a device: a toolbar, a title, an icon, six
 * numbered instruction steps, two text links and a scan button. The fragment is the view half of a
 * presenter built in onAttach from injected collaborators. Taps go to the presenter as
 * UserActions, and the presenter calls back through ViewActions to start the QR scanner, ask for
 * Bluetooth, show a Play Services dialog or show loading. Answers from started activities and from
 * the permission request come back through onActivityResult and onRequestPermissionsResult and are
 * forwarded to the presenter. onCreateView must run before onStart or showLoading touch the views.
 */
package com.obsatro.mydrive.gui.connectflow

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECEIVE_SMS
import android.Manifest.permission.SEND_SMS
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.percentlayout.widget.PercentRelativeLayout

import com.google.android.gms.common.GoogleApiAvailability
import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.logging.Log
import com.obsatro.mydrive.commons.utils.MyDriveUtils.checkPermission
import com.obsatro.mydrive.gui.Animations
import com.obsatro.mydrive.gui.initializeToolbar
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator
import com.obsatro.mydrive.gui.connectflow.presenter.ReadyToConnectContract.UserActions
import com.obsatro.mydrive.gui.connectflow.presenter.ReadyToConnectContract.ViewActions
import com.obsatro.mydrive.gui.connectflow.presenter.ReadyToConnectPresenter
import com.obsatro.mydrive.gui.model.PNDInformation
import com.obsatro.pnd.PndController
import com.obsatro.pnd.bluetooth.BluetoothManager

import dagger.android.support.DaggerFragment

import javax.inject.Inject

/**
 * Implements ViewActions so the presenter can drive it; view references are nullable fields set in
 * onCreateView and read with non-null assertions afterwards, so calling the view methods before
 * the view exists throws.
 */
@Log(tag = "ConnectReadyFragment")
class ReadyToConnectFragment : DaggerFragment(), ViewActions {

    @Inject @Suppress("LateinitUsage")
    lateinit var connectFlowController: ConnectFlowController
    /**
     * Progress bar that showLoading fades in and showMainContent hides; null until onCreateView.
     */
    private var mLoadingAnimationLayout: ProgressBar? = null
    /**
     * Fade length in milliseconds, read from resources in onCreateView; it stays zero until then,
     * which would make the fades instant.
     */
    private var mFadeAnimationDurationInMS: Int = 0
    private var mMainContentLayout: PercentRelativeLayout? = null

    @Inject @Suppress("LateinitUsage")
    lateinit var navigator: ConnectFlowNavigator

    @Inject @Suppress("LateinitUsage") lateinit var pndController: PndController

    @Inject @Suppress("LateinitUsage") lateinit var bluetoothManager: BluetoothManager

    @Inject @Suppress("LateinitUsage") lateinit var analyticsManager: AnalyticsManager

    /**
     * Presenter created in onAttach and disposed in onDetach; being lateinit, any read before
     * onAttach throws.
     */
    @Suppress("LateinitUsage")
    lateinit var mUserActions: UserActions

    companion object {

        /**
         * Request codes that let the result callbacks tell which call an answer belongs to, so
         * they must stay distinct.
         */
        private const val SCAN_QR_CODE = 1
        private const val REQUEST_ENABLE_BT = 2
        private const val REQUEST_PERMISSIONS = 123
        private const val REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001

        fun newInstance(): ReadyToConnectFragment {
            return ReadyToConnectFragment()
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start resets to the main content, so a screen left mid-fade by showLoading comes
        // back fully visible.
        showMainContent()
    }

    private fun showMainContent() {
        // Running fades are cancelled first so an unfinished alpha animation cannot overwrite the
        // values set below.
        mMainContentLayout!!.animate().cancel()
        mLoadingAnimationLayout!!.animate().cancel()
        mMainContentLayout!!.visibility = View.VISIBLE
        mMainContentLayout!!.alpha = 1f
        mLoadingAnimationLayout!!.visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        // super.onAttach comes first because DaggerFragment injects the lateinit fields there, and
        // the presenter below needs them.
        super.onAttach(context)
        mUserActions = ReadyToConnectPresenter(
                this,
                connectFlowController,
                navigator,
                bluetoothManager,
                analyticsManager,
                pndController)
    }

    override fun onDetach() {
        // The presenter is disposed before the fragment detaches, so it stops calling back into a
        // detached view.
        mUserActions.dispose()
        super.onDetach()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.connect_ready_screen, container, false)!!

        mLoadingAnimationLayout = view.findViewById(R.id.pb_loading)
        mFadeAnimationDurationInMS = resources.getInteger(R.integer.tt_quick_animation_duration_in_ms)
        mMainContentLayout = view.findViewById(R.id.prl_main_content)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's back arrow goes to the presenter rather than straight to the activity.
        initializeToolbar(toolbar, { mUserActions.onBackPressed() },
                R.string.tt_mobile_menu_traffic_checker)
        val title = view.findViewById<TextView>(R.id.tv_title)
        title.setText(R.string.tt_pairingready_screen_title)
        val icon = view.findViewById<ImageView>(R.id.iv_image)
        icon.setImageResource(R.drawable.ic_prato_android_connect)
        // Each call fills one included step layout; the shown number is passed explicitly, so
        // reordering the ids does not renumber the steps.
        setInstructionStep(view, R.id.inc_step1, 1, R.string.tt_pairing_instruction_getready_step1)
        setInstructionStep(view, R.id.inc_step2, 2, R.string.tt_pairing_instruction_getready_step2)
        setInstructionStep(view, R.id.inc_step3, 3, R.string.tt_pairing_instruction_getready_step3)
        setInstructionStep(view, R.id.inc_step4, 4, R.string.tt_pairing_instruction_getready_step4)
        setInstructionStep(view, R.id.inc_step5, 5, R.string.tt_pairing_instruction_getready_step5)
        setInstructionStep(view, R.id.inc_step6, 6, R.string.tt_pairing_instruction_getready_step6)
        val noBluetooth = view.findViewById<TextView>(R.id.tv_no_bluetooth)
        noBluetooth.setOnClickListener { mUserActions.onNoBluetoothPressed() }
        val needHelp = view.findViewById<TextView>(R.id.tv_need_help)
        needHelp.setOnClickListener { mUserActions.onNeedHelpPressed() }
        val btnScan = view.findViewById<Button>(R.id.btn_scan_code)
        btnScan.setOnClickListener {
            // Collects only the permissions not yet granted, in a fixed order. If none is missing
            // the scan starts at once; otherwise one request asks for the missing ones and
            // onRequestPermissionsResult resumes the flow. For example, with only CAMERA and
            // SEND_SMS missing, the array sent is [CAMERA, SEND_SMS].
            val permissionsNeeded = mutableListOf<String>()
            if (!checkPermission(activity, CAMERA)) {
                permissionsNeeded.add(CAMERA)
            }
            if (!checkPermission(activity, READ_CONTACTS)) {
                permissionsNeeded.add(READ_CONTACTS)
            }
            if (!checkPermission(activity, READ_PHONE_STATE)) {
                permissionsNeeded.add(READ_PHONE_STATE)
            }
            if (!checkPermission(activity, READ_CALL_LOG)) {
                permissionsNeeded.add(READ_CALL_LOG)
            }
            if (!checkPermission(activity, RECEIVE_SMS)) {
                permissionsNeeded.add(RECEIVE_SMS)
            }
            if (!checkPermission(activity, SEND_SMS)) {
                permissionsNeeded.add(SEND_SMS)
            }

            if (permissionsNeeded.isEmpty()) {
                mUserActions.onScanPressed()
            } else {
                // Requesting through the fragment delivers the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(permissionsNeeded.toTypedArray(), REQUEST_PERMISSIONS)
            }
        }

        return view
    }

    /**
     * Looks up both text views by ids shared by every step, so each step layout must contain
     * tv_step_number and tv_step_text; stepText is a string resource id, not text.
     */
    private fun setInstructionStep(root: View, stepRootId: Int, stepNumber: Int, stepText: Int) {
        val step = root.findViewById<View>(stepRootId)
        val number = step.findViewById<TextView>(R.id.tv_step_number)
        number.text = stepNumber.toString()
        val text = step.findViewById<TextView>(R.id.tv_step_text)
        text.setText(stepText)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The scanner's Play Services result routes to the Play Services path; RESULT_OK must
        // carry the scanned data, or the non-null assertion throws.
        if (requestCode == SCAN_QR_CODE) {
            when (resultCode) {
                QRCodeReaderActivity.RESULT_ERROR_UPDATE_PLAY_SERVICES_REQUIRED -> mUserActions.onUpdatePlayServicesRequired()
                Activity.RESULT_OK -> mUserActions.onQRCodeScanSuccess(
                        data!!.getParcelableExtra<PNDInformation>("QR_DATA_RESULT_ID"))
                // A cancelled scan is ignored.
                Activity.RESULT_CANCELED -> {}
                else -> mUserActions.onQRCodeScanFailed()
            }
        }
        // The Bluetooth request reports back only on RESULT_OK; a refused or cancelled request
        // produces no presenter call.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            mUserActions.onBluetoothDialogDismissed()
        }
    }

    override fun scanQRCode() {
        // Starting from the fragment routes the scanner's result back here under SCAN_QR_CODE.
        startActivityForResult(Intent(context, QRCodeReaderActivity::class.java), SCAN_QR_CODE)
        Animations.nextScreenAnimation(activity)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        // Only this request's answer starts the scan, and only when every permission was granted.
        // An empty grantResults does not pass, since it means the request was interrupted.
        if (requestCode == REQUEST_PERMISSIONS
                && grantResults.isNotEmpty()
                && grantResults.all { it == PERMISSION_GRANTED }) {
            mUserActions.onScanPressed()
        } else {
            // Other request codes and any denied permission go to default handling, so a denial
            // leaves the screen unchanged and no scan starts.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun showEnablingBluetoothDialog() {
        // getDefaultAdapter returns null on devices without Bluetooth, so those get a short toast
        // instead of the system prompt.
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        if (btAdapter == null) {
            Toast.makeText(activity, "Bluetooth not supported.", Toast.LENGTH_SHORT).show()
            return
        }
        // The system prompt's answer returns to onActivityResult with REQUEST_ENABLE_BT.
        startActivityForResult(Intent(ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
    }

    override fun showUpdatePlayServicesMessage() {
        val googleApi = GoogleApiAvailability.getInstance()
        // The error dialog comes from the current availability status; getErrorDialog can return
        // null when that status has no recovery dialog, hence the safe call below.
        val dialog = googleApi.getErrorDialog(activity,
                googleApi.isGooglePlayServicesAvailable(context),
                REQUEST_CODE_RECOVER_PLAY_SERVICES)
        dialog?.show()
    }

    override fun showLoading() {
        // The cross-fade starts from fixed alphas, loading at 0 and content at 1, so both animate
        // their full range over mFadeAnimationDurationInMS. The content ends transparent but still
        // VISIBLE; the next onStart restores it through showMainContent.
        mLoadingAnimationLayout!!.visibility = View.VISIBLE
        mLoadingAnimationLayout!!.alpha = 0f
        mMainContentLayout!!.alpha = 1f
        // duration is set on the animator returned by alpha, which starts on its own without an
        // explicit start call.
        mLoadingAnimationLayout!!.animate().alpha(1f).duration = mFadeAnimationDurationInMS.toLong()
        mMainContentLayout!!.animate().alpha(0f).duration = mFadeAnimationDurationInMS.toLong()
    }
}
