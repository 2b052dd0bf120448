/*
 * Shows the connection status of the selected navigation device and passes user taps to a
 * presenter and a view model, both built at the end of onCreate. Dagger fills the injected fields
 * during super.onCreate, so they are set by the time the presenter is built from them. The
 * presenter drives the view methods. Each status state method swaps the header image, the message
 * and the tap action of the toolbar-and-image area, so the last state shown decides what a tap
 * there does. onResume resumes the presenter and then binds the view model, and onPause undoes
 * this in reverse after clearing the subscriptions held in compositeDisposable.
 */
package com.obsatro.mydrive.gui.activities.status

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso
import com.obsatro.mydrive.BuildConfig
import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.gui.Animations
import com.obsatro.mydrive.gui.Navigator
import com.obsatro.mydrive.gui.activities.PromotePNDActivity
import com.obsatro.mydrive.gui.activities.TomTomAccountActivity
import com.obsatro.mydrive.gui.activities.notifications.NotificationsSettingsActivity
import com.obsatro.mydrive.gui.activities.recyclerview.FeaturesListAdapter
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem
import com.obsatro.mydrive.gui.connectflow.ConnectFlowActivity
import com.obsatro.mydrive.gui.connectflow.RequestPermissionsFragment
import com.obsatro.pnd.PndController
import com.obsatro.pnd.bluetooth.BluetoothManager
import com.obsatro.pnd.persistance.NavigationDeviceDatabase

import dagger.android.support.DaggerAppCompatActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import javax.inject.Inject

/**
 * Serves as the view for the presenter and as the view model's callback: it is passed to the
 * presenter's constructor and to viewModel.bind.
 */
class StatusActivity : DaggerAppCompatActivity(), StatusContract.ViewActions, StatusViewModel.Callback {

    /**
     * Injected fields are lateinit, so reading one before super.onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var pndController: PndController

    @Inject
    lateinit var bluetoothManager: BluetoothManager

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /**
     * Holds the title popup's device lookups and device selections; clear() in onPause disposes
     * those still running and leaves the container usable for later taps.
     */
    @SuppressLint("CheckResult")
    internal val compositeDisposable = CompositeDisposable()
    /**
     * Assigned after the back and pair-row click listeners that call it are set; this works
     * because those listeners read it only when tapped.
     */
    private lateinit var mUserActions: StatusContract.UserActions
    private lateinit var mStatusImage: ImageView
    private lateinit var mStatusText: TextView
    private lateinit var mActionBarTitle: TextView
    private lateinit var mStatusVoice: TextView
    private lateinit var mStatusNotifications: TextView
    private lateinit var mStatusData: TextView
    private lateinit var mFeaturesListView: RecyclerView
    private lateinit var mStatusActionClickTarget: LinearLayout
    private lateinit var viewModel: StatusViewModel
    /**
     * Set only when BuildConfig.SHOW_TEST_FEATURES is true, so it may be read only in that case;
     * AddTestDeviceConsumer assigns its click action.
     */
    internal lateinit var addDeviceTestButton: FloatingActionButton

    //START LIFE CYCLE SECTION----------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come first, because it runs the Dagger injection that the presenter and view model
        // below depend on.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            initializeToolbar(toolbar, View.OnClickListener { mUserActions.onBackPressed() }, R.string.tt_status_title)
        }
        // Looked up after initializeToolbar, because the bar inflated there holds a view with this
        // id and only joins the hierarchy when that call adds it.
        mActionBarTitle = findViewById<TextView>(R.id.tv_actionbar_title)
        // Long device titles stay on one line and end in an ellipsis.
        mActionBarTitle.maxLines = 1
        mActionBarTitle.ellipsize = TextUtils.TruncateAt.END

        // Set up the feature list recyclerview
        mFeaturesListView = findViewById<RecyclerView>(R.id.rv_connected_features)
        mFeaturesListView.layoutManager = LinearLayoutManager(this)
        mStatusImage = findViewById(R.id.iv_image)
        // The cast requires the image's parent to be a LinearLayout; the top margin equal to the
        // toolbar's height moves the image down by that amount.
        val params = mStatusImage.layoutParams as LinearLayout.LayoutParams
        params.topMargin = resources.getDimension(R.dimen.toolbar_size).toInt()
        mStatusImage.layoutParams = params
        // Default image, shown until the presenter calls one of the status state methods.
        mStatusImage.setImageResource(R.drawable.im_status_default)

        // Container whose click action each status state method replaces or removes.
        mStatusActionClickTarget = findViewById(R.id.toolbar_and_image)
        mStatusText = findViewById(R.id.tv_error_text)
        mStatusVoice = findViewById(R.id.status_voice)
        mStatusData = findViewById(R.id.status_data)
        mStatusNotifications = findViewById(R.id.status_notifications)

        // The test subscription below is not added to compositeDisposable, so onPause does not
        // stop it and each emission rebinds the button.
        if (BuildConfig.SHOW_TEST_FEATURES) {
            addDeviceTestButton = findViewById(R.id.test_button_add)
            addDeviceTestButton.visibility = View.VISIBLE
            NavigationDeviceDatabase.getDevices(applicationContext).subscribe(AddTestDeviceConsumer(this))
        }

        val textViewTitle = findViewById<TextView>(R.id.tv_title)
        textViewTitle?.let {
            it.visibility = View.GONE
        }

        // The pair row is optional in the layout; inside apply, findViewById searches the row
        // itself and not the whole activity.
        findViewById<View>(R.id.vg_pair_device)?.apply {
            findViewById<ImageView>(R.id.iv_list_control_icon)
                .apply { setImageResource(R.drawable.ic_pnd) }
            findViewById<TextView>(R.id.tv_list_control_primary_text)
                .apply {
                    setText(R.string.tt_pair_a_different_device)
                    setTextAppearance(this@StatusActivity, R.style.tt_bodytext)
                }
            setOnClickListener { mUserActions.onPairNewDevicePressed() }
        }

        // Built after every view is looked up, so any call it makes back into this activity finds
        // the view fields already set.
        mUserActions = StatusPresenter(this, analyticsManager, pndController, this)
        // Created here but bound to this activity only in onResume.
        viewModel = StatusViewModel(pndController, bluetoothManager)
    }

    /**
     * Inflates the custom bar without attaching it and then adds it by hand, so each call appends
     * another copy; root.findViewById also matches root itself when its id is R.id.toolbar.
     */
    fun initializeToolbar(root: Toolbar, backIconClickListener: View.OnClickListener, title: Int) {
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
        val toolbarCustomContainer = LayoutInflater.from(this).inflate(R.layout.actionbar_status_layout, toolbar, false)

        val backIcon = toolbarCustomContainer.findViewById<ImageView>(R.id.iv_actionbar_back_icon)
        backIcon.setOnClickListener(backIconClickListener)

        val mToolbarTitleTextField = toolbarCustomContainer.findViewById<TextView>(R.id.tv_actionbar_title)
        mToolbarTitleTextField.visibility = View.VISIBLE
        mToolbarTitleTextField.text = getString(title)

        //removing title container drawables
        mToolbarTitleTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        toolbar.addView(toolbarCustomContainer)
    }

    /**
     * Subscriptions stop first, then the view model is unbound and the presenter paused, which is
     * the reverse of onResume.
     */
    override fun onPause() {
        compositeDisposable.clear()
        viewModel.unbind()
        mUserActions.onPause()
        super.onPause()
    }

    /**
     * The presenter resumes before the view model binds this activity.
     */
    override fun onResume() {
        super.onResume()
        mUserActions.onResume()
        viewModel.bind(this)
    }

    override fun onBound() {
        //Nothing to do here
    }

    /**
     * Errors reported by the view model are ignored on this screen.
     */
    override fun showErrors(errors: List<String>) {
        //Nothing to do here
    }

    /**
     * A fragment on the back stack, such as the permissions one added by replaceFragment, is
     * popped first; the presenter handles back only when the stack is empty.
     */
    override fun onBackPressed() {
        if (!supportFragmentManager.popBackStackImmediate()) {
            mUserActions.onBackPressed()
        }
    }

    override fun closeScreen() {
        finish()
        Animations.previousScreenAnimation(this)
    }
    //END LIFE CYCLE SECTION----------------------------------------------------------------------

    //VIEW IMPLEMENTATION SECTION-----------------------------------------------------------------
    override fun setTitle(title: String, expandable: Boolean) {
        // Titles over 20 characters lose every occurrence of the replaced word, while a title of
        // exactly 20 keeps it. The removal can leave spaces at the ends, which the trim removes,
        // but an occurrence in the middle leaves a double space.
        val parsedTitle = if (title.length > 20) {
            title.replace("TomTom", "")
        } else {
            title
        }
        // The trim removes every character with code 32 or below from both ends.
        mActionBarTitle.text = parsedTitle.trim { it <= ' ' }
        if (expandable) {
            mActionBarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)
            // Each tap builds a new menu; first(arrayListOf()) takes the first emitted list, or an
            // empty list if the stream completes without one, which leaves the menu with no items.
            mActionBarTitle.setOnClickListener { v ->
                val menu = PopupMenu(this, v)
                compositeDisposable.add(pndController.devices.first(arrayListOf())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        menu.menu.clear()
                        it.forEach { navigationDevice ->
                            val itemTitle = (if (title == navigationDevice.name) "• " else "  ") + navigationDevice.name
                            menu.menu.add(itemTitle).setOnMenuItemClickListener {
                                menu.menu.close()
                                // The selection's completion and errors are both ignored; the
                                // subscription is tracked so that onPause disposes it if it is
                                // still running.
                                compositeDisposable.add(pndController.setSelectedDevice(navigationDevice).subscribe(Action {}, Consumer<Throwable> {}))
                                true; }
                        }
                        menu.show()
                    }, {
                        // On failure the error is logged and the menu is not shown.
                        Log.e(javaClass.simpleName, "setTitle: ", it)
                    }
                    ))
            }
        } else {
            mActionBarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * Searching state: any tap action from an earlier state is removed and the chevron is cleared;
     * Picasso loads the image asynchronously.
     */
    override fun showSearching() {
        Picasso.with(this).load(R.drawable.im_status_error_connection).into(mStatusImage)
        mStatusText.setText(R.string.tt_status_looking_for_device)
        mStatusActionClickTarget.setOnClickListener(null)
        mStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        mStatusText.visibility = View.VISIBLE
    }

    /**
     * The chevron shows that the header can be tapped; a tap starts the system request to enable
     * Bluetooth.
     */
    override fun showEnableBluetooth() {
        Picasso.with(this).load(R.drawable.im_status_error_bt).into(mStatusImage)
        mStatusText.setText(R.string.tt_status_bluetooth_off_message)
        mStatusActionClickTarget.setOnClickListener { showEnableBluetoothDialog() }
        mStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_link_chevron, 0)
        mStatusText.visibility = View.VISIBLE
    }

    override fun showGenericError() {
        mStatusActionClickTarget.setOnClickListener(null)
        Picasso.with(this).load(R.drawable.im_status_error_pnd).into(mStatusImage)
        mStatusText.setText(R.string.tt_status_no_connection_message)
        mStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        mStatusText.visibility = View.VISIBLE
    }

    /**
     * A tap on the header opens the connect flow set up to enable notifications.
     */
    override fun showEnableNotifications() {
        Picasso.with(this).load(R.drawable.im_status_error_connection).into(mStatusImage)
        mStatusText.setText(R.string.tt_settings_notification_are_disabled)
        mStatusActionClickTarget.setOnClickListener { showNotificationsPairingFlow() }
        mStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_link_chevron, 0)
        mStatusText.visibility = View.VISIBLE
    }

    override fun showConnected() {
        mStatusActionClickTarget.setOnClickListener(null)
        Picasso.with(this).load(R.drawable.im_status_default).into(mStatusImage)
        // INVISIBLE instead of GONE keeps the text's space, so the layout does not shift between
        // states.
        mStatusText.visibility = View.INVISIBLE
    }

    override fun showVoiceConnected(connected: Boolean, error: String?) {
        // Parsed as "Voice: " + (if connected "ON" else (error ?: "OFF")); for example (false,
        // "Timeout") gives "Voice: Timeout" and (false, null) gives "Voice: OFF". The data and
        // notification lines follow the same rule.
        mStatusVoice.text = "Voice: " + if (connected) "ON" else error ?: "OFF"
    }

    override fun showDataConnected(connected: Boolean, error: String?) {
        mStatusData.text = "Data: " + if (connected) "ON" else error ?: "OFF"
    }

    override fun showNotificationsConnected(connected: Boolean, error: String?) {
        mStatusNotifications.text = "Notifications: " + if (connected) "ON" else error ?: "OFF"
    }

    /**
     * The first call creates the adapter with this list; later calls only notify a change,
     * ignoring their arguments, so updates must be made in the list that was passed first.
     */
    override fun displayFeaturesList(featuresList: List<ListedFeatureItem>, userActions: StatusContract.UserActions) {
        if (mFeaturesListView.adapter == null) {
            mFeaturesListView.adapter = FeaturesListAdapter(featuresList, userActions)
        } else {
            mFeaturesListView.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * runOnUiThread runs at once on the main thread and posts otherwise. Each row whose item id
     * equals the type's ordinal is refreshed, for example every row with id 2 for ordinal 2; with
     * no adapter yet, nothing happens.
     */
    override fun updateFeaturesListItem(featureItem: ListedFeatureItem) {
        runOnUiThread {
            mFeaturesListView.adapter?.let {
                for (i in 0 until it.itemCount) {
                    if (it.getItemId(i) == featureItem.type.ordinal.toLong()) {
                        it.notifyItemChanged(i)
                    }
                }
            }
        }
    }

    override fun showTomTomAccountScreen() {
        startActivity(Intent(this@StatusActivity, TomTomAccountActivity::class.java))
        Animations.nextScreenAnimation(this)
    }

    /**
     * Uses startActivity, not startActivityForResult, so the user's answer is not delivered to
     * this activity.
     */
    override fun showEnableBluetoothDialog() {
        startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }

    /**
     * Passes map_at_end false, in_start_up_flow false and enable_notifications true; the result
     * returns under REQUEST_ENABLE_NOTIFICATIONS.
     */
    override fun showNotificationsPairingFlow() {
        val intent = Intent(applicationContext, ConnectFlowActivity::class.java)
        intent.putExtra("map_at_end", false)
        intent.putExtra("in_start_up_flow", false)
        intent.putExtra("enable_notifications", true)
        startActivityForResult(intent, REQUEST_ENABLE_NOTIFICATIONS)
        Animations.nextScreenAnimation(this)
    }

    override fun showNotificationsFiltering() {
        startActivity(Intent(this@StatusActivity, NotificationsSettingsActivity::class.java))
        Animations.nextScreenAnimation(this)
    }

    /**
     * The label travels in the extras under the key "analytics_label".
     */
    override fun showPndPromotion(googleAnalyticsLabel: String) {
        val intent = Intent(this, PromotePNDActivity::class.java)
        val bundle = Bundle()
        bundle.putString("analytics_label", googleAnalyticsLabel)
        intent.putExtras(bundle)
        startActivity(intent)
        Animations.nextScreenAnimation(this)
    }

    /**
     * Same as the notifications flow except for the ready_to_connect flag and the
     * REQUEST_SELECT_DEVICE request code.
     */
    override fun startPairingFlow() {
        val intent = Intent(applicationContext, ConnectFlowActivity::class.java)
        intent.putExtra("map_at_end", false)
        intent.putExtra("in_start_up_flow", false)
        intent.putExtra("ready_to_connect", true)
        startActivityForResult(intent, REQUEST_SELECT_DEVICE)
        Animations.nextScreenAnimation(this)
    }

    /**
     * The permissions fragment goes into content_frame on the back stack, so back pops it before
     * the presenter sees the press.
     */
    override fun requestPermissions() {
        replaceFragment(RequestPermissionsFragment.newInstance(false))
    }

    /**
     * The transition animations are set before replace so that they apply to it. The class name
     * serves as both the tag and the back-stack name. commitAllowingStateLoss also commits after
     * the state has been saved, in which case the change can be lost if the activity is restored.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().run {
            Animations.applyTransitionAnimations(this)
            replace(R.id.content_frame, fragment, getTagForFragment(fragment))
            addToBackStack(getTagForFragment(fragment))
            commitAllowingStateLoss()
        }
    }

    private fun getTagForFragment(fragment: Fragment): String =
        fragment.javaClass.name

    /**
     * Posted to the main thread because the dialog must be built there; both buttons share
     * onUpdateAppDialogClick, which tells them apart by which.
     */
    override fun showUpdateAppDialog() {
        runOnUiThread {
            AlertDialog.Builder(this).apply {
                setPositiveButton(R.string.tt_mobile_alert_update, onUpdateAppDialogClick)
                setNegativeButton(R.string.tt_mobile_cancel, onUpdateAppDialogClick)
                // Cancelling the dialog without a button, such as with back, reports cancel to the presenter.
                setOnCancelListener { mUserActions.onUpdateAppPressedCancel() }
                setTitle(R.string.tt_mobile_error_title)
                setMessage(R.string.tt_mobile_error17)
                create().show()
            }
        }
    }

    /**
     * A property initialised at construction, so it is ready before any dialog uses it; any button
     * other than positive, including neutral, counts as cancel.
     */
    private val onUpdateAppDialogClick: DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mUserActions.onUpdateAppPressedOk()
            } else {
                mUserActions.onUpdateAppPressedCancel()
            }
        }
    //END VIEW IMPLEMENTATION SECTION-----------------------------------------------------------------

    companion object {
        /**
         * Distinct request codes let returned results be told apart.
         */
        private const val REQUEST_SELECT_DEVICE = 1
        private const val REQUEST_ENABLE_NOTIFICATIONS = 2
        @SuppressWarnings("UnusedPrivateMember")
        private const val REQUEST_ENABLE_SMS = 3
    }
}
