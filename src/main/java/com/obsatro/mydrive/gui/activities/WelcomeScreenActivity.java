/*
 * Runs the first-start welcome flow: five swipeable intro pages in a ViewPager, each built as a
 * fragment by IntroAdapter from a WelcomePage description. Layout setup is hooked into
 * setContentView, so setting the layout in onCreate also builds the pager, adapter, parallax
 * transformer and page indicator before the pager is faded in. A page-change listener shows the
 * dot indicator only on the middle pages. The transformer slides each page's images and text at
 * different speeds.
 */
package com.obsatro.mydrive.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.IntroAdapter;
import com.obsatro.mydrive.gui.IntroPage;
import com.obsatro.mydrive.gui.fragments.IntroWelcomeFragment;
import com.obsatro.mydrive.gui.viewpageindicator.DrawablePageIndicator;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WelcomeScreenActivity extends FragmentActivity {

    private static final String TAG = "WelcomeScreenActivity";

    private ViewPager mViewPager;
    DrawablePageIndicator mPageIndicator;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_whatsnew_screen);

        // The pager starts fully transparent and fades to opaque over the quick animation
        // duration; animate() starts on its own without a start call.
        View root = findViewById(R.id.screen_pager);
        root.setAlpha(0.0f);
        root.animate().alpha(1.0f).setDuration(getResources().getInteger(R.integer.tt_quick_animation_duration_in_ms));
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        // Any later layout change rebuilds the pager with a new adapter against the new view tree.
        initViewPager();
    }

    private static WelcomePage[] getWelcomePages() {
        // A value of -1 marks an unused slot: no logo, no body text or no button. Only the last
        // page passes true for lastPage.
        return new WelcomePage[]{
            new WelcomePage(R.layout.fragment_intro,
                           R.drawable.ic_welcome_page1_bg,
                           R.drawable.ic_welcome_page1_bg_low_res,
                           R.drawable.ic_welcome_page1_fg,
                           R.drawable.ic_welcome_page1_fg_low_res,
                           R.drawable.ic_mydrive_logo,
                           -1,
                           R.string.tt_mobile_welcome_next_button,
                           false),
            new WelcomePage(R.layout.fragment_intro,
                           R.drawable.ic_welcome_page2_bg,
                           R.drawable.ic_welcome_page2_bg_low_res,
                           R.drawable.ic_welcome_page2_fg,
                           R.drawable.ic_welcome_page2_fg_low_res,
                           -1,
                           R.string.tt_mobile_title_welcome_1,
                           -1,
                           false),
            new WelcomePage(R.layout.fragment_intro,
                           R.drawable.ic_welcome_page3_bg,
                           R.drawable.ic_welcome_page3_bg_low_res,
                           R.drawable.ic_welcome_page3_fg,
                           R.drawable.ic_welcome_page3_fg_low_res,
                           -1,
                           R.string.tt_mobile_title_welcome_2,
                           -1,
                           false),
                        new WelcomePage(R.layout.fragment_intro,
                           R.drawable.ic_welcome_page4_bg,
                           R.drawable.ic_welcome_page4_bg_low_res,
                           R.drawable.ic_welcome_page4_fg,
                           R.drawable.ic_welcome_page4_fg_low_res,
                           -1,
                           R.string.tt_mobile_title_welcome_3,
                           -1,
                           false),
            new WelcomePage(R.layout.fragment_intro,
                           R.drawable.ic_welcome_page5_bg,
                           R.drawable.ic_welcome_page5_bg_low_res,
                           R.drawable.ic_welcome_page5_fg,
                           R.drawable.ic_welcome_page5_fg_low_res,
                           -1,
                           R.string.tt_mobile_title_welcome_4,
                           R.string.tt_mobile_welcome_get_started_button,
                           true)
        };
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.screen_pager);
        WelcomePage[] pages = getWelcomePages();

        mViewPager.setAdapter(new IntroAdapter<>(getSupportFragmentManager(), pages, new IntroWelcomeFragment()));
        // false keeps the ViewPager's normal child drawing order.
        mViewPager.setPageTransformer(false, new ParallaxPageTransformer());

        mPageIndicator = findViewById(R.id.indicator);
        mPageIndicator.setDrawables(R.drawable.pageindicator_inactive_onwhite, R.drawable.pageindicator_active_onwhite);

        mPageIndicator.setViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Positions are 0-based, so the log shows 1 for the first page.
                Logger.d("Welcome screen is currently on page " + (position + 1));

                // With five pages the dots show only on positions 1 to 3, never on the first page
                // or the closing page.
                if (position > 0 && position < pages.length - 1) {
                    mPageIndicator.setVisibility(View.VISIBLE);
                } else {
                    mPageIndicator.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    }

    public void setCurrentPage(final int newPage) {
        mViewPager.setCurrentItem(newPage);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }


    /**
     * ViewPager page transformer that hides off-screen pages, moves the foreground at medium speed and the
     * logo and body text at higher speed, and fades out the visible button while sliding.
     */
    private static class ParallaxPageTransformer implements ViewPager.PageTransformer {

        private static final float HIGH_SPEED = 1.8f;
        private static final float MEDIUM_SPEED = 1.2f;

        @Override
        public void transformPage(final View page, final float position) {
            int pageWidth = page.getWidth();
            ImageView foregroundImage = page.findViewById(R.id.iv_tt_welcome_page_foreground);

            ImageView logoImage = page.findViewById(R.id.iv_tt_welcome_page_logo);
            TextView bodyTextView = page.findViewById(R.id.tv_tt_welcome_page_body);
            Button nextButton = page.findViewById(R.id.btn_welcome);

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Alpha is restored here because a page that was far off-screen earlier was set to
                // 0.
                page.setAlpha(1);

                // Counteract the default slide transition
                foregroundImage.setTranslationX(pageWidth * position * MEDIUM_SPEED);
                logoImage.setTranslationX(pageWidth * position * HIGH_SPEED);
                bodyTextView.setTranslationX(pageWidth * position * HIGH_SPEED);
                if (nextButton.getVisibility() == View.VISIBLE) {
                    // Cancels the page's own slide so the button stays put on screen while it
                    // fades. Example: at position 0.2 the alpha is 1 - 0.6 = 0.4, and at a third
                    // of a swipe it reaches 0.
                    nextButton.setTranslationX(-pageWidth * position);
                    nextButton.setAlpha(1.0f - Math.abs(position * 3.0f));
                }

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }

    public static final class WelcomePage extends IntroPage {

        /**
         * Drawable id of the page's logo, or -1 when the page shows none.
         */
        public final int mLogoResourceId;

        public WelcomePage(final int pageLayout,
                           final int backgroundImageResourceId,
                           final int backgroundImageResourceIdLowRes,
                           final int foregroundImageResourceId,
                           final int foregroundImageResourceIdLowRes,
                           final int logoImageId,
                           final int textBodyResourceId,
                           final int nextButtonResourceId,
                           final boolean lastPage) {
            super(pageLayout,
                  backgroundImageResourceId, backgroundImageResourceIdLowRes,
                  foregroundImageResourceId, foregroundImageResourceIdLowRes,
                  textBodyResourceId,
                  nextButtonResourceId,
                  lastPage);
            mLogoResourceId = logoImageId;
        }
    }
}
