/*
 * Shows the road trips of one category in a list. onCreateView builds the view model, adapter,
 * layout and intro panel; onResume binds the view model and onPause unbinds it. Results return
 * through showRoadTrips and showError, so onCreateView must run before the first resume sets up
 * the lateinit fields. Tapping a trip sends an analytics event tagged with the current category
 * and opens its route preview. A first-time intro panel stays visible until its OK footer is
 * tapped, and that choice is kept in a boolean preference.
 */
package com.obsatro.mydrive.gui.fragments.roadtrips

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsatro.mydrive.R
import com.obsatro.mydrive.cache.categories.CategoryCache
import com.obsatro.mydrive.cache.roadtrips.RoadTrip
import com.obsatro.mydrive.cache.roadtrips.RoadTripCache
import com.obsatro.mydrive.commons.ActionBarController
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.utils.Preferences
import com.obsatro.mydrive.gui.Navigator
import com.obsatro.mydrive.ttcloud.gor.GorRepository
import dagger.android.support.DaggerFragment
import javax.inject.Inject

class RoadTripsFragment : DaggerFragment(), RoadTripsViewModel.Callback {

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var gorRepository: GorRepository

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var categoryCache: CategoryCache

    @Inject
    lateinit var roadTripCache: RoadTripCache

    private val itemClickListener = object : RoadTripsListAdapter.OnItemClickListener {

        // Reads the fragment's category at click time, so the event carries whatever value it
        // holds then.
        override fun onItemClicked(roadTrip: RoadTrip) {
            analyticsManager.sendEventHit(
                "RT_COLLECTION_LIST",
                "ROAD-TRIPS",
                "SELECT-ITINERARY",
                category
            )
            navigator.openRoutePreview(roadTrip.id)
        }
    }

    private lateinit var viewModel: RoadTripsViewModel
    private lateinit var adapter: RoadTripsListAdapter
    private lateinit var routesList: RecyclerView
    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var okButton: View
    /**
     * Assigned from outside before the view is created; a null or empty value is replaced with a
     * default in onCreateView.
     */
    var category: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_roadtrips, container, false)
        if (category.isNullOrEmpty()) {
            category = "tomtomroadtrips"
        }

        // Throws if the fragment is not attached to an activity.
        val context = activity!!
        viewModel = RoadTripsViewModel(context, category!!, roadTripCache, gorRepository)
        adapter = RoadTripsListAdapter(itemClickListener)

        // setup the routes list
        routesList = view.findViewById(R.id.rv_roatrips)
        progressBar = view.findViewById(R.id.roadtrips_loading_progress_bar)
        // Tablets get a two-column grid; other devices get a single-column list.
        val layoutManager = if (resources.getBoolean(R.bool.isTablet)) {
            GridLayoutManager(context, 2)
        } else {
            LinearLayoutManager(context)
        }
        routesList.layoutManager = layoutManager
        routesList.adapter = adapter

        // Setup the first time use window
        val introLayout = view.findViewById<View>(R.id.vg_roadtrips_intro)
        okButton = view.findViewById(R.id.vg_roadtrips_intro_footer)
        val okButtonText = view.findViewById<TextView>(R.id.tv_roadtrips_intro_dismiss)
        // Lowercases the label and then capitalizes each space-separated word, so "GOT IT" becomes
        // "Got It".
        okButtonText.text = getString(R.string.tt_mobile_road_trips_intro_ok_button)
            .lowercase().split(" ").joinToString(" ") { it.capitalize() }

        // Defaults to true, so the intro shows until the footer has been tapped once.
        val isFirst = Preferences.getBooleanPreference(
            context,
            "preference_first_time_opened_road_trips",
            true
        )
        okButton.setOnClickListener {
            // Stores false so that later views start with the intro hidden, then hides it for the
            // current one.
            Preferences.storeBooleanPreference(
                activity,
                "preference_first_time_opened_road_trips",
                false
            )
            introLayout.visibility = View.GONE
        }
        introLayout.visibility = if (isFirst) View.VISIBLE else View.GONE

        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as ActionBarController).setTitle(getResources().getString(R.string.tt_mobile_menu_road_trips, "ROAD TRIPS"))
        // Paired with unbind in onPause, so each resume starts a new binding.
        viewModel.bind(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.unbind()
    }

    override fun showRoadTrips(roadTrips: List<RoadTrip>) {
        Log.d(RoadTripsFragment::class.java.simpleName, "showRoutes: got a batch of RoadTrips: ${roadTrips.size}")
        // Sorting a copy leaves the caller's list unchanged; lists with zero or one item skip the
        // sort.
        val list = arrayListOf<RoadTrip>()
        list.addAll(roadTrips)

        if (list.size > 1) {
            list.sortBy { it.name }
        }

        adapter.items = list
        // Hides the progress bar and reveals the list only after the first batch arrives.
        progressBar.hide()
        routesList.visibility = View.VISIBLE
    }

    override fun showError() {
        // Stops the spinner and leaves the error display to the navigator.
        progressBar.hide()
        navigator.showError()
    }

    override fun onBound() {
    }
}
