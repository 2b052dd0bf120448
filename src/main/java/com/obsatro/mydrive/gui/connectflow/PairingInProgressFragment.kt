/*
 * Shows a waiting screen while a presenter pairs with the navigation device, and acts as that
 * presenter's view. The presenter is created in onAttach, which runs before onCreateView, and it
 * starts pairing at once. The pause, resume and view-destroy callbacks are forwarded to it. The
 * presenter drives the screen through showText, showErrorDialog, showUnpairRequiredDialog and
 * showBTSettings. Answers to the unpair dialog go back to it only while the fragment is attached.
 */
package com.obsatro.mydrive.gui.connectflow

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.obsatro.mydrive.R
import com.obsatro.mydrive.authentication.gui.AlertDialogFragment
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator
import com.obsatro.mydrive.gui.connectflow.presenter.PairingInProgressContract
import com.obsatro.mydrive.gui.connectflow.presenter.PairingInProgressPresenter
import com.obsatro.pnd.PndController

import dagger.android.support.DaggerFragment

import javax.inject.Inject

class PairingInProgressFragment : DaggerFragment(), PairingInProgressContract.ViewActions {
    companion object {
        fun newInstance() = PairingInProgressFragment()
    }

    /**
     * Set in onCreateView. showText dereferences it with !!, so it throws if the view has not been
     * created yet.
     */
    private var mPairingText: TextView? = null

    private var mUserActions: PairingInProgressContract.UserActions? = null

    @Inject
    lateinit var navigator: ConnectFlowNavigator

    @Inject
    lateinit var pndController: PndController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.connect_loading_screen, container, false)
        val connectTitle = rootView.findViewById<TextView>(R.id.tv_title)
        connectTitle.setText(R.string.tt_connectwait_screen_title)
        mPairingText = rootView.findViewById(R.id.tv_reminder)
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is available from onAttach on, so activity!! gets it here. A new
        // presenter is created and pairing restarts on every attach.
        mUserActions = PairingInProgressPresenter(this, activity!!, navigator, pndController)
        mUserActions?.startPairing()
    }

    override fun onDetach() {
        // The dialog listeners use mUserActions?., so they do nothing after detach.
        mUserActions = null
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
        mUserActions?.pause()
    }

    override fun onResume() {
        super.onResume()
        mUserActions?.resume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is destroyed when the view goes, before onDetach drops the reference.
        mUserActions?.destroy()
    }

    /**
     * activity?.let skips the dialog when the fragment is not attached. The dialog is shown
     * through the activity's fragment manager with no tag.
     */
    override fun showErrorDialog() {
        activity?.let {
            AlertDialogFragment.newInstance(R.string.tt_pairing_failed_title, R.string.tt_pairing_failed_message,
                    R.string.tt_mobile_alert_dialog_button_ok)
                    .show(it.supportFragmentManager, null)
        }
    }

    /**
     * Settings goes to onDialogSettingsPressed. OK and any cancel, such as a back press or tapping
     * outside, both go to onDialogOkPressed, so the presenter gets an answer whichever way the
     * dialog is closed.
     */
    override fun showUnpairRequiredDialog() {
        activity?.let {
            val build = AlertDialog.Builder(it)
            build.setMessage(R.string.alert_dialog_un_pair_bluetooth_message)
                    .setPositiveButton(R.string.alert_dialog_button_settings, { _, _ ->
                        mUserActions?.onDialogSettingsPressed()
                    })
                    .setNegativeButton(R.string.tt_mobile_alert_dialog_button_ok, { _, _ ->
                        mUserActions?.onDialogOkPressed()
                    })
                    .setOnCancelListener { _ ->
                        mUserActions?.onDialogOkPressed()
                    }
            build.create().show()
        }
    }

    override fun showText() {
        mPairingText!!.visibility = View.VISIBLE
    }

    override fun showBTSettings() {
        // Opens the system Bluetooth settings screen as a new activity.
        startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
    }
}
