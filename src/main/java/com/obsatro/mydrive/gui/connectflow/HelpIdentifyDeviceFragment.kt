/*
 * Shows help for identifying the user's device as four instruction steps, with a toolbar that goes
 * back through the connect flow navigator. Its one button records an analytics event and opens
 * PromotePNDActivity for a result. The same button clears stored devices through PndController,
 * and that subscription is held in a CompositeDisposable that is cleared when the view is
 * destroyed. When the promotion activity returns RESULT_OK, the startup flow is marked done with
 * Once and the navigator finishes the flow with success.
 */
package com.obsatro.mydrive.gui.connectflow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.logging.Log
import com.obsatro.mydrive.gui.Animations
import com.obsatro.mydrive.gui.MyDriveInstructionHelper
import com.obsatro.mydrive.gui.activities.PromotePNDActivity
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator
import com.obsatro.mydrive.gui.initializeToolbar
import com.obsatro.pnd.PndController
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import jonathanfinerty.once.Once

@Log(tag = "ConnectHelpIdentifyDeviceFragment")
class HelpIdentifyDeviceFragment : DaggerFragment() {

    companion object {

        private const val TAG = "ConnectHelpIdentifyDevice"

        /**
         * Request code checked in onActivityResult to recognise the PromotePNDActivity result.
         */
        private const val REQUEST_PROMOTE_PND = 1

        fun newInstance(): HelpIdentifyDeviceFragment {
            return HelpIdentifyDeviceFragment()
        }
    }

    @Inject
    lateinit var controller: ConnectFlowController

    @Inject
    lateinit var navigator: ConnectFlowNavigator

    @Inject
    lateinit var pndController: PndController

    @Inject
    lateinit var mAnalyticsManager: AnalyticsManager

    /**
     * Holds subscriptions made from the click handler; it is cleared, not disposed, in
     * onDestroyView, so it stays usable if the view is created again.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(
            R.layout.connect_help_identify_screen, container, false
        ) as ViewGroup
        initializeToolbar(layout) {
            navigator.back()
        }
        val imageView = layout.findViewById<ImageView>(R.id.iv_image)
        imageView.setImageResource(R.drawable.ic_help_large)
        val title = layout.findViewById<TextView>(R.id.tv_title)
        title.setText(R.string.tt_connect_helpidentify)

        // Only step 2 passes a drawable; the other steps pass 0 as the last argument.
        MyDriveInstructionHelper.setInstructionStep(
            layout, R.id.inc_step1, 1, R.string.tt_connect_helpidentify_step1, 0)
        MyDriveInstructionHelper.setInstructionStep(
            layout, R.id.inc_step2, 2, R.string.tt_connect_helpidentify_step2,
            R.drawable.ic_help)
        MyDriveInstructionHelper.setInstructionStep(
            layout, R.id.inc_step3, 3, R.string.tt_connect_helpidentify_step3, 0)
        MyDriveInstructionHelper.setInstructionStep(
            layout, R.id.inc_step4, 4, R.string.tt_connect_helpidentify_step4, 0)

        // "I dont have a ..."-button
        layout.findViewById<Button>(R.id.btn_no_device).setOnClickListener {
            mAnalyticsManager.sendEventHit(
                TAG,
                "PAIRING_FLOW",
                "NO_DEVICE_SELECTED",
                null)
            // The extras carry analytics_label set to no_device to the started activity.
            val intent = Intent(context, PromotePNDActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putString("analytics_label", "no_device")
                })
            }
            startActivityForResult(intent, REQUEST_PROMOTE_PND)
            Animations.nextScreenAnimation(activity)
            // The device clearing runs without a result handler; its subscription is kept only so
            // it can be cancelled along with the view.
            compositeDisposable.add(pndController.clearDevices().subscribe())
        }

        return layout
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, or a result other than RESULT_OK, leaves the fragment as it is.
        if (requestCode == REQUEST_PROMOTE_PND && resultCode == Activity.RESULT_OK) {
            // The Once flag is recorded before the navigator ends the flow.
            Once.markDone("SkipStartUpFlow")
            navigator.finishWithSuccess()
        }
    }
}
