/*
 * Shows the manual SPP instructions for connecting a NAV4 device and moves the connect flow on to
 * the ready-to-go screen. When the view is created it makes sure PndController has a NAV4 device
 * selected. It then watches the saved device, so a connected NAV4 device advances the flow by
 * itself, and the OK button does the same by hand. Both subscriptions share one
 * CompositeDisposable that is cleared with the view. Leaving through the toolbar goes through
 * back, which removes the fake NAV4 device before navigating.
 */
package com.obsatro.mydrive.gui.connectflow

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.logging.Log
import com.obsatro.mydrive.gui.Animations
import com.obsatro.mydrive.gui.MyDriveInstructionHelper
import com.obsatro.mydrive.gui.initializeToolbar
import com.obsatro.mydrive.gui.activities.HowToConnectActivity
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator
import com.obsatro.pnd.PndController
import com.obsatro.pnd.model.NavigationDevice

import dagger.android.support.DaggerFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import jonathanfinerty.once.Once

@Log(tag = "ConnectNav4SPPInstructionsFragment")
class Nav4SPPInstructionsFragment : DaggerFragment() {
    companion object {
        fun newInstance() = Nav4SPPInstructionsFragment()
    }

    @Inject
    lateinit var controller: ConnectFlowController

    @Inject
    lateinit var navigator: ConnectFlowNavigator

    @Inject
    lateinit var pndController: PndController

    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.connect_nav4_spp_instructions_screen, container, false) as ViewGroup
        // Toolbar navigation goes through back, not straight to the navigator, so the fake NAV4
        // device is removed first.
        initializeToolbar(rootView) {
            back()
        }
        val imageView = rootView.findViewById<ImageView>(R.id.iv_image)
        imageView.setImageResource(R.drawable.ic_tt_services_large)
        val titleView = rootView.findViewById<TextView>(R.id.tv_title)
        titleView.setText(R.string.tt_connect_manualspp_title)
        MyDriveInstructionHelper.setInstructionStep(rootView, R.id.inc_step1, 1, R.string.tt_connect_manualspp_step1, 0)
        MyDriveInstructionHelper.setInstructionStep(rootView, R.id.inc_step2, 2, R.string.tt_connect_manualspp_step2, 0)
        MyDriveInstructionHelper.setInstructionStep(rootView, R.id.inc_step3, 3, R.string.tt_connect_manualspp_step3, 0)
        val helpView = rootView.findViewById<View>(R.id.tv_need_help)
        // The help link opens the separate how-to-connect tutorial.
        helpView.setOnClickListener {
            startTutorial()
        }

        val buttonView = rootView.findViewById<View>(R.id.btn_ok)

        // Select a NAV4 device when none is known yet
        compositeDisposable.add(Schedulers.computation().scheduleDirect {
            // blockingFirst waits on the computation thread for the first device list only, so the
            // check uses the list as it is now and ignores later updates. For example, a list
            // holding only non-NAV4 devices, or an empty list, makes none return true and a NAV4
            // device is selected. activity!! requires the fragment to still be attached when this
            // runs.
            val devices = pndController.devices.blockingFirst()
            if (devices.none { it.type == NavigationDevice.Type.NAV4 }) {
                pndController.setSelectedDevice(NavigationDevice.nav4(activity!!)).blockingAwait()
            }
        })

        // Only saved devices that are NAV4 and connected pass the filter, so every mapped value is
        // true and distinctUntilChanged lets at most one through per subscription. readyToGo
        // therefore fires once, when a connected NAV4 device first appears.
        compositeDisposable.add(pndController.savedDevice
                .filter { it.type == NavigationDevice.Type.NAV4 && it.connected }
                .map { it.connected }
                .distinctUntilChanged()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    readyToGo()
                }, { e ->
                    android.util.Log.e(this::class.java.simpleName, "onCreateView: ", e)
                }))

        // Lets the user continue by hand without waiting for the connection.
        buttonView.setOnClickListener {
            readyToGo()
        }

        return rootView
    }

    /**
     * Opens the ready-to-go screen and marks the "ConnectNav4SPPInstructions" tag done in Once, so
     * Once reports this screen as completed afterwards.
     */
    private fun readyToGo() {
        navigator.openReadyToGo()
        Once.markDone("ConnectNav4SPPInstructions")
    }

    override fun onDestroyView() {
        // clear, not dispose, so the composite still accepts subscriptions if the view is created
        // again. Stops readyToGo from firing and the NAV4 selection from running after the view is
        // gone.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    fun back() {
        Schedulers.computation().scheduleDirect {
            // Waits for the fake NAV4 device to be removed before leaving, so the device selected
            // in onCreateView does not stay selected. navigator.back then runs on the main thread,
            // where the fragment manager has to pop the back stack.
            pndController.removeFakeNav4Device().blockingAwait()
            AndroidSchedulers.mainThread().scheduleDirect { navigator.back() }
        }
    }

    private fun startTutorial() {
        // Starts the tutorial as its own activity, then applies the next-screen transition to the
        // hosting activity.
        startActivity(Intent(context, HowToConnectActivity::class.java))
        Animations.nextScreenAnimation(activity)
    }
}
