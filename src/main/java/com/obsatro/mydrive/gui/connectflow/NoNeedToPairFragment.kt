/*
 * Final screen of the connect flow when no pairing is needed, showing an image and a Next button.
 * Pressing Next marks the "YourTomTomDevice" tag done in Once. It then starts selecting a
 * navigation device without Bluetooth through PndController and finishes the flow as a success.
 * The write's subscription is kept in compositeDisposable. The toolbar back action goes straight
 * to the navigator.
 */
package com.obsatro.mydrive.gui.connectflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar

import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.logging.Log
import com.obsatro.mydrive.gui.initializeToolbar
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator
import com.obsatro.pnd.PndController
import com.obsatro.pnd.model.NavigationDevice

import dagger.android.support.DaggerFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import jonathanfinerty.once.Once

@Log(tag = "ConnectNoNeedToPairFragment")
class NoNeedToPairFragment : DaggerFragment() {
    companion object {
        fun newInstance() = NoNeedToPairFragment()
    }

    @Inject
    lateinit var controller: ConnectFlowController

    @Inject
    lateinit var navigator: ConnectFlowNavigator

    @Inject
    lateinit var pndController: PndController

    /**
     * Holds the device-write subscriptions started by Next, and each press adds one more.
     */
    internal val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.connect_no_need_to_pair_screen, container, false)
        val toolbar = (rootView.findViewById<Toolbar>(R.id.toolbar))
        initializeToolbar(toolbar, {
            navigator.back()
        }, R.string.tt_mobile_menu_traffic_checker)

        val imageView = rootView.findViewById<ImageView>(R.id.iv_image)
        imageView.setImageResource(R.drawable.ic_prato_set)

        val nextButton = rootView.findViewById<Button>(R.id.btn_next)
        nextButton.setOnClickListener {
            // Marked done before the device write starts, so the tag stays marked whatever the
            // write's outcome.
            Once.markDone("YourTomTomDevice")

            // Selects a device with no Bluetooth link. The write runs on a computation thread, and
            // both logs return to the main thread.
            val writeDeviceDisposable = pndController.setSelectedDevice(NavigationDevice.withoutBT(activity!!))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Action {
                                android.util.Log.d(this::class.java.simpleName, "onCreateView: set navigation device to NO BLUETOOTH DEVICE")
                            },
                            Consumer { throwable ->
                                android.util.Log.e(this::class.java.simpleName, "onCreateView: failed to set navigation device", throwable)
                            }
                    )

            compositeDisposable.add(writeDeviceDisposable)

            // Called as soon as the write is subscribed, not when it completes. The write's
            // success or failure only reaches the log.
            navigator.finishWithSuccess()
        }

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
    }
}
