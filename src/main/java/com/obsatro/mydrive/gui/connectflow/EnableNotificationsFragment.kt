/*
 * Shows the notification-access step of the connect flow. Button taps and lifecycle events go to
 * an EnableNotificationsPresenter, which calls back through the ViewActions methods. The presenter
 * is created in onActivityCreated and released in onDetach, so every call through mUserActions
 * expects to run between those two. To open the system notification listener settings, the
 * fragment picks the intent action by API level. If no activity can take that intent, it hands
 * over to the presenter's error handler. On each resume the presenter rechecks whether access is
 * now enabled.
 */
package com.obsatro.mydrive.gui.connectflow

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.obsatro.mydrive.R
import com.obsatro.mydrive.authentication.gui.AlertDialogFragment
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.logging.Log
import com.obsatro.mydrive.commons.logging.Logger
import com.obsatro.mydrive.gui.Animations
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator
import com.obsatro.mydrive.gui.connectflow.presenter.EnableNotificationsContract
import com.obsatro.mydrive.gui.connectflow.presenter.EnableNotificationsPresenter
import com.obsatro.pnd.PndController
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import jonathanfinerty.once.Once

@Log(tag = "ConnectNotificationsFragment")
class EnableNotificationsFragment : DaggerFragment(), EnableNotificationsContract.ViewActions {

    companion object {
        /**
         * Raw action string used on APIs below LOLLIPOP_MR1, where the Settings constant is not
         * used.
         */
        const val ACTION_NOTIFICATION_LISTENER_SETTINGS_OLD_APIS =
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"

        fun newInstance(): EnableNotificationsFragment {
            return EnableNotificationsFragment()
        }

        /**
         * Fills one included step layout: finds the view with id stepRoot, writes stepNumber as
         * text into its number field and the string resource stepText into its text field, so step
         * 2 shows "2" beside tt_enable_notifications_step2.
         */
        private fun setInstructionStep(root: View, stepRoot: Int, stepNumber: Int, stepText: Int) {
            val step = root.findViewById<View>(stepRoot)
            val number = step.findViewById<TextView>(R.id.tv_step_number)
            number.text = stepNumber.toString()
            val text = step.findViewById<TextView>(R.id.tv_step_text)
            text.setText(stepText)
        }
    }

    @Inject
    lateinit var connectFlowController: ConnectFlowController

    @Inject
    lateinit var pndController: PndController

    @Inject
    lateinit var navigator: ConnectFlowNavigator

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    private var mUserActions: EnableNotificationsContract.UserActions? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter needs the host activity, so it is built once the activity exists, and any
        // state written by saveInstanceState is restored right after construction.
        mUserActions = EnableNotificationsPresenter(
            this, connectFlowController, navigator, activity!!,
            analyticsManager, pndController
        ).also { it.restoreSavedInstanceState(savedInstanceState) }
    }

    override fun onDetach() {
        super.onDetach()
        // After this, mUserActions stays null until the next onActivityCreated.
        mUserActions?.dispose()
        mUserActions = null
        Logger.d("Detached")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.connect_notifications_screen, container, false)
        root.findViewById<TextView>(R.id.tv_title)
            .setText(R.string.tt_enable_notifications_title)
        root.findViewById<ImageView>(R.id.iv_image)
            .setImageResource(R.drawable.ic_prato_notifications)
        setInstructionStep(root, R.id.inc_step1, 1, R.string.tt_enable_notifications_step1)
        setInstructionStep(root, R.id.inc_step2, 2, R.string.tt_enable_notifications_step2)
        root.findViewById<Button>(R.id.btn_notification_settings).setOnClickListener {
            mUserActions!!.enableNotifications()
        }
        root.findViewById<Button>(R.id.btn_not_now).setOnClickListener {
            mUserActions!!.onSkip()
        }
        // Records with Once that this screen has been shown, each time its view is created.
        Once.markDone("ConnectNotifications")
        return root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, including coming back from the settings screen
        // opened by showNotificationsSettings.
        mUserActions!!.checkNotificationsEnabled()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mUserActions!!.saveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun showNotificationsSettings() {
        val notificationListener =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent().apply {
                    action = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
                }
            } else {
                Intent().apply {
                    action = ACTION_NOTIFICATION_LISTENER_SETTINGS_OLD_APIS
                }
            }
        val activity = this.activity!!
        // resolveActivity returns null when no installed activity handles the action; then the
        // presenter's error handler is called instead of startActivity.
        val installed = notificationListener.resolveActivity(activity.packageManager)
        if (installed != null) {
            activity.startActivity(notificationListener)
            Animations.nextScreenAnimation(activity)
            Toast.makeText(
                activity, getString(R.string.tt_notifications_instructions_toast),
                Toast.LENGTH_LONG
            ).show()
        } else {
            Logger.d("Could not start the Notification Listener settings")
            mUserActions!!.onShowNotificationsSettingsError()
        }
    }

    override fun showManualSetupDialog() {
        val dialog = AlertDialogFragment.newInstance(
            R.string.tt_notifications_error_title,
            R.string.tt_notifications_error_text,
            R.string.tt_mobile_alert_dialog_button_ok)
        dialog.show(this.activity!!.supportFragmentManager, null)
    }
}
