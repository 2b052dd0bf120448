/*
 * Shows the road-trip category list. onCreateView builds a CategoriesViewModel and a
 * CategoriesListAdapter, chooses a two-column grid on tablets or a single-column list otherwise,
 * and shows an intro panel until the user dismisses it. The view model is bound in onResume and
 * unbound in onPause, and it reaches the fragment through the Callback methods. Both the
 * categories path and the error path hide the progress bar. Tapping a category logs an analytics
 * event and opens that category's road trips by its name.
 */
package com.obsatro.mydrive.gui.fragments.roadtrips

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsatro.mydrive.R
import com.obsatro.mydrive.cache.categories.Category
import com.obsatro.mydrive.cache.categories.CategoryCache
import com.obsatro.mydrive.commons.ActionBarController
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.utils.Preferences
import com.obsatro.mydrive.gui.Navigator
import com.obsatro.mydrive.ttcloud.gor.GorRepository
import dagger.android.support.DaggerFragment
import javax.inject.Inject

class CategoriesFragment : DaggerFragment(), CategoriesViewModel.Callback {

    private lateinit var adapter: CategoriesListAdapter
    private lateinit var viewModel: CategoriesViewModel
    private lateinit var okButton: View
    private lateinit var categoriesList: RecyclerView
    private lateinit var progressBar: ContentLoadingProgressBar

    @Inject
    lateinit var gorRepository: GorRepository

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var categoryCache: CategoryCache

    @Inject
    lateinit var navigator: Navigator

    /**
     * Logs the tap first and then navigates, passing the category name rather than the object, so
     * road trips are looked up by name.
     */
    private val itemClickListener = object : CategoriesListAdapter.OnItemClickListener {
        override fun onItemClicked(item: Category) {
            analyticsManager.sendEventHit("RT_COLLECTION_LIST", "ROAD-TRIPS",
                    "VIEW-COLLECTION", item.name)
            navigator.openRoadTrips(item.name)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_categories, container, false)
        // Throws if the fragment is not attached to an activity.
        var context = activity!!
        // The view model is created here, so onResume's bind relies on onCreateView having run
        // first.
        viewModel = CategoriesViewModel(context, categoryCache, gorRepository)
        adapter = CategoriesListAdapter(itemClickListener)

        categoriesList = view.findViewById(R.id.rv_categories)
        progressBar = view.findViewById(R.id.pb_categories_loading_progress_bar)

        // The boolean resource isTablet selects the layout: tablets get a grid of 2 columns,
        // phones get a vertical list.
        val manager = (if ( resources.getBoolean(R.bool.isTablet) )
                GridLayoutManager(activity, 2)
            else
                LinearLayoutManager(this.context)
                )

        categoriesList.layoutManager = manager
        categoriesList.adapter = adapter

        val introLayout = view.findViewById<View>(R.id.vg_roadtrips_intro)

        okButton = view.findViewById(R.id.vg_roadtrips_intro_footer)
        val okButtonTextView = view.findViewById<TextView>(R.id.tv_roadtrips_intro_dismiss)
        val okButtonText =  getString(R.string.tt_mobile_road_trips_intro_ok_button)
        // Title-cases the button label word by word, so "GOT IT" becomes "Got It".
        okButtonTextView.text = okButtonText.lowercase().split(' ').joinToString ( " " ) { it.capitalize() }

        // Defaults to true, so the intro shows until the OK button stores false.
        val showIntro = Preferences.getBooleanPreference(activity, "preference_first_time_opened_road_trips", true)

        okButton.setOnClickListener {
            Preferences.storeBooleanPreference(activity, "preference_first_time_opened_road_trips", false)
            introLayout.visibility = View.GONE
        }

        introLayout.visibility = (if (!showIntro) View.GONE else View.VISIBLE)

        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as ActionBarController).setTitle(resources.getString(R.string.tt_mobile_menu_road_trips, "ROAD TRIPS"))
        viewModel.bind(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.unbind()
    }

    override fun onBound() {
    }

    override fun showError() {
        progressBar.hide()
        navigator.showError()
    }

    /**
     * Assigning items makes the adapter diff old against new, so rows update without a full
     * reload.
     */
    override fun showCollections(categories: List<Category>) {
        adapter.items = categories
        progressBar.hide()
        categoriesList.visibility = View.VISIBLE
    }

}
