/*
 * Helpers for the road-trip list that inflate row layouts and load images into an ImageView with
 * Glide.
 */
@file:JvmName("RoadTripsListAdapterKt")

package com.obsatro.mydrive.gui.fragments.roadtrips

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obsatro.mydrive.R

fun ViewGroup.inflate(@LayoutRes layoutRes: Int) : View {
    // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the parent
    // still supplies its layout params.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

/**
 * Shows placeholder_image until the URL loads, and first fills in a thumbnail at 0.4 of full size.
 */
fun ImageView.loadUrl(url: String) {
   Glide.with(context)
       .load(url)
       .placeholder(R.drawable.placeholder_image)
       .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
       .thumbnail(0.4f)
       .into(this)
}

fun ImageView.loadDrawable(@DrawableRes placeholderImage: Int) {
    Glide.with(context)
        .load(placeholderImage)
        .into(this)
}
