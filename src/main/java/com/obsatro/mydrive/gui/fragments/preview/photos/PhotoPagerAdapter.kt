/*
 * Feeds a ViewPager one PhotoFragment per url in items, so the page count is the list size and
 * page n shows the url at index n.
 */
package com.obsatro.mydrive.gui.fragments.preview.photos

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PhotoPagerAdapter(
    val items: ArrayList<String>,
    fm: FragmentManager,
    behavior: Int
) : FragmentPagerAdapter(fm, behavior) {
    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Fragment = PhotoFragment.newInstance(items[position])
}
