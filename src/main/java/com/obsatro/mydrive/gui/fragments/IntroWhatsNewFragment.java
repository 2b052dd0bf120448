/*
 * Builds and displays one page of the what's-new intro. newInstance packs the page's data into an
 * arguments Bundle, and onCreateView reads it back to inflate the layout, fill the title and body,
 * and wire the next button. Clicks go through one shared listener. That listener either turns to
 * another page of WhatsNewScreenActivity or hands control to the injected StartFlowController.
 */
package com.obsatro.mydrive.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.IntroPage;
import com.obsatro.mydrive.gui.StartFlowController;
import com.obsatro.mydrive.gui.activities.WhatsNewScreenActivity;

import javax.inject.Inject;

/**
 * A fragment presenting the what's new screens.
 */
public class IntroWhatsNewFragment extends IntroFragment {

    /**
     * Argument key for the title string resource id, written by newInstance and read back through
     * setText in onCreateView.
     */
    static final String TITLE_KEY = "title";

    /**
     * Argument key for the array of improvement string resource ids copied from a WhatsNewPage.
     */
    static final String IMPROVEMENTS_KEY = "improvements";

    /**
     * Filled by IntroWhatsNewFragment_MembersInjector, and it must be set before the listener's
     * non-negative branch runs.
     */
    @Inject
    StartFlowController startFlowController;

    /**
     * Passed to setButton for both listener slots. It reads the position stored as a tag on the
     * clicked view. A negative value asks the host WhatsNewScreenActivity to show page position +
     * 1, so -1 shows page 0. Any other value calls moveToNextScreen with the activity's intent
     * extras.
     */
    private final View.OnClickListener onClickListener = view -> {

        int position = (int)view.getTag(R.string.position_tag);
        if (position < 0) {
            // A null activity, as when the fragment is detached, makes the click do nothing.
            WhatsNewScreenActivity activity = (WhatsNewScreenActivity)getActivity();
            if (activity != null) {
                activity.setCurrentPage(position + 1);
            }
        } else {
            Activity activity = getActivity();
            startFlowController.moveToNextScreen(activity, activity.getIntent().getExtras());
        }
    };

    /**
     * Called on an existing instance as a factory. The new fragment gets its common arguments from
     * setArgs. Only a WhatsNewPage adds its title id and improvements array, and other page types
     * get neither key.
     */
    @Override
    public IntroFragment newInstance(IntroPage page, int position) {
        Bundle args = new Bundle();
        IntroWhatsNewFragment fragment = new IntroWhatsNewFragment();
        setArgs(args, fragment, page, position);
        if (page instanceof WhatsNewScreenActivity.WhatsNewPage) {
            WhatsNewScreenActivity.WhatsNewPage whatsNewPage = (WhatsNewScreenActivity.WhatsNewPage)page;
            args.putInt(TITLE_KEY, whatsNewPage.mTitleResourceId);
            args.putIntArray(IMPROVEMENTS_KEY, whatsNewPage.mImprovementsText);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

	    // The layout id comes from the "layout" argument, so the fragment must have been built
	    // with its arguments set. attachToRoot is false because the framework adds the returned
	    // view to the container.
	    final View viewLayout = inflater.inflate(getArguments().getInt("layout"), container, false);

        // The listener fires after layout passes, once view sizes are known. It passes itself to
        // removeGlobalOnLayoutListener together with the background and foreground image ids and
        // -1.
        viewLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        removeGlobalOnLayoutListener(viewLayout, R.id.iv_tt_whats_new_background,
                                R.id.iv_tt_whats_new_foreground, -1, this);
                    }
                });

        setText(viewLayout, R.id.tv_tt_whats_new_page_title, TITLE_KEY);
        setText(viewLayout, R.id.tv_tt_whats_new_first_page_body_text, "body");

        // The page position is stored as a tag on the root view so it travels with the layout.
        final int position = getArguments().getInt("position");
        viewLayout.setTag(R.integer.position_tag, position);
        setButton(viewLayout, R.id.btn_next, position, onClickListener, onClickListener);

        return viewLayout;
    }

}
