/*
 * Shows a list of routes in a RecyclerView. Each row is a swipe layout that reveals a delete
 * button, and opening one row closes the row that was open before. Assigning `items` runs
 * `autoNotify`, which diffs the old and new lists by route id. `onCreateViewHolder` gives every
 * holder the same adapter-level swipe listener, so all rows report to one shared field. `bind`
 * fills the text, the badges, the cover image and the click handlers. The extension functions at
 * the end inflate layouts and load circle-cropped images with Glide.
 */
package com.obsatro.mydrive.gui.fragments.routes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.daimajia.swipe.SwipeLayout
import com.obsatro.mydrive.R
import com.obsatro.mydrive.cache.routes.Route
import com.obsatro.mydrive.commons.UnitFormatHelper
import com.obsatro.mydrive.commons.utils.UIUtils
import com.obsatro.mydrive.gui.utils.AutoUpdatableAdapter
import kotlin.properties.Delegates
import org.apache.commons.lang3.StringUtils

class RoutesListAdapter(private val itemClickListener:
                        OnItemClickListener, private val itemDeleteListener: OnItemDeleteListener) :
        RecyclerView.Adapter<RoutesListAdapter.RouteViewHolder>(), AutoUpdatableAdapter {

    /**
     * Set by `onOpen` and cleared by `onClose` of the shared listener, so it holds the row that is
     * open right now, or null when none is.
     */
    private var currentlyOpenedSwipeLayout: SwipeLayout? = null

    private val swipeListener = object: SwipeLayout.SwipeListener {
        override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {}
        override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {}
        override fun onStartClose(layout: SwipeLayout?) {}
        override fun onStartOpen(layout: SwipeLayout?) {
            // Closes the previously opened row before another one opens, so a new swipe replaces
            // the earlier open row.
            currentlyOpenedSwipeLayout?.close()
        }
        override fun onOpen(layout: SwipeLayout?) {
            currentlyOpenedSwipeLayout = layout
        }
        override fun onClose(layout: SwipeLayout?) {
            currentlyOpenedSwipeLayout = null
        }
    }

    /**
     * Every assignment diffs the old list against the new one, treating routes with the same id as
     * the same item.
     */
    var items: List<Route> by Delegates.observable(emptyList()) {
        _, old, new ->
        autoNotify(old, new) { o, n -> o.id == n.id}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder {
        val view = parent.inflate(R.layout.list_item_routes)
        return RouteViewHolder(view, swipeListener)
    }

    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) =
            holder.bind(items[position], itemClickListener, itemDeleteListener)

    override fun getItemCount() = items.size

    class RouteViewHolder(itemView: View, private val swipeListener:
    SwipeLayout.SwipeListener) :
            RecyclerView.ViewHolder(itemView) {

        private val imageSize: String

        init {
            val screenWidth = UIUtils.getScreenWidth(itemView.context)
            val width = if (itemView.resources.getBoolean(R.bool.isTablet)) (screenWidth / 2) else screenWidth
            // The thumbnail edge is a quarter of the usable width, and tablets use half the
            // screen. For example, a 1080-pixel phone screen gives 270, so `imageSize` is
            // "270x270"; on a tablet the same width gives 540 / 4 = 135.
            val size = width / 4

            imageSize = "${size}x$size"
        }

        /**
         * A recycled holder keeps its listeners, so the shared swipe listener is removed before it
         * is added again, which stops duplicate registration.
         */
        fun bind(route: Route, itemClickListener: OnItemClickListener,
                 itemDeleteListener: OnItemDeleteListener) {
            (itemView as SwipeLayout).removeSwipeListener(swipeListener)
            (itemView as SwipeLayout).addSwipeListener(swipeListener)
            itemView.findViewById<View>(R.id.row_container).setOnClickListener {
                itemClickListener.onItemClicked(route)
            }
            if (route.cover.isNotEmpty()) {
                // The cover URL carries a URL-encoded "{size}" placeholder
                itemView.findViewById<ImageView>(R.id.iv_image).loadUrlToCircle(route.cover.replace(
                        "%7Bsize%7D", imageSize))
            } else {
                itemView.findViewById<ImageView>(R.id.iv_image).loadDrawableToCircle(R.drawable.placeholder_image)
            }
            itemView.findViewById<TextView>(R.id.tv_title).text = route.name
            itemView.findViewById<TextView>(R.id.tv_details).text = composeItineraryDetails(route)
            itemView.findViewById<TextView>(R.id.tv_published).visibility = if (route.published) { View.VISIBLE } else { View.GONE }
            itemView.findViewById<TextView>(R.id.tv_new).visibility = if(route.isNew) { View.VISIBLE } else { View.GONE }
            // The row closes before the delete callback runs, so the shared open-row field is
            // cleared through `onClose`.
            itemView.findViewById<TextView>(R.id.delete_button).setOnClickListener {
                (itemView as SwipeLayout).close()
                itemDeleteListener.onItemDeleted(route)
            }
        }

        /**
         * Joins the locale-formatted distance and the cost model with a bullet. The cost model is
         * lowercased and then capitalized, so "FAST" becomes "Fast".
         */
        private fun composeItineraryDetails(itinerary: Route): String {
            val distance = UnitFormatHelper.getDistanceForLocale(itinerary.length,
                    itemView.context)
            val routeTypeText = itinerary.costModel.lowercase()
            return "$distance \u2022 ${StringUtils.capitalize(routeTypeText)}"
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(item: Route)
    }

    interface OnItemDeleteListener {
        fun onItemDeleted(item: Route)
    }
}

/**
 * Passing the parent with attachToRoot false keeps the parent's layout params but leaves attaching
 * the row to RecyclerView.
 */
fun ViewGroup.inflate(layoutRes: Int): View =
        LayoutInflater.from(context).inflate(layoutRes, this, false)

fun ImageView.loadUrlToCircle(url: String) {
    // The placeholder drawable shows while the remote cover loads, and Glide chooses the disk
    // caching strategy.
    Glide.with(context).load(url)
            .placeholder(R.drawable.placeholder_image)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .apply(RequestOptions.circleCropTransform())
            .into(this)
}

fun ImageView.loadDrawableToCircle(placeholderImage: Int) {
    // Uses the same circle crop as remote covers, so the fallback image matches loaded rows in
    // shape.
    Glide.with(context).load(placeholderImage)
            .apply(RequestOptions.circleCropTransform())
            .into(this)
}
