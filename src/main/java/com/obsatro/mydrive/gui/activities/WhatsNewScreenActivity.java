/*
 * Shows a single "what's new" page, using the same screen layout and IntroAdapter as the welcome
 * flow but built from IntroWhatsNewFragment and WhatsNewPage entries. There is no page indicator
 * or page transformer. The layout must be set before initViewPager, because initViewPager looks
 * the pager up in that layout.
 */
package com.obsatro.mydrive.gui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.IntroAdapter;
import com.obsatro.mydrive.gui.IntroPage;
import com.obsatro.mydrive.gui.fragments.IntroWhatsNewFragment;

import java.util.Arrays;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WhatsNewScreenActivity extends FragmentActivity {

    private static final String TAG = "WhatsNewScreenActivity";

    /**
     * Matches the one entry returned by getWhatsNewPages.
     */
    public static final int PAGE_COUNT = 1;
    public static final int WHATS_NEW_MAJOR = 2;
    public static final int WHATS_NEW_MINOR = 3;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_welcome_whatsnew_screen);
        // Must come after the layout is set, or the pager lookup in initViewPager finds nothing.
        initViewPager();
    }

    private static WhatsNewPage[] getWhatsNewPages() {
        // The same drawable is used for the normal and low-resolution slots. No improvements list
        // is given, and the one page is flagged as the last page.
        return new WhatsNewPage[]{
                new WhatsNewPage(R.layout.whats_new_first_page,
                                 R.drawable.im_whatsnew_sync_device_background,R.drawable.im_whatsnew_sync_device_background,
                                 R.drawable.im_whatsnew_sharing_foreground,R.drawable.im_whatsnew_sharing_foreground,
                                 R.string.tt_mobile_title_whats_new_screen_1,R.string.tt_mobile_body_whats_new_screen_1,
                                 null,
                                 R.string.tt_mobile_whats_new_got_it_button,
                                 true),
        };
    }

    public void initViewPager() {
        mViewPager = findViewById(R.id.screen_pager);
        WhatsNewPage[] pages = getWhatsNewPages();

        mViewPager.setAdapter(new IntroAdapter<>(getSupportFragmentManager(), pages, new IntroWhatsNewFragment()));
    }

    public void setCurrentPage(final int newPage) {
        mViewPager.setCurrentItem(newPage);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public static final class WhatsNewPage extends IntroPage {


        /**
         * IntroPage's constructor takes no title, so the title id is kept on this subclass.
         */
        public final int mTitleResourceId;
        public int[] mImprovementsText;

        WhatsNewPage(final int whatsNewLayout,
                     final int backgroundImageResourceId,
                     final int backgroundImageResourceIdLowRes,
                     final int foregroundImageResourceId,
                     final int foregroundImageResourceIdLowRes,
                     final int titleTextResourceIdenti,
                     final int bodyTextResourceId,
                     final int[] improvementsTextResourceIdentifier,
                     final int nextButtonResourceId,
                     final boolean lastPage){
            super(whatsNewLayout,
                  backgroundImageResourceId,
                  backgroundImageResourceIdLowRes,
                  foregroundImageResourceId,
                  foregroundImageResourceIdLowRes,
                  bodyTextResourceId,
                  nextButtonResourceId,
                  lastPage);

            mTitleResourceId = titleTextResourceIdenti;
            mImprovementsText = null;
            // The array is copied, so later changes to the caller's array do not reach the page; a
            // null argument leaves the field null.
            if (improvementsTextResourceIdentifier != null) {
               mImprovementsText = Arrays.copyOf(improvementsTextResourceIdentifier, improvementsTextResourceIdentifier.length);
            }
        }
    }
}
