/*
 * Hosts a swipeable tutorial: a toolbar at the top, a pager whose pages come from the subclass's
 * getTutorialPages array, and a dot indicator that tracks the pager. Subclasses supply only the
 * pages and the toolbar title resource, and each TutorialPage bundles the resource ids that one
 * TutorialFragment renders. While resumed, the activity is registered on the sticky
 * "ModelEventBus", and back navigation closes it with the previous-screen animation.
 */
package com.obsatro.mydrive.gui.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.eventbus.StickyEventBusRegistry;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;
import com.obsatro.mydrive.gui.fragments.TutorialFragment;
import com.obsatro.mydrive.gui.viewpageindicator.DrawablePageIndicator;

import dagger.android.support.DaggerAppCompatActivity;

@Log(tag="BaseTutorialScreen")
public abstract class BaseTutorialActivity extends DaggerAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActionBar and initViewPager, since both look up views
        // in it with findViewById.
        setContentView(R.layout.tutorial_layout);
        initActionBar();
        initViewPager();
    }

    private void initViewPager() {
        ViewPager viewPager = findViewById(R.id.pager);
        TutorialPage[] tutorialPages = getTutorialPages();
        // SampleAdapter turns each entry of the subclass's array into one fragment, so the page
        // count equals the array length.
        viewPager.setAdapter(new SampleAdapter(getSupportFragmentManager(), tutorialPages));

        DrawablePageIndicator pageIndicator = findViewById(R.id.indicator);
        pageIndicator.setDrawables(R.drawable.pageindicator_inactive_onwhite, R.drawable.pageindicator_active_onwhite);
        // The indicator is attached only after the pager already has its adapter.
        pageIndicator.setViewPager(viewPager);
    }

    private void initActionBar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ToolbarActivityKt.initializeToolbar(this, toolbar, (view) -> onBackPressed(), getTitleStringResourceId());
    }

    @Override
    public void onBackPressed() {
        finish();
        Animations.previousScreenAnimation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StickyEventBusRegistry.get("ModelEventBus").register(this);
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, pairing with the register call in onResume, so the
        // activity is on the bus only while it is in the foreground.
        StickyEventBusRegistry.get("ModelEventBus").unregister(this);
        super.onPause();
    }

    protected abstract TutorialPage[] getTutorialPages();

    protected abstract int getTitleStringResourceId();

    public static class TutorialPage {
        public final int imageResourceId;
        public final int layoutResourceId;
        public final int titleResourceId;
        public final int bodyResourceId;

        /**
         * The argument order is layout, image, title, body, which differs from the field
         * declaration order; HowToConnectActivity passes the layout first.
         */
        public TutorialPage(final int layoutResourceId, final int imageResourceId, final int titleResourceId, final int bodyResourceId) {
            this.imageResourceId = imageResourceId;
            this.titleResourceId = titleResourceId;
            this.bodyResourceId = bodyResourceId;
            this.layoutResourceId = layoutResourceId;
        }
    }

    public static class SampleAdapter extends FragmentPagerAdapter {
        private final TutorialPage[] tutorialPages;

        public SampleAdapter(final FragmentManager fragmentManager, final TutorialPage[] tutorialPages) {
            super(fragmentManager);
            this.tutorialPages = tutorialPages;
        }

        @Override
        public int getCount() {
            return tutorialPages.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh fragment for the page at this position, which must lie between 0 and
            // length minus one.
            return TutorialFragment.newInstance(tutorialPages[position]);
        }
    }
}
