/*
 * Shows road trips as RecyclerView rows and reports taps on them through OnItemClickListener.
 * Assigning a new list to items passes the old and new lists to autoNotify. onBindViewHolder hands
 * each item to RoadTripViewHolder.bind. The holder works out a cover image size once, when it is
 * created. It then fills the cover, the title, the details line and the click handler. Rows whose
 * name equals LOADING_STRING are drawn as shimmering placeholders that cannot be clicked.
 */
package com.obsatro.mydrive.gui.fragments.roadtrips

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.obsatro.mydrive.R
import com.obsatro.mydrive.cache.roadtrips.RoadTrip
import com.obsatro.mydrive.commons.UnitFormatHelper
import com.obsatro.mydrive.commons.format.TimeOffsetFormatter
import com.obsatro.mydrive.commons.utils.UIUtils
import com.obsatro.mydrive.gui.utils.AutoUpdatableAdapter

import kotlin.properties.Delegates

import org.apache.commons.lang3.StringUtils

class RoadTripsListAdapter(private val itemClickListener: OnItemClickListener) :
    RecyclerView.Adapter<RoadTripsListAdapter.RoadTripViewHolder>(),
    AutoUpdatableAdapter {

    /**
     * The observer fires only when the property is assigned, so the list must be replaced, not
     * changed in place. autoNotify gets a comparator that counts two items as the same row when
     * their ids are equal.
     */
    var items: List<RoadTrip> by Delegates.observable(
        emptyList()) { _, oldItems, newItems ->
        autoNotify(oldItems, newItems) { old, new -> old.id == new.id }
    }

    interface OnItemClickListener {
        fun onItemClicked(item: RoadTrip)
    }

    companion object {
        /**
         * bind compares each item's name with this value to tell a placeholder row from a real
         * one.
         */
        const val LOADING_STRING = "Loading..."
    }

    class RoadTripViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Cover height as a fraction of its width.
         */
        private val ASPECT_RATIO = 0.46
        private var imageSize: String = ""

        /**
         * A 1080-pixel-wide phone gives "1080x496", since 1080 * 0.46 = 496.8 and toInt truncates
         * it. A 1200-pixel tablet halves the width first and gives "600x276".
         */
        init {
            var screenWidth = UIUtils.getScreenWidth(itemView.context)
            // On tablets the image takes half of the screen width
            screenWidth = if (itemView.resources.getBoolean(R.bool.isTablet)) {
                screenWidth / 2
            } else {
                screenWidth
            }
            imageSize = "${screenWidth}x${(screenWidth * ASPECT_RATIO).toInt()}"
        }

        /**
         * Holders are recycled, so each branch sets the shimmer, both texts, the title colour and
         * the click handler. That way a row keeps nothing from the item it showed before.
         */
        fun bind(itinerary: RoadTrip, itemClickListener: OnItemClickListener) {
            // An item whose name equals LOADING_STRING is a placeholder row. It shows a shimmer
            // and empty text, and this branch clears any click handler.
            val isLoading = itinerary.name == RoadTripsListAdapter.LOADING_STRING


            // Rows with an empty cover string show the bundled placeholder drawable and skip the
            // URL.
            if (itinerary.cover.isNotEmpty()) {
                // The cover URL carries an encoded {size} placeholder
                itemView.findViewById<ImageView>(R.id.iv_image).loadUrl(itinerary.cover.replace("%7Bsize%7D", this.imageSize))
            } else {
                itemView.findViewById<ImageView>(R.id.iv_image).loadDrawable(R.drawable.placeholder_image)
            }

            if (isLoading) {
                itemView.findViewById<ShimmerFrameLayout>(R.id.fl_shimmer).showShimmer(true)
                itemView.findViewById<TextView>(R.id.tv_title).text = null
                itemView.findViewById<TextView>(R.id.tv_details).text = null
                itemView.findViewById<View>(R.id.v_touchable_hightlight).setOnClickListener(null)

                itemView.findViewById<TextView>(R.id.tv_title)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.stone))
            } else {
                itemView.findViewById<ShimmerFrameLayout>(R.id.fl_shimmer).hideShimmer()
                itemView.findViewById<TextView>(R.id.tv_title).text = itinerary.name

                itemView.findViewById<TextView>(R.id.tv_title)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.white))

                itemView.findViewById<TextView>(R.id.tv_details).text =
                    composeItineraryDetails(itinerary)

                // The lambda captures the item bound now, so a tap reports the row's current item.
                itemView.findViewById<View>(R.id.v_touchable_hightlight).setOnClickListener {
                    itemClickListener.onItemClicked(itinerary)
                }
            }
        }

        /**
         * Builds text such as "12 km • 1 h • Free". The cost model is lowercased and then only its
         * first character is uppercased, so "FREE" becomes "Free".
         */
        private fun composeItineraryDetails(itinerary: RoadTrip): String {
            val length =
                UnitFormatHelper.getDistanceForLocale(itinerary.length, itemView.context)
            val time =
                TimeOffsetFormatter.formatTimeOffset(itemView.context, itinerary.duration)
                    .toString()
            val costModel = itinerary.costModel.lowercase()
            return "$length • $time • ${StringUtils.capitalize(costModel)}"
        }
    }

    /**
     * There is only one view type. Every row is inflated from list_item_roadtrips and is not yet
     * attached to the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoadTripViewHolder =
        RoadTripViewHolder(parent.inflate(R.layout.list_item_roadtrips))

    override fun onBindViewHolder(holder: RoadTripViewHolder, position: Int) {
        // position stays below items.size, because getItemCount reports that same size.
        holder.bind(items[position], itemClickListener)
    }

    override fun getItemCount(): Int = items.size
}
