/*
 * Provides the screen for editing a saved route's metadata: its title, description, cover photo,
 * description tags, whether and when it was driven, and its preferred travel months. onCreateView
 * builds a SaveRouteViewModel from the uuid argument and the optional itinerary, looks up the
 * views, and binds the fragment as the model's callback; onDestroyView unbinds it. The model calls
 * showMetadata to fill the form, and each edit the user makes is passed on through
 * viewModel.actions. The uploadStarted, uploadFinished and showError callbacks show or hide the
 * progress overlay, and they and showMetadata rely on views that are assigned only in
 * onCreateView.
 */
package com.obsatro.mydrive.gui.fragments.saveroute

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.widget.ContentLoadingProgressBar

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.obsatro.mydrive.R
import com.obsatro.mydrive.cache.routes.RouteCache
import com.obsatro.mydrive.commons.ActionBarController
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.components.OnBackEventListener
import com.obsatro.mydrive.commons.models.gor.Itinerary
import com.obsatro.mydrive.commons.models.gor.Tag
import com.obsatro.mydrive.commons.models.gor.TagType
import com.obsatro.mydrive.commons.utils.UIUtils
import com.obsatro.mydrive.gui.Navigator
import com.obsatro.mydrive.gui.utils.ItineraryUtils
import com.obsatro.mydrive.ttcloud.gor.GorRepository

import dagger.android.support.DaggerFragment

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

class SaveRouteFragment : DaggerFragment(), OnBackEventListener, SaveRouteViewModel.Callback {

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var gorRepository: GorRepository

    @Inject
    lateinit var routeCache: RouteCache

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /**
     * Replaced on every onCreateView, so each new view hierarchy gets its own model and binding.
     */
    internal lateinit var viewModel: SaveRouteViewModel

    /**
     * Set only by newInstance and never stored in the bundle, so it is null after the system
     * recreates the fragment.
     */
    private var itinerary: Itinerary? = null
    private lateinit var tagsContainer: FlexboxLayout
    private lateinit var previewImage: ImageView
    private lateinit var previewDeleteButton: ImageView
    private lateinit var previewBrowseButton: LinearLayout
    private lateinit var previewBrowseIcon: ImageView
    private lateinit var previewBrowseLabel: TextView
    private lateinit var saveButton: Button
    private lateinit var titleInput: EditText
    private lateinit var detailsInput: EditText
    private lateinit var drivenRouteCheck: CheckBox
    private lateinit var drivenPeriodRow: LinearLayout
    private lateinit var drivenPeriod: TextView
    private lateinit var monthsEditButton: View
    internal lateinit var monthsLabel: TextView
    private lateinit var progress: ContentLoadingProgressBar
    private lateinit var progressOverlay: FrameLayout
    private val TAG = "SaveRouteFragment"
    /**
     * Read from the arguments on each access; it is null when the fragment was created without
     * arguments.
     */
    private val uuid: String?
        get() = arguments?.getString(KEY_UUID)

    companion object {
        private const val KEY_UUID = "uuid"

        // The id goes into the arguments, which survive recreation. The object is kept in a plain
        // field, which does not.
        fun newInstance(itinerary: Itinerary): SaveRouteFragment {
            val fragment = SaveRouteFragment()
            fragment.arguments = Bundle().apply { putString(KEY_UUID, itinerary.id) }
            fragment.itinerary = itinerary
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The uuid is kept in the arguments; the itinerary is set only by newInstance. A fragment
        // the system recreated has no itinerary, and the view model fetches the route by uuid.
        viewModel = SaveRouteViewModel(activity!!, gorRepository, navigator, uuid, itinerary)
        val view = inflater.inflate(R.layout.fragment_save_route, container, false)
        titleInput = view.findViewById(R.id.et_title)
        detailsInput = view.findViewById(R.id.et_details)
        previewImage = view.findViewById(R.id.iv_preview_image)
        // The click lambdas read viewModel when they run, not when they are created, so they use
        // whichever model the latest onCreateView made.
        previewDeleteButton = view.findViewById<ImageView>(R.id.iv_preview_delete_action)
            .apply { setOnClickListener { viewModel.actions.removeCover() } }
        previewBrowseButton = view.findViewById<LinearLayout>(R.id.ll_preview_browse_action)
            .apply { setOnClickListener { viewModel.actions.browseImages(activity!!) } }
        previewBrowseIcon = view.findViewById(R.id.iv_photo_icon)
        previewBrowseLabel = view.findViewById(R.id.tv_browse_action_label)
        saveButton = view.findViewById<Button>(R.id.btn_save)
            .apply { setOnClickListener { viewModel.actions.saveItinerary() } }
        tagsContainer = view.findViewById(R.id.fbl_tags_container)
        drivenRouteCheck = view.findViewById(R.id.cb_drove_route)
        drivenPeriodRow = view.findViewById(R.id.ll_driven_period_row)
        drivenPeriod = view.findViewById(R.id.tv_driven_period_label)
        monthsEditButton = view.findViewById(R.id.ll_months_row)
        monthsLabel = view.findViewById(R.id.tv_months_label)
        (activity as ActionBarController).setTitle(resources.getString(R.string.tt_mobile_edit_my_route))
        progress = view.findViewById(R.id.pb_loading)
        progressOverlay = view.findViewById(R.id.progress_overlay)
        // Binding comes last so that any callback the model makes at once finds every lateinit
        // view already assigned.
        viewModel.bind(this)
        return view
    }

    /**
     * Unbinding before super stops the model from calling into views that are being torn down.
     */
    override fun onDestroyView() {
        viewModel.unbind()
        super.onDestroyView()
    }

    override fun onBound() {
    }

    override fun showMetadata(possibleTags: List<Tag>, itinerary: Itinerary) {
        // The text is set before the watcher is attached, so the initial name is not echoed back
        // through setTitle.
        titleInput.setText(itinerary.name)
        titleInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                viewModel.actions.setTitle(s.toString())
            }
        })

        if (ItineraryUtils.hasMedia(itinerary)) {
            // The image is requested at screen width by 220 dp. For example, on a 1080 px wide
            // screen at density 3 the placeholder becomes "1080x660".
            val h = UIUtils.dpToPx(220f)
            val w = UIUtils.getScreenWidth(activity!!)
            // The cover URL carries an encoded "{size}" placeholder
            val url = ItineraryUtils.getCoverUrl(itinerary).replace("%7Bsize%7D", "${w}x$h")
            Glide.with(previewImage)
                .load(url)
                .into(previewImage)
            previewDeleteButton.visibility = View.VISIBLE
            previewBrowseLabel.setText(R.string.tt_mobile_enrich_change_photo)
            previewBrowseLabel.setTextColor(ContextCompat.getColor(context!!, R.color.white))
            previewBrowseIcon.colorFilter = null
        } else {
            // With no media, any earlier bitmap is cleared and the browse icon is tinted, so the
            // preview looks empty.
            previewImage.setImageBitmap(null)
            previewBrowseIcon.setColorFilter(ContextCompat.getColor(context!!, R.color.transparent_black))
            previewBrowseLabel.setText(R.string.tt_mobile_enrich_add_photo)
            previewBrowseLabel.setTextColor(ContextCompat.getColor(context!!, R.color.dim_grey))
        }
        detailsInput.setText(itinerary.description?.descriptionText)
        detailsInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                viewModel.actions.setDescription(s.toString())
            }
        })

        // Clearing first keeps repeated showMetadata calls from stacking duplicate tag chips.
        tagsContainer.removeAllViews()
        // Only description tags are compared, and they are matched by name rather than by object
        // identity, so a separate Tag instance with the same name still counts as selected.
        val selectedTags = itinerary.tags?.filter { tag -> tag.tagType == TagType.ITINERARY_DESCRIPTION} ?: listOf()
        possibleTags.filter { tag -> tag.tagType == TagType.ITINERARY_DESCRIPTION }
            .forEach { tag ->
                val tagView =
                    layoutInflater.inflate(
                        R.layout.list_item_route_tag,
                        tagsContainer,
                        false
                    ) as CheckedTextView
                tagView.text = "#${tag.localizedName}"
                val isSelected = selectedTags.any { t -> t.name == tag.name }
                tagsContainer.addView(tagView)
                // Checked means removing the tag and unchecked means adding it, and toggle runs
                // afterwards, so the chip's checked state tracks what was last sent to the model.
                tagView.setOnClickListener {
                    if (tagView.isChecked) {
                        viewModel.actions.removeTag(tag)
                    } else {
                        viewModel.actions.addTag(tag)
                    }
                    tagView.toggle()
                }
                // The preselection goes through the click handler, so an already-selected tag is
                // both checked and sent to addTag again.
                if (isSelected) {
                    tagView.callOnClick()
                }
            }

        // This listener is attached before isChecked is restored below, so restoring the saved
        // value also runs it and calls setDriven. On the first call the row has no click listener
        // yet, so a restored checked state shows the row without opening the picker. A later check
        // by the user does open it.
        drivenRouteCheck.setOnCheckedChangeListener { _, isChecked ->
            drivenPeriodRow.visibility = if (isChecked) View.VISIBLE else View.GONE
            if (isChecked) {
                drivenPeriodRow.callOnClick()
            }
            viewModel.actions.setDriven(isChecked)
        }
        drivenRouteCheck.isChecked = itinerary.alreadyTravelled ?: false
        setDrivenPeriod(itinerary)
        drivenPeriodRow.setOnClickListener {
            val builder = MaterialDatePicker.Builder.dateRangePicker()
            builder.setTheme(R.style.ThemeOverlay_MaterialComponents_MaterialCalendar)
            val calendar = Calendar.getInstance()
            val today = calendar.timeInMillis
            // A missing departure or arrival time falls back to now. The values come from the
            // itinerary given to this showMetadata call, not from earlier picks.
            val start = itinerary.actualDepartureTime ?: today
            val end = itinerary.actualArrivalTime ?: today
            builder.setSelection(Pair(start, end))
            builder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
            val calendarConstraints =
                CalendarConstraints.Builder()
                    .setValidator(DateValidatorPointBackward.before(System.currentTimeMillis()))
                    .setOpenAt(start)
                    .build()
            builder.setCalendarConstraints(calendarConstraints)
            val picker = builder.build()
            picker.addOnPositiveButtonClickListener(object :
                MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> {
                override fun onPositiveButtonClick(selection: Pair<Long, Long>) {
                    // The picker's current selection is read instead of the callback argument.
                    // Either end that is null is sent as 0.
                    val pair = picker.selection
                    if (pair != null) {
                        viewModel.actions.setActualDepartureTime(pair.first ?: 0)
                        viewModel.actions.setActualArrivalTime(pair.second ?: 0)
                    }
                }
            })
            picker.show(childFragmentManager, picker.javaClass.simpleName)
        }
        // These start as the months on the itinerary passed in and then follow the last choice.
        // The month picker opens with them as its initial selection.
        var months = itinerary.tags?.filter { tag -> tag.tagType == TagType.PREFERRED_TRAVEL_MONTH }?.map { tag -> tag.orderIndexWithinType } ?: listOf()
        val dateFormatter = DateFormatSymbols()
        monthsEditButton.setOnClickListener {

            // The tag name uses US month names so that it does not depend on the device language;
            // for example, index 0 becomes "january". localizedName uses the default locale.
            val dateFormatterUs = DateFormatSymbols(Locale.US)

            MonthPickerDialogFragment.newInstance(months, object : MonthPickerDialogFragment.MonthsSelectedCallback {
                override fun monthsSelected(monthIndexes: List<Int>) {
                    val newMonths = monthIndexes.map {
                            monthIndex ->  Tag().apply {
                                    name = dateFormatterUs.months[monthIndex].lowercase(Locale.US)
                                    localizedName = dateFormatter.months[monthIndex]
                                    tagType = TagType.PREFERRED_TRAVEL_MONTH
                                    orderIndexWithinType = monthIndex
                                }
                        }
                    months = monthIndexes
                    viewModel.actions.setMonths(newMonths)
                    val spans  = ItineraryUtils.monthsSpansString(newMonths, dateFormatter.shortMonths.toList())
                    // An empty span list falls back to the prompt string, just as the initial
                    // label does below.
                    monthsLabel.text = if (spans.isEmpty()) resources.getString(R.string.tt_save_route_best_months_want_to_show_us) else spans.joinToString(", ")
                }
            }).show(parentFragmentManager, MonthPickerDialogFragment::class.java.simpleName)
        }

        // A null or empty tag list gives no spans. Otherwise only the preferred-month tags are
        // turned into short-month spans.
        val monthsText: List<String> =
            when {
            itinerary.tags.isNullOrEmpty() -> listOf()
            else -> {
                val selectedMonths = itinerary.tags?.filter { tag -> tag.tagType == TagType.PREFERRED_TRAVEL_MONTH }
                ItineraryUtils.monthsSpansString(selectedMonths ?: listOf(), dateFormatter.shortMonths.toList())
            } }

        monthsLabel.text = if (monthsText.isEmpty()) resources.getString(R.string.tt_save_route_best_months_want_to_show_us) else monthsText.joinToString(", ")
        // The form counts as ready once it is filled, so the loading state is cleared here.
        progressOverlay.visibility = View.GONE
        progress.hide()
    }

    /**
     * If either the departure or the arrival time is set, the composed period is shown; if both
     * are null, the prompt is shown instead.
     */
    private fun setDrivenPeriod(itinerary: Itinerary) {
        if (itinerary.actualArrivalTime != null || itinerary.actualDepartureTime != null) {
            drivenPeriod.text = ItineraryUtils.composeTravelPeriod(itinerary)
        } else {
            drivenPeriod.setText(getText(R.string.tt_save_route_drove_route_want_to_tell_us))
        }
    }

    /**
     * The progress UI is hidden before the error is handed to the navigator, so the overlay does
     * not stay over the error.
     */
    override fun showError(error: Int) {
        progressOverlay.visibility = View.GONE
        progress.hide()
        navigator.showError(error)
    }

    /**
     * Only the first error in the list is shown. An empty list shows the generic error0 message.
     */
    override fun showImageValidationErrors(errors: List<Int>) {
        var message = getString(R.string.tt_mobile_error0)
        if (errors.isNotEmpty()) {
            message = getString(errors[0])
        }
        UIUtils.showErrorDialog(requireContext(), message)
    }

    override fun uploadFinished() {
        Log.d(TAG, "uploadFinished: ")
        progressOverlay.visibility = View.GONE
        progress.hide()
    }

    /**
     * The overlay stays visible until uploadFinished or showError hides it.
     */
    override fun uploadStarted() {
        Log.d(TAG, "uploadStarted: ")
        progressOverlay.visibility = View.VISIBLE
        progress.show()
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
