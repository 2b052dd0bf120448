/*
 * Gives any RecyclerView adapter a way to compare an old and a new list with DiffUtil and send
 * only the changed positions to the adapter.
 */
package com.obsatro.mydrive.gui.utils

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

interface AutoUpdatableAdapter {
    fun <T> RecyclerView.Adapter<*>.autoNotify(old: List<T>, new: List<T>, compare: (T, T) -> Boolean) {
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            // compare decides identity, such as a matching id, while the next check uses equals to
            // decide whether a matched item needs rebinding.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = compare(old[oldItemPosition], new[newItemPosition])
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = old[oldItemPosition] == new[newItemPosition]
            override fun getOldListSize(): Int = old.size
            override fun getNewListSize(): Int = new.size
        }).dispatchUpdatesTo(this)
    }
}
