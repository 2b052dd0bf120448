/*
 * Shows a list of photo urls as swipeable pages, using PhotoPagerAdapter on a ViewPager. It builds
 * the pager in onCreateView from the url list kept in its arguments.
 */
package com.obsatro.mydrive.gui.fragments.preview.photos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obsatro.mydrive.R

class PhotoPreviewFragment : Fragment() {

    private lateinit var viewPager: ViewPager
    /**
     * Built from the arguments on each access, so it survives recreation; it throws if newInstance
     * was not used.
     */
    private val items: ArrayList<String> get() = arguments!!.getStringArrayList(KEY_ITEMS)!!

    companion object {
        private const val KEY_ITEMS = "items"

        fun newInstance(items: List<String>): PhotoPreviewFragment {
            val fragment = PhotoPreviewFragment()
            // The urls are copied into this fragment's arguments, which the system keeps when it
            // recreates the fragment, so later changes to the caller's list do not reach the pager.
            fragment.arguments = Bundle().apply { putStringArrayList(KEY_ITEMS, ArrayList(items)) }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.fragment_photo_preview, container, false)
        val viewPager = fragmentView.findViewById<ViewPager>(R.id.vp_preview_image_container)
        this.viewPager = viewPager
        viewPager.adapter =
            PhotoPagerAdapter(items, childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // Always starts on the first url; an empty list shows no pages.
        viewPager.currentItem = 0
        return fragmentView
    }
}
