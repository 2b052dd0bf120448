/*
 * Shows the user's saved routes in a list and lets them open, delete or add one. onCreateView
 * builds a RoutesViewModel from the injected dependencies and wires up the list, progress bar and
 * empty view. The view model is bound in onResume and unbound in onPause, and it drives the screen
 * through the Callback methods (showRoutes, showEmptyView, hideProgress, showError). Taps on list
 * items go back to the view model's action object. The host activity must implement
 * ActionBarController, since several methods cast to it.
 */
package com.obsatro.mydrive.gui.fragments.routes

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
import com.obsatro.mydrive.cache.routes.Route
import com.obsatro.mydrive.cache.routes.RouteCache
import com.obsatro.mydrive.commons.ActionBarController
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.gui.Navigator
import com.obsatro.mydrive.ttcloud.gor.GorRepository
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import javax.inject.Inject

class RoutesFragment @Inject constructor() : DaggerFragment(), RoutesViewModel.Callback {

    @Inject
    lateinit var routeCache: RouteCache

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var gorRepository: GorRepository

    private lateinit var viewModel: RoutesViewModel
    private var compositeDisposable = CompositeDisposable()
    private lateinit var adapter: RoutesListAdapter
    private lateinit var routesList: RecyclerView
    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var addRoutebutton: View
    private lateinit var emptyView: View

    /**
     * Goes to the home destination first, then asks the host activity to open the route planner.
     */
    private val onAddNewRouteClickListener = View.OnClickListener {
        val controller = activity as ActionBarController
        navigator.home()
        controller.openRoutePlanner()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_routes, container, false)
        val activity = activity!!

        viewModel = RoutesViewModel(activity, navigator, analyticsManager, routeCache, gorRepository)
        // A new CompositeDisposable is needed because onDestroyView disposes the old one, and a
        // disposed container would immediately dispose anything added to it later.
        compositeDisposable = CompositeDisposable()
        // The item listeners are declared further down, but property initializers run when the
        // fragment is constructed, so they are already set by the time onCreateView runs.
        adapter = RoutesListAdapter(itemClickListener, itemDeleteListener)
        routesList = view.findViewById(R.id.rv_routes)
        progressBar = view.findViewById(R.id.routes_loading_progress_bar)

        val isTablet = resources.getBoolean(R.bool.isTablet)
        // Tablets show two columns of routes; phones show a single column.
        val layoutManager = if (isTablet) GridLayoutManager(activity, 2) else LinearLayoutManager(context)
        routesList.layoutManager = layoutManager
        routesList.adapter = adapter
        addRoutebutton = view.findViewById(R.id.vg_routes_footer)
        emptyView = view.findViewById(R.id.iv_intro_my_routes)

        // The label is lowercased and then each space-separated word is capitalized, so a label
        // such as "ADD ROUTE" becomes "Add Route".
        val addRouteTextView: TextView = view.findViewById(R.id.tv_add_route)
        // Show the label with every word capitalized
        addRouteTextView.text = getString(R.string.tt_mobile_add_route).lowercase(Locale.getDefault()).split(" ").joinToString(" ") { it.capitalize(Locale.getDefault()) }

        addRoutebutton.setOnClickListener(onAddNewRouteClickListener)
        return view
    }

    override fun onDestroyView() {
        compositeDisposable.dispose()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        (activity as ActionBarController).setTitle(resources.getString(R.string.tt_mobile_menu_myroutes))
        // Binding here and unbinding in onPause means callbacks arrive only while the fragment is
        // resumed.
        viewModel.bind(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.unbind()
    }

    override fun onBound() {

    }

    override fun showRoutes(routes: List<Route>) {
        // Copies into a new list so sorting never reorders the list the view model passed in.
        val items = ArrayList<Route>()
        items.addAll(routes)
        if (items.size > 1) {
            // Sorts alphabetically by name, so routes "B" and "A" are shown as "A", "B".
            items.sortBy { item -> item.name }
        }
        adapter.items = items
        routesList.visibility = View.VISIBLE
    }

    override fun showError() {
        progressBar.hide()
        navigator.showError()
    }

    override fun hideProgress() {
        progressBar.hide()
    }

    override fun showEmptyView() {
        emptyView.visibility = View.VISIBLE
        // The empty view also acts as an add-route button.
        emptyView.setOnClickListener(onAddNewRouteClickListener)
    }

    private val itemClickListener = object : RoutesListAdapter.OnItemClickListener {
        override fun onItemClicked(item: Route) {
            viewModel.getAction().openRoute(item)
        }
    }

    private val itemDeleteListener = object : RoutesListAdapter.OnItemDeleteListener {
        override fun onItemDeleted(item: Route) {
            viewModel.getAction().deleteRoute(item)
        }
    }
}
