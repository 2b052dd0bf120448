/*
 * Binds a list of Category objects to RecyclerView rows, each showing a cover image and a title
 * and reporting taps to the listener passed in. Replacing items triggers a diff-based
 * notification. Each view holder computes one image size string and substitutes it into the cover
 * URLs it loads.
 */
package com.obsatro.mydrive.gui.fragments.roadtrips

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obsatro.mydrive.R
import com.obsatro.mydrive.cache.categories.Category
import com.obsatro.mydrive.commons.utils.UIUtils
import com.obsatro.mydrive.gui.utils.AutoUpdatableAdapter
import kotlin.properties.Delegates

class CategoriesListAdapter(private val itemClickListener: OnItemClickListener) : RecyclerView.Adapter<CategoriesListAdapter.RoadTripViewHolder>(), AutoUpdatableAdapter {
    interface OnItemClickListener {
        fun onItemClicked(item: Category)
    }

    /**
     * Every assignment runs autoNotify, which treats two categories with the same name as the same
     * item.
     */
    var items: List<Category> by Delegates.observable(emptyList()) { _, oldItems, newItems ->
        autoNotify(oldItems, newItems, { o, n -> o.name == n.name })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoadTripViewHolder {
        return RoadTripViewHolder(parent.inflate(R.layout.list_item_roadtrips_categories))
    }

    override fun onBindViewHolder(holder: RoadTripViewHolder, position: Int) {
        holder.bind(items[position], itemClickListener)
    }

    override fun getItemCount(): Int = items.size

    class RoadTripViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            /**
             * Height as a fraction of width for the requested cover image.
             */
            private const val ASPECT_RATIO : Double = 0.46
        }

        private var imageSize : String

        /**
         * Computed once per holder. A 1080 px screen gives "1080x496" (496.8 truncated). On a
         * tablet the width is halved first, so a 1600 px screen gives "800x368".
         */
        init {
            itemView.apply {
                var screenWidth = UIUtils.getScreenWidth(context)
                if ( resources.getBoolean(R.bool.isTablet)) {
                    screenWidth /= 2
                }
                imageSize = "${screenWidth}x${(screenWidth * ASPECT_RATIO).toInt()}"
            }
        }

        fun bind(category: Category, itemClickListener: OnItemClickListener) {
            itemView.apply {
                when {
                    // Replaces the URL-encoded {size} placeholder with the computed size. An empty
                    // cover URL shows the local placeholder image instead.
                    category.cover.isNotEmpty() -> findViewById<ImageView>(R.id.iv_image).loadUrl(category.cover.replace("%7Bsize%7D", imageSize))
                    else -> findViewById<ImageView>(R.id.iv_image).loadDrawable(R.drawable.placeholder_image)
                }
                findViewById<TextView>(R.id.tv_title).apply {
                    text = category.name
                }
                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(context, R.color.dim_grey))
                // The listener is set again on every bind, so a recycled holder reports the
                // category it currently shows.
                findViewById<View>(R.id.v_touchable_hightlight).setOnClickListener { itemClickListener.onItemClicked(category) }
            }
        }
    }
}
