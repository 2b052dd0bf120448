/*
 * Shows a bottom-sheet preview of one route, identified by a uuid, and fills its panels once a
 * view model reports the loaded itinerary. onCreate builds RoutePreviewViewModel from the injected
 * services. onResume binds the fragment as its callback and onPause unbinds it, so results arrive
 * only between those two calls. The view model drives the screen through showProgress,
 * showPreview, showError and collapsePanel, and button clicks go back to it through
 * viewModel.action. The host activity is cast to ActionBarController and the parent fragment to
 * MapFragment, which draws the route on the map and clears it on detach.
 */
package com.obsatro.mydrive.gui.fragments.preview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obsatro.mydrive.R
import com.obsatro.mydrive.cache.routes.RouteCache
import com.obsatro.mydrive.commons.ActionBarController
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.components.OnBackEventListener
import com.obsatro.mydrive.commons.models.gor.Itinerary
import com.obsatro.mydrive.commons.models.gor.Tag
import com.obsatro.mydrive.commons.utils.UIUtils
import com.obsatro.mydrive.gui.Navigator
import com.obsatro.mydrive.gui.utils.DialogUtils
import com.obsatro.mydrive.gui.utils.ItineraryUtils
import com.obsatro.mydrive.gui.widgets.LimitedBottomSheetBehaviour
import com.obsatro.mydrive.trafficviewer.gui.MapFragment
import com.obsatro.mydrive.ttcloud.gor.GorRepository
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper

import dagger.android.support.DaggerFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Implements OnBackEventListener so that back first collapses an expanded sheet, and the view
 * model's Callback so that it receives load results and progress changes.
 */
class RoutePreviewFragment @Inject constructor() : DaggerFragment(), OnBackEventListener,
    RoutePreviewViewModel.Callback {
    @Inject lateinit var navigator: Navigator
    @Inject lateinit var routeCache: RouteCache
    @Inject lateinit var gorRepository: GorRepository
    @Inject lateinit var analyticsManager: AnalyticsManager

    private lateinit var progressBar: View
    private lateinit var mBottomSheet: NestedScrollView
    private lateinit var mBottomSheetBehavior: LimitedBottomSheetBehaviour<NestedScrollView>
    private lateinit var title: TextView
    /**
     * Read from the arguments on every access, with no caching. It throws if the arguments or the
     * key are missing, which getInstance prevents.
     */
    private val uuid: String get() = arguments!!.getString(KEY_UUID)!!
    private lateinit var drivenDate: TextView
    private lateinit var contentHolder: LinearLayout
    private lateinit var details: TextView
    private lateinit var summary: TextView
    private lateinit var recommendedMonthsLabel: TextView
    private lateinit var recommendedMonths: TextView
    private lateinit var recommendedMonthsBig: TextView
    private lateinit var syncSwitch: CheckBox
    private lateinit var publishSwitch: CheckBox
    private lateinit var routeActionButtons: View
    private lateinit var saveToMyRouteButtonContainer: View
    private lateinit var saveToMyRouteButton: View
    private lateinit var previewLink: LinearLayout
    private lateinit var bottomButtons: View
    private lateinit var imageContainer: FrameLayout
    private lateinit var shareText: TextView
    private lateinit var imageSurface: View
    private lateinit var image: ImageView
    private lateinit var bottomBanner: ImageView
    private lateinit var tagsContainer: ViewGroup
    private lateinit var tagsScrollView: ViewGroup
    private lateinit var publishSwitchContainer: LinearLayout
    private lateinit var publishTitle: TextView
    private lateinit var syncSwitchContainer: LinearLayout
    private lateinit var editButton: ImageView
    private lateinit var viewModel: RoutePreviewViewModel
    /**
     * Holds nothing until showPreview stores the loaded itinerary.
     */
    private var itinerary: Itinerary? = null

    /**
     * Replaced in onCreateView and disposed in onDestroyView, so each view lifetime gets a fresh
     * container. A disposed CompositeDisposable would dispose anything added to it at once.
     */
    private var compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // uuid is read from the arguments that getInstance() puts, which the system keeps when it
        // recreates the fragment.
        viewModel = RoutePreviewViewModel(activity!!, navigator, analyticsManager, routeCache, gorRepository, uuid)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        compositeDisposable = CompositeDisposable()
        val view = layoutInflater.inflate(R.layout.fragment_route_preview, container, false)
        progressBar = view.findViewById(R.id.preview_loading_progress_bar)
        mBottomSheet = view.findViewById(R.id.sv_bottom_sheet)
        contentHolder = view.findViewById(R.id.cl_route_preview_panel_content)

        // These two values decide when an expanded sheet counts as full screen: the window height
        // minus a 44dp action bar.
        val screenHeight: Int = UIUtils.getAppWindowSize(activity).y
        val actionBarHeight: Int = UIUtils.dpToPx(44f)

        // The sheet starts collapsed with a zero peek height, so nothing of it shows until
        // showPreview raises the peek height.
        mBottomSheetBehavior = LimitedBottomSheetBehaviour.from(mBottomSheet)
        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        mBottomSheetBehavior.peekHeight = 0
        mBottomSheetBehavior.setBottomSheetCallback(object : LimitedBottomSheetBehaviour.BottomSheetCallback() {
            // The title moves from the panel to the action bar only when the sheet is expanded and
            // its child is tall enough to reach under the bar. For example, with a 1920px window
            // and a 132px bar, the child must be at least 1788px tall. On collapse the title moves
            // back, and every other state is ignored.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                val host = activity as ActionBarController?
                host?.let {
                    when {
                        newState == BottomSheetBehavior.STATE_EXPANDED &&
                            mBottomSheetBehavior.childHeight >= screenHeight - actionBarHeight -> {
                            hideDetailPanelTitle()
                            host.showPreviewTitle()
                        }
                        newState == BottomSheetBehavior.STATE_COLLAPSED -> {
                            host.hidePreviewTitle()
                            showDetailPanelTitle()
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        title = view.findViewById(R.id.tv_preview_title)
        editButton = view.findViewById(R.id.iv_edit_title)
        details = view.findViewById(R.id.tv_preview_details)
        summary = view.findViewById(R.id.tv_preview_summary)
        drivenDate = view.findViewById(R.id.tv_driven_text)
        recommendedMonthsLabel = view.findViewById(R.id.tv_recommended_to_drive_label)
        recommendedMonths = view.findViewById(R.id.tv_recommended_to_drive_months)
        previewLink = view.findViewById((R.id.ll_preview_link_container))
        recommendedMonthsBig = view.findViewById((R.id.tv_recommended_to_drive_months_big))
        tagsScrollView = view.findViewById((R.id.hsv_tags_scrollview))
        tagsContainer = view.findViewById((R.id.hsv_tags_container))
        shareText = view.findViewById((R.id.tv_share_text))
        // Opens a dialog about publishing. The text is made visible only for the user's own
        // routes.
        shareText.setOnClickListener {
            DialogUtils.showPublishMeaningDialog(activity)
        }
        imageContainer = view.findViewById(R.id.fl_image_container)
        image = view.findViewById(R.id.iv_preview_image)
        bottomBanner = view.findViewById(R.id.iv_preview_banner)
        imageSurface = view.findViewById(R.id.iv_preview_image_overlay)
        publishSwitchContainer = view.findViewById(R.id.ll_publish_row)
        publishSwitch = publishSwitchContainer.findViewById(R.id.cb_check_publish)
        publishTitle = publishSwitchContainer.findViewById(R.id.tv_item_publish)
        publishTitle.text = getString(R.string.tt_mobile_route_preview_share_publish_track_title,
            "TomTom Community Routes")
        syncSwitchContainer = view.findViewById(R.id.ll_sync_row)
        syncSwitch = syncSwitchContainer.findViewById(R.id.cb_check_sync)
        bottomButtons = view.findViewById(R.id.rl_bottom_buttons)
        routeActionButtons = view.findViewById(R.id.ll_route_buttons)
        saveToMyRouteButtonContainer = view.findViewById(R.id.rl_save_route_container)
        saveToMyRouteButton = view.findViewById(R.id.btn_save_route)

        // These buttons pass straight to the view model. Their row becomes visible only in
        // showPreview's own-route branch.
        routeActionButtons.findViewById<View>(R.id.ll_edit).setOnClickListener { viewModel.action.editRoutePlan() }
        routeActionButtons.findViewById<View>(R.id.ll_share).setOnClickListener { viewModel.action.shareRoute() }
        routeActionButtons.findViewById<View>(R.id.ll_delete).setOnClickListener { viewModel.action.deleteRoute() }

        // Every new view starts in the loading state until the view model calls showPreview or
        // showError.
        showProgress()
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // After a 500 ms delay on the main thread, puts the action bar into preview mode with an
        // empty title. If the fragment has lost its activity by then, the nullable cast skips the
        // call.
        AndroidSchedulers.mainThread().scheduleDirect({
            val host = activity as ActionBarController?
            host?.showPreview("")
        }, 500, TimeUnit.MILLISECONDS)
    }

    /**
     * Undoes the preview mode in the action bar and removes the route from the map. This needs the
     * host to be an ActionBarController and the parent to be a MapFragment.
     */
    override fun onDetach() {
        (activity as ActionBarController).closePreview()
        (parentFragment as MapFragment).clearPreviewRoute()
        super.onDetach()
    }

    /**
     * Runs only while the title is hidden (alpha below 0.9), so repeated collapse events don't
     * replay the fade-in. It restores black text and a transparent shadow.
     */
    private fun showDetailPanelTitle() {
        if (title.alpha < .9f) {
            val anim = AlphaAnimation(0.0f, 1.0f)
            anim.duration = 200
            title.clearAnimation()
            title.startAnimation(anim)
            title.alpha = 1.0f
            title.setTextColor(Color.BLACK)
            title.setShadowLayer(2f, 2f, 2f, Color.TRANSPARENT)
        }
    }

    /**
     * Fades the panel title out while the action bar shows it instead. It switches to white text
     * with a black shadow.
     */
    private fun hideDetailPanelTitle() {
        val anim = AlphaAnimation(1.0f, 0.0f)
        anim.duration = 200
        title.clearAnimation()
        title.startAnimation(anim)
        // The title stays hidden after the fade. showDetailPanelTitle depends on this alpha value
        // to show it again.
        title.alpha = 0.0f
        title.setTextColor(Color.WHITE)
        title.setShadowLayer(2f, 2f, 2f, Color.BLACK)
    }

    /**
     * Clears the action bar title and binds the view model. With the unbind in onPause, callbacks
     * arrive only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        (activity as ActionBarController).setTitle("")
        viewModel.bind(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.unbind()
    }

    override fun onDestroyView() {
        compositeDisposable.dispose()
        super.onDestroyView()
    }

    /**
     * Stores the itinerary, draws it on the map, ends the loading state and puts the name in the
     * action bar. It then fills each optional section. A section becomes visible only when the
     * itinerary has data for it, and this method never hides those sections again.
     */
    override fun showPreview(itinerary: Itinerary) {
        this.itinerary = itinerary
        (parentFragment as MapFragment).showPreviewRoute(itinerary)
        hideProgress()
        (activity as ActionBarController).showPreview(itinerary.name)

        title.text = itinerary.name
        details.text = ItineraryUtils.composeItineraryDetails(context!!, itinerary)

        val tags = ItineraryUtils.getItineraryTags(itinerary)
        if (tags.isNotEmpty()) {
            addTagsToContainer(tags)
            tagsScrollView.visibility = View.VISIBLE
            tagsContainer.visibility = View.VISIBLE
        }

        // Fills the cover reference with the image's pixel size. For example, if the screen is
        // 1080px wide and dpToPx(170f) returns 510, the size string is "1080x510".
        itinerary.coverMedia?.let { coverMedia ->
            val imageHeight = UIUtils.dpToPx(170f)
            val imageSize = UIUtils.getScreenWidth(activity!!).toString() + "x" + imageHeight.toString()
            val imageStyleRef = coverMedia.reference.replace("%7Bsize%7D", imageSize)

            // Glide ties the load to this fragment's lifecycle. thumbnail(0.5f) shows a half-size
            // version first while the full image loads.
            Glide.with(this)
                .load(imageStyleRef)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(image)
        }

        // A null or empty description leaves the summary hidden.
        itinerary.description?.descriptionText?.let {
            if (it.isNotEmpty()) {
                summary.visibility = View.VISIBLE
                summary.text = itinerary.description?.descriptionText
            }
        }

        // The entries are joined with ", ". More than one entry goes to the large view and a
        // single entry to the small one. For example, two entries A and B show "A, B" in
        // recommendedMonthsBig.
        val months = ItineraryUtils.composeTravelMonthsInterval(itinerary)
        if (months.isNotEmpty()) {
            recommendedMonthsLabel.visibility = View.VISIBLE
            val monthsString = months.joinToString(", ")
            if (months.size > 1) {
                recommendedMonthsBig.visibility = View.VISIBLE
                recommendedMonthsBig.text = monthsString
            } else {
                recommendedMonths.visibility = View.VISIBLE
                recommendedMonths.text = monthsString
            }
        }

        // Shown only when alreadyTravelled is true; null and false both leave it hidden. The start
        // drawable comes from the itinerary's travel mode.
        itinerary.alreadyTravelled?.let {
            if (it) {
                drivenDate.visibility = View.VISIBLE
                drivenDate.text = getString(R.string.tt_route_preview_drove_route_prefix) + " " +
                    ItineraryUtils.composeTravelPeriod(itinerary)
                drivenDate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ItineraryUtils.getTravelModeDrawable(itinerary), 0, 0, 0)
            }
        }

        // Tapping the overlay above the image opens a photo preview with all of the itinerary's
        // photo URLs.
        if (ItineraryUtils.hasMedia(itinerary)) {
            imageContainer.visibility = View.VISIBLE
            imageSurface.setOnClickListener {
                viewModel.action.openPhotoPreview(ItineraryUtils.getPhotoUrls(itinerary))
            }
        }

        // Raises the peek height from the 0 set by showProgress, so the loaded sheet becomes
        // visible.
        mBottomSheetBehavior.peekHeight = ViewGroup.LayoutParams.MATCH_PARENT
        bottomButtons.visibility = View.VISIBLE

        // The owner gets edit, share, delete, publish and sync controls. Anyone else gets only the
        // save-to-my-routes button.
        if (isMyItinerary(itinerary)) {
            editButton.visibility = View.VISIBLE
            editButton.setOnClickListener { viewModel.action.editRouteMetadata() }

            routeActionButtons.visibility = View.VISIBLE

            // The link needs the route to be both published and public. It opens publishedUrl with
            // ACTION_VIEW, and a null URL becomes an empty string.
            if (itinerary.isPublished && itinerary.isPublic) {
                previewLink.visibility = View.VISIBLE
                previewLink.findViewById<TextView>(R.id.tv_preview_link).text =
                    getString(R.string.tt_mobile_route_preview_share_publish_link, "TomTom Road Trips")
                previewLink.setOnClickListener {
                    val page = itinerary.publishedUrl ?: ""
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(page))
                    startActivity(intent)
                }
            } else {
                previewLink.visibility = View.GONE
            }

            publishSwitchContainer.visibility = View.VISIBLE
            // The checkbox is set before the listener is attached, and the listener also ignores
            // any change made by code.
            publishSwitch.isChecked = itinerary.isPublished

            publishSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed && isChecked != itinerary.isPublished) {
                    viewModel.action.publishRoute(isChecked) { success ->
                        if (!success) publishSwitch.isChecked = !isChecked
                        if (success) {
                            Toast.makeText(context, if (isChecked)
                                R.string.tt_mobile_toast_publish_ok
                            else
                                R.string.tt_mobile_toast_unpublish_ok, Toast.LENGTH_LONG).show()
                            // Unpublishing hides the link, but a successful publish doesn't show
                            // it here.
                            if (!isChecked) {
                                previewLink.visibility = View.GONE
                            }
                        } else if (!isChecked) {
                            showError()
                        }
                    }
                }
            }

            syncSwitchContainer.visibility = View.VISIBLE
            syncSwitch.isChecked = itinerary.isSynchronizeNavCloud
            // Uses the same guard and revert as the publish switch, but shows a toast on both
            // success and failure.
            syncSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed && isChecked != itinerary.isSynchronizeNavCloud) {
                    viewModel.action.syncRoute(isChecked) { success ->
                        if (!success) syncSwitch.isChecked = !isChecked
                        Toast.makeText(context, if (success)
                            R.string.tt_mobile_toast_sync_ok
                        else
                            R.string.tt_mobile_toast_sync_fail, Toast.LENGTH_LONG).show()
                    }
                }
            }

            bottomBanner.visibility = View.VISIBLE
            shareText.visibility = View.VISIBLE
        } else {
            // Another user's route can only be copied to the user's own routes.
            saveToMyRouteButtonContainer.visibility = View.VISIBLE
            saveToMyRouteButton.visibility = View.VISIBLE
            saveToMyRouteButton.setOnClickListener {
                viewModel.action.copyToMyRoutes()
            }
        }
    }

    /**
     * Ends the loading state and lets the navigator show the message for the given error id.
     * peekHeight is left at whatever showProgress set.
     */
    override fun showError(error: Int) {
        hideProgress()
        navigator.showError(error)
    }

    /**
     * Besides showing the progress bar, this hides the sheet, collapses it and sets its peek
     * height to 0, so no stale content shows while loading. The dots animate only if their
     * background is an AnimationDrawable.
     */
    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
        val dotsView = progressBar.findViewById<View>(R.id.iv_waiting_dots)
        val background = dotsView.background
        if (background is AnimationDrawable) {
            background.start()
        }
        mBottomSheet.visibility = View.GONE
        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        mBottomSheetBehavior.peekHeight = 0
    }

    /**
     * Shows the sheet again but leaves its peek height unchanged. Only showPreview raises it.
     */
    override fun hideProgress() {
        progressBar.visibility = View.GONE
        val dotsView = progressBar.findViewById<View>(R.id.iv_waiting_dots)
        val background = dotsView.background
        if (background is AnimationDrawable) {
            background.stop()
        }
        mBottomSheet.visibility = View.VISIBLE
    }

    /**
     * Removes earlier tag views so that a repeated showPreview doesn't duplicate them. Each tag
     * becomes a 32dp-tall "#name" chip with 4dp margins on both sides.
     */
    private fun addTagsToContainer(tags: List<Tag>) {
        tagsContainer.removeAllViews()
        for (tag in tags) {
            val tagView = View.inflate(context, R.layout.list_item_preview_tags, null) as TextView
            tagView.text = "#" + tag.localizedName
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dpToPx(32f))

            params.marginEnd = UIUtils.dpToPx(4f)
            params.marginStart = UIUtils.dpToPx(4f)
            tagView.layoutParams = params

            tagsContainer.addView(tagView)
        }
    }

    /**
     * Nothing needs doing on bind, because the view model calls back with progress and results.
     */
    override fun onBound() {}

    override fun collapsePanel() {
        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Returns true only when the OAuth identifier is non-null and non-empty and createdBy contains
     * it. A null identifier, an empty identifier or a null createdBy gives false.
     */
    private fun isMyItinerary(itinerary: Itinerary?): Boolean {
        val navCloundHelper = NavCloudHelper.getInstance(activity)

        val myId = navCloundHelper.oauthIdentifier
        if (myId != null && myId.isNotEmpty() && itinerary?.createdBy != null) {
            itinerary.createdBy?.contains(myId)?.let {
                return it
            }
        }

        return false
    }

    /**
     * When the sheet is expanded, back collapses it and the event is consumed by returning true.
     * In any other state it returns false, so the host handles back.
     */
    override fun onBackPressed(): Boolean {
        return when (mBottomSheetBehavior.state) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                true
            }
            else -> false
        }
    }

    companion object {
        /**
         * The arguments key that getInstance writes and the uuid property reads.
         */
        private const val KEY_UUID = "uuid"

        /**
         * This is the intended way to create the fragment. It puts uuid, which onCreate needs, in
         * the arguments.
         */
        fun getInstance(uuid: String): RoutePreviewFragment {
            val fragment = RoutePreviewFragment()
            fragment.arguments = Bundle().apply { putString(KEY_UUID, uuid) }
            return fragment
        }
    }
}
