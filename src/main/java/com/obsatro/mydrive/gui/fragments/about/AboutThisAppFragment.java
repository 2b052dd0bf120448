package com.obsatro.mydrive.gui.fragments.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.activities.LegalInformationActivity;
import com.obsatro.mydrive.gui.activities.WhatsNewScreenActivity;

import dagger.android.support.DaggerFragment;

import javax.inject.Inject;

import jonathanfinerty.once.Once;

/**
 * Acts as the view model's Callback, so the only way version text reaches the screen is through
 * the two setter methods below.
 */
public class AboutThisAppFragment extends DaggerFragment implements AboutThisAppViewModel.Callback {
    /**
     * Passed as the first argument to every analytics event this fragment sends.
     */
    private static final String TAG = "AboutThisApp";

    /**
     * Assigned by AboutThisAppFragment_MembersInjector, which writes the field directly, so it
     * must stay non-private.
     */
    @Inject AnalyticsManager mAnalyticsManager;

    private ActionBarController mActionBarController;
    private static final String URL = "http://www.navapp.example/legal/terms-and-conditions/all-countries/";

    /**
     * Non-null only between onCreateView and onDestroyView; the version click listener
     * dereferences it, so it relies on the view being alive.
     */
    protected AboutThisAppViewModel mViewModel;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public AboutThisAppFragment() {
        // empty, for instantiating using reflection
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        try {
            // A host activity that does not implement ActionBarController fails here, before any
            // title is set.
            mActionBarController = (ActionBarController)activity;
            mActionBarController.setTitle(getResources().getString(R.string.tt_mobile_menu_about));
        }
        catch (ClassCastException e) {
            // Rethrown with the activity in the message, so the failure names the host that lacks
            // the interface.
            throw new ClassCastException(activity + " must implement ActionBarController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created with the activity as Context so the constructor can read the package version;
        // binding right away lets the view model push the initial version strings.
        mViewModel = new AboutThisAppViewModel(getActivity());
        mViewModel.bind(this);
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_about, container, false);

        setupLegalTermsAndConditionsView(view);
        setupCopyrightView(view);

        setupTTPrivacyAgreementView(view);
        setupTTGDPRView(view);

        setupToWhatsNewScreen(view);

        mVersionText = (TextView)view.findViewById(R.id.tv_about_version);
        // Tapping the short version replaces it with the longer build string that the view model
        // assembled in its constructor.
        mVersionText.setOnClickListener(v -> mViewModel.setFullAppVersion());

        mNavCloudVersionText = (TextView)view.findViewById(R.id.tv_about_nc_version);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbind before nulling so the view model stops holding this fragment as its callback once
        // the view is gone.
        mViewModel.unbind();
        mViewModel = null;

        super.onDestroyView();
    }

    @Override
    public void onBound() {
        //no implementation required
    }

    @Override
    public void setAppVersion(String version) {
        // The string resource is a format with one placeholder; for example, a version of 2.16.0
        // is inserted into the localized "version" label.
        mVersionText.setText(
                String.format(
                        getString(R.string.tt_mobile_body_version_number),
                        version
                )
        );
    }

    @Override
    public void setNavCloudVersion(String version) {
        mNavCloudVersionText.setText(
                String.format(
                        getString(R.string.tt_mobile_body_navcloud_version_number),
                        version
                )
        );
    }

    private void setupLegalTermsAndConditionsView(View view) {
        // Each entry is an included row layout whose label is the shared tv_item TextView, so
        // every setup method follows the same find, label and click pattern.
        final View aboutLegalIncluded = view.findViewById(R.id.incl_about_legal);
        TextView itemText = (TextView)aboutLegalIncluded.findViewById(R.id.tv_item);
        itemText.setText(R.string.tt_mobile_link_terms_and_conditions);
        aboutLegalIncluded.setOnClickListener(v -> {
            // Opens the constant URL with an ACTION_VIEW intent, so whichever app handles web
            // links shows it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
            Animations.nextScreenAnimation(getActivity());
        });
    }

    private void setupCopyrightView(View view) {
        final View copyrightIncluded = view.findViewById(R.id.incl_about_copyright);
        TextView itemText = (TextView)copyrightIncluded.findViewById(R.id.tv_item);
        itemText.setText(R.string.tt_mobile_title_about_copyright);
        copyrightIncluded.setOnClickListener(v -> {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Transition animations must be set on the transaction before replace, or they are not
            // applied to this swap.
            Animations.applyTransitionAnimations(fragmentTransaction);

            final Fragment fragment = new CopyrightFragment();
            // Added to the back stack so Back returns to About; commitAllowingStateLoss lets the
            // commit go through even after state has been saved, at the risk of losing it on
            // restore.
            fragmentTransaction.replace(R.id.content_frame, fragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        });
    }

    private void setupTTPrivacyAgreementView(View view) {
        final View aboutTTPrivacy = view.findViewById(R.id.incl_about_agreement);
        TextView itemText = (TextView)aboutTTPrivacy.findViewById(R.id.tv_item);
        itemText.setText(getString(R.string.tt_mobile_link_how_we_use_your_data));

        aboutTTPrivacy.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), LegalInformationActivity.class));
            Animations.nextScreenAnimation(getActivity());
        });
    }

    private void setupTTGDPRView(View view) {
        final View aboutGDPR = view.findViewById(R.id.incl_gdpr);
        TextView itemText = (TextView)aboutGDPR.findViewById(R.id.tv_item);
        itemText.setText(getString(R.string.tt_gdpr_title));

        aboutGDPR.setOnClickListener(v -> {
            // Unlike the terms entry, this URL comes from a string resource, so it can differ by
            // locale.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.tt_gdpr_url))));
            Animations.nextScreenAnimation(getActivity());
        });
    }

    private void setupToWhatsNewScreen(View view) {
        final View toWhatsNewScreen = view.findViewById(R.id.to_whats_new_screen);
        TextView itemText = (TextView)toWhatsNewScreen.findViewById(R.id.tv_item);
        itemText.setText(getString(R.string.tt_mobile_whats_new));

        toWhatsNewScreen.setOnClickListener(v -> {
            // The event is sent before navigation, so it is recorded even if the activity start
            // throws.
            mAnalyticsManager.sendEventHit(TAG, "NEW_IN_MYDRIVE", "ACCESSED", null);
            startActivity(new Intent(getActivity(), WhatsNewScreenActivity.class));
            Animations.nextScreenAnimation(getActivity());
            // Records with the Once library that the What's New screen was opened, so code
            // checking this tag can treat it as seen.
            Once.markDone("NewInThisVersion");
        });
    }

    /**
     * Assigned in onCreateView and written by the Callback setters, which need it to be set before
     * they run.
     */
    protected TextView mVersionText;
    private TextView mNavCloudVersionText;
}
