/*
 * Shows a screen for an already connected device, with a toolbar and a button that starts
 * ConnectFlowActivity so another device can be paired. The host activity must implement
 * ActionBarController: its toolbar is switched off in onActivityCreated and back on in onDetach. A
 * successful result for REQUEST_SELECT_DEVICE sets mNewDevicePaired, and the next onResume then
 * goes to the home screen.
 */
package com.obsatro.mydrive.gui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.ActionBarController
import com.obsatro.mydrive.gui.Animations
import com.obsatro.mydrive.gui.Navigator
import com.obsatro.mydrive.gui.connectflow.ConnectFlowActivity
import com.obsatro.mydrive.gui.initializeToolbar
import dagger.android.support.DaggerFragment
import javax.inject.Inject

class YourTomTomDeviceFragment : DaggerFragment() {

    @Inject
    lateinit var navigator: Navigator

    /**
     * Set only once the cast in onActivityCreated succeeds; stays null if the fragment has no
     * activity.
     */
    private var mActionBarController: ActionBarController? = null

    /**
     * Set only by onActivityResult and never reset.
     */
    private var mNewDevicePaired = false

    //
    // Android Fragment Lifecycle
    //

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity

        try {
            // The cast is to a nullable type, so a null activity gives null and does not throw.
            mActionBarController = activity as ActionBarController?
            mActionBarController?.disableToolBar()
        } catch (e: ClassCastException) {
            // Rethrown with a clearer message so a host that does not implement the interface
            // fails at once.
            throw ClassCastException("$activity must implement ActionBarController")
        }
    }

    override fun onResume() {
        super.onResume()
        // onActivityResult runs before onResume when the connect flow returns, so a new pairing
        // leads straight to home.
        if (mNewDevicePaired) {
            navigator.home()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Undoes the disableToolBar call made in onActivityCreated.
        mActionBarController?.enableToolBar()
    }
    //
    // Override Android sdk (Fragment lifecycle)
    //

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentRootView = inflater.inflate(R.layout.connect_no_need_to_pair_screen, container, false)

        val toolbar = fragmentRootView.findViewById<Toolbar>(R.id.toolbar)
        val onClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                navigator.home()
            }
        }
        initializeToolbar(toolbar, onClickListener, R.string.tt_mobile_menu_yourdevice)

        val imageView: ImageView = fragmentRootView.findViewById(R.id.iv_image)
        imageView.setImageResource(R.drawable.ic_prato_set)

        val continueButton = fragmentRootView.findViewById<Button>(R.id.btn_next)
        continueButton.setText(R.string.tt_pair_a_different_device)
        continueButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(context, ConnectFlowActivity::class.java)
                intent.putExtra("map_at_end", false)
                intent.putExtra("in_start_up_flow", false)
                intent.putExtra("ready_to_connect", true)
                // Started on the host activity with request code 101, which onActivityResult
                // checks.
                activity!!.startActivityForResult(intent, REQUEST_SELECT_DEVICE)
                Animations.nextScreenAnimation(this@YourTomTomDeviceFragment.activity)
            }
        })

        return fragmentRootView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, or a cancelled flow, leaves the flag unchanged.
        if (requestCode == REQUEST_SELECT_DEVICE && resultCode == Activity.RESULT_OK) {
            mNewDevicePaired = true
        }
    }
    //
    // Companion
    //

    companion object {
        const val REQUEST_SELECT_DEVICE = 101
    }
}
