/*
 * Feeds a ViewPager with intro pages: the page count is the array length, and each page's fragment
 * is built by the factory fragment from the page object at that position.
 */
package com.obsatro.mydrive.gui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obsatro.mydrive.gui.fragments.IntroFragment;

/**
 * Pager adapter for the intro screens: one fragment per page, made by the given fragment's
 * newInstance.
 */
public class IntroAdapter<T extends IntroPage> extends FragmentStatePagerAdapter {

    private final T[] mPages;
    private final IntroFragment mFragmentFactory;

    public IntroAdapter(final FragmentManager fragmentManager, final T[] pages,
                        final IntroFragment fragmentFactory) {
        // Only the page on screen is resumed; the others are held at most in the started state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mPages = pages;
        mFragmentFactory = fragmentFactory;
    }

    @Override
    public Fragment getItem(final int position) {
        return mFragmentFactory.newInstance(mPages[position], position);
    }

    @Override
    public int getCount() {
        return mPages.length;
    }
}
