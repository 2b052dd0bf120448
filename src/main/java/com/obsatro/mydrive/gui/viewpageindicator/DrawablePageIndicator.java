/*
 * Keeps one ImageView dot per page of the attached ViewPager's adapter and repaints the dots in
 * onPageSelected. The row is rebuilt from scratch whenever the drawables or the pager are set. It
 * listens to one pager at a time, unhooking from the previous one. Dots stay without an image
 * until setDrawables supplies non-zero ids.
 */
package com.obsatro.mydrive.gui.viewpageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot drawn with the active
 * drawable and the others with the inactive one.
 */
public class DrawablePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    @DrawableRes
    private int mInactiveDrawable;
    @DrawableRes
    private int mActiveDrawable;
    @Nullable
    private ViewPager mViewPager;

    public DrawablePageIndicator(final Context context) {
        this(context, null);
    }

    public DrawablePageIndicator(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setDrawables(@DrawableRes final int inactiveDrawable, @DrawableRes final int activeDrawable) {
        mInactiveDrawable = inactiveDrawable;
        mActiveDrawable = activeDrawable;
        rebuild();
    }

    public void setViewPager(final ViewPager viewPager) {
        // Removing the old listener keeps a replaced pager from moving these dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        // With no pager or no adapter yet, the row is left empty. It is filled once setViewPager
        // or setDrawables runs again with an adapter present.
        final PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // 4 dp turned into pixels, e.g. 8 px at density 2.0, placed on both sides of every dot.
        final int margin = Math.round(4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final ImageView dot = new ImageView(getContext());
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        // Paints the new dots for the pager's current page right away, without waiting for a page
        // change.
        onPageSelected(mViewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        for (int i = 0; i < getChildCount(); i++) {
            final int drawable = i == position ? mActiveDrawable : mInactiveDrawable;
            // An id of 0 means not set, so the dot keeps whatever image it had; with the default 0
            // ids the dots stay blank.
            if (drawable != 0) {
                ((ImageView) getChildAt(i)).setImageResource(drawable);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
