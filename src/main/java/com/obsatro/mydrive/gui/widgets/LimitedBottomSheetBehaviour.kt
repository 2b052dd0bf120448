package com.obsatro.mydrive.gui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet whose expanded height is limited to its content: [childHeight] is the height of
 * the sheet's first child, and the sheet never rises above it.
 */
class LimitedBottomSheetBehaviour<V : View> : BottomSheetBehavior<V> {

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** The measured height of the sheet's content (its first child), 0 before layout. */
    var childHeight: Int = 0
        private set

    /** Callback on state and slide changes, as BottomSheetBehavior's. */
    abstract class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback()

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        val content = (child as? ViewGroup)?.getChildAt(0) ?: child
        childHeight = content.measuredHeight
        val handled = super.onLayoutChild(parent, child, layoutDirection)
        // Limit: the sheet's top never goes above the top of its content.
        val lowestTop = parent.height - childHeight
        if (childHeight > 0 && child.top < lowestTop) {
            child.offsetTopAndBottom(lowestTop - child.top)
        }
        return handled
    }

    fun setBottomSheetCallback(callback: BottomSheetCallback) {
        super.setBottomSheetCallback(callback)
    }

    companion object {
        /** The behaviour of a view laid out in a CoordinatorLayout with this behaviour. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): LimitedBottomSheetBehaviour<V> {
            val params = view.layoutParams as? CoordinatorLayout.LayoutParams
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            return params.behavior as? LimitedBottomSheetBehaviour<V>
                ?: throw IllegalArgumentException("The view is not associated with LimitedBottomSheetBehaviour")
        }
    }
}
