/*
 * Welcome page of the onboarding flow. newInstance stores the page data plus an optional logo in
 * the arguments. onCreateView inflates the chosen layout and binds the logo, body text and button.
 * Image loading waits for the first global layout through the base class. On a non-last page the
 * button advances to page 1; on the last page it hands the activity's intent extras to
 * StartFlowController to move on.
 */
package com.obsatro.mydrive.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.IntroPage;
import com.obsatro.mydrive.gui.StartFlowController;
import com.obsatro.mydrive.gui.activities.WelcomeScreenActivity;

import javax.inject.Inject;

public class IntroWelcomeFragment extends IntroFragment {

    @Inject StartFlowController startFlowController;

    static final String LOGO_KEY = "logo";

    @Override
    public IntroFragment newInstance(final IntroPage introPage,
                                     final int position) {

        final Bundle bundle = new Bundle();

        final IntroWelcomeFragment fragment = new IntroWelcomeFragment();
        // setArgs attaches this same bundle to the fragment, so the logo put in afterwards still
        // ends up in its arguments.
        setArgs(bundle, fragment, introPage, position);

        if (introPage instanceof WelcomeScreenActivity.WelcomePage) {
            bundle.putInt(LOGO_KEY, ((WelcomeScreenActivity.WelcomePage) introPage).mLogoResourceId);
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View viewLayout = inflater.inflate(getArguments().getInt(LAYOUT_KEY), container, false);
        viewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                removeGlobalOnLayoutListener(viewLayout, R.id.iv_tt_welcome_page_background,
                        R.id.iv_tt_welcome_page_foreground, R.id.welcome_floor_background, this);
            }
        });

        final ImageView logo = viewLayout.findViewById(R.id.iv_tt_welcome_page_logo);
        // Defaults to -1, so pages that are not a WelcomePage hide the logo.
        int welcomeLogoResource = getArguments().getInt(LOGO_KEY, -1);
        if (welcomeLogoResource != - 1) {
            logo.setImageResource(welcomeLogoResource);
        } else {
            logo.setVisibility(View.GONE);
        }

        setText(viewLayout, R.id.tv_tt_welcome_page_body, BODY_KEY);

        final int position = getArguments().getInt(POSITION_KEY);
        // Tags the page view with its position, here under an integer resource key.
        viewLayout.setTag(R.integer.position_tag, position);
        setButton(viewLayout, R.id.btn_welcome, position, mClickFirstPageListener, mClickLastPageListener);

        return viewLayout;
    }

    /**
     * Reads getActivity without a null check, so the fragment must still be attached when clicked.
     */
    final View.OnClickListener mClickLastPageListener = v -> {
        Activity activity = getActivity();
        startFlowController.moveToNextScreen(activity, activity.getIntent().getExtras());
    };

    final View.OnClickListener mClickFirstPageListener = v -> {
        // The cast requires this page to be hosted in WelcomeScreenActivity; a detached fragment
        // does nothing.
        WelcomeScreenActivity activity = (WelcomeScreenActivity) getActivity();
        if (activity != null) {
            activity.setCurrentPage(1);
        }
    };

}
