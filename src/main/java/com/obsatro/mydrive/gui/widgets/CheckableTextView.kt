/*
 * A text view that keeps a checked flag and shows it to its drawables as the platform checked
 * state, so selectors can style it; setChecked and toggle both write the flag and then refresh the
 * drawable state.
 */
package com.obsatro.mydrive.gui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatTextView

class CheckableTextView : AppCompatTextView, Checkable {
    private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)

    private var isOn: Boolean = false

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    constructor(ctx: Context, attrs: AttributeSet, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that merging the checked state fits in the array the
        // superclass returns.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) mergeDrawableStates(state, CHECKED_STATE_SET)
        return state
    }

    override fun setChecked(checked: Boolean) {
        isOn = checked
        refreshDrawableState()
    }

    override fun isChecked(): Boolean {
        return isOn
    }

    override fun toggle() {
        isChecked = !isOn
    }
}
