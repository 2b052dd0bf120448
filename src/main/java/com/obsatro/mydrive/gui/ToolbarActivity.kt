/*
 * Inflates the simple action bar layout into the toolbar found under a given root view, wires its
 * back icon to the supplied listener and can show a title. Activity and Fragment each get the same
 * three overloads: a two-argument form, a nullable String title form that does the work, and a
 * string resource form that resolves the id and delegates.
 */
package com.obsatro.mydrive.gui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.obsatro.mydrive.R

/**
 * Passing a literal null selects the String? overload, since the Int parameter cannot take null.
 */
fun Activity.initializeToolbar(root: ViewGroup, backIconClickListener: View.OnClickListener) {
    initializeToolbar(root, backIconClickListener, null)
}

fun Activity.initializeToolbar(root: ViewGroup, backIconClickListener: View.OnClickListener, title: String? = null) {
    val toolbarRoot = root.findViewById<View>(R.id.toolbar) as Toolbar
    // attachToRoot is false, so the inflated view is returned and then added explicitly with
    // addView below.
    val toolbarLayout = LayoutInflater.from(this).inflate(R.layout.simple_actionbar_layout, toolbarRoot, false)
    (toolbarLayout.findViewById<View>(R.id.iv_actionbar_back_icon) as ImageView).setOnClickListener(backIconClickListener)
    (toolbarLayout.findViewById<View>(R.id.tv_actionbar_title) as TextView).apply {
        // The title view's visibility is set only for a non-null title; with null it keeps
        // whatever the layout defines.
        title?.let { titleString ->
            visibility = View.VISIBLE
            text = titleString
        }
    }
    toolbarRoot.addView(toolbarLayout)
}

/**
 * A resource id of 0 counts as no title and becomes null instead of being passed to getString.
 */
fun Activity.initializeToolbar(root: ViewGroup, backIconClickListener: View.OnClickListener, @StringRes title: Int = 0) {
    initializeToolbar(root, backIconClickListener, title.takeIf { it != 0 }?.let { resourceId -> getString(resourceId) })
}

fun Fragment.initializeToolbar(root: ViewGroup, backIconClickListener: View.OnClickListener) {
    initializeToolbar(root, backIconClickListener, null)
}

fun Fragment.initializeToolbar(root: ViewGroup, backIconClickListener: View.OnClickListener, title: String? = null) {
    val toolbarRoot = root.findViewById<View>(R.id.toolbar) as Toolbar
    // Inflation uses the fragment's context, so the fragment must be attached when this is called.
    val toolbarLayout = LayoutInflater.from(context).inflate(R.layout.simple_actionbar_layout, toolbarRoot, false)
    (toolbarLayout.findViewById<View>(R.id.iv_actionbar_back_icon) as ImageView).setOnClickListener(backIconClickListener)

    (toolbarLayout.findViewById<View>(R.id.tv_actionbar_title) as TextView).apply {
        title?.let { titleString ->
            visibility = View.VISIBLE
            text = titleString
        }
    }
    toolbarRoot.addView(toolbarLayout)
}

fun Fragment.initializeToolbar(root: ViewGroup, backIconClickListener: View.OnClickListener, @StringRes title: Int = 0) {
    initializeToolbar(root, backIconClickListener, title.takeIf { it != 0 }?.let { resourceId -> getString(resourceId) })
}
