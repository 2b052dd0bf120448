/*
 * Abstract base for a screen that geocodes one address and routes the outcome. onCreateView
 * creates a SearchResultsViewModel, and onResume binds it and starts a search with the subclass's
 * address. The view model's callback sorts each response by result count into the subclass's
 * NKWResultCallback. A flag set in the arguments when results arrive makes a later resume pop this
 * screen off the back stack. A search error shows a dialog whose OK navigates back.
 */
package com.obsatro.mydrive.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.components.TTDialogFragment;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.trafficviewer.SearchResultsViewModel;
import com.obsatro.mydrive.trafficviewer.gui.AddressSearchFragment;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResponse;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResultItem;

import java.util.List;

import javax.inject.Inject;

public abstract class NKWRequestIndicatorFragmentBase
        extends AddressSearchFragment {

    /**
     * Injected by NKWRequestIndicatorFragmentBase_MembersInjector and used only by the error
     * dialog's OK handler.
     */
    @Inject Navigator navigator;

    /**
     * Argument key for the flag set once results have been delivered. It lives in the arguments
     * Bundle, so it stays with the fragment.
     */
    private static final String ARG_ENTER_BACK_FLOW = "is-back-flow";

    /**
     * Taken from the host activity in onActivityCreated, and onResume needs it, so the host must
     * implement ActionBarController.
     */
    protected ActionBarController mActionBarController;

    private SearchResultsViewModel mViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The view model is built here, so onResume and onPause depend on onCreateView having run
        // first.
        mViewModel = new SearchResultsViewModel(getActivity().getApplicationContext());
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        try {
            // A host that does not implement ActionBarController fails here with a message naming
            // the activity, instead of a bare cast error.
            mActionBarController = (ActionBarController)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(
                    activity + " must implement ActionBarController");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once results have been shown, coming back to this screen pops the back stack instead of
        // leaving the user on it. getArguments must be non-null here.
        if (getArguments().getBoolean(ARG_ENTER_BACK_FLOW)) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        // Binding on every resume pairs with the unbind in onPause.
        mViewModel.bind(mOnContactGeocodeListener);
        mActionBarController.setTitle(getTitle());

        // Test environment instruments the call performSearch.
        if (!isTestBuildType()) {
            performSearch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewModel.unbind();
    }

    protected abstract String getTitle();
    protected abstract String getAddressToSearch();
    protected abstract NKWResultCallback getNKWResultCallback();

    @Override
    protected void performSearch() {
        mViewModel.performSearch(getAddressToSearch());
    }

    @Override
    public void performTestSearch() {
        // This guard limits the entry point to test builds, where onResume skips the automatic
        // search.
        if (!isTestBuildType()) {
            throw new IllegalStateException("This method can be called only from espresso build");
        }
        performSearch();
    }

    private final SearchResultsViewModel.Callback mOnContactGeocodeListener
            = new SearchResultsViewModel.Callback() {
        @Override
        public void showSearchResults(SearchResponse response) {
            // Marks the fragment so that the next onResume pops it off the back stack.
            getArguments().putBoolean(ARG_ENTER_BACK_FLOW, true);

            List<SearchResultItem> items = response.getResults();

            // The summary count, not the list size, picks the branch. A count of 1 passes
            // items.get(0), 0 reports no result, and any other value, such as 5, is treated as
            // many.
            int numResults = response.getSummary().getNumResults();
            if (numResults == 1) {
                getNKWResultCallback().onOneResult(items.get(0));
            }
            else if (numResults == 0) {
                getNKWResultCallback().onZeroResult();
            }
            else {
                getNKWResultCallback().onManyResults();
            }
        }

        @Override
        public void onBound() {}

        @Override
        public void showErrorMessage() {
            // The OK handler navigates back and does not retry the search.
            showErrorDialog(R.string.tt_mobile_error2, new OnErrorDialogButtonClick());
        }
    };

    private class OnErrorDialogButtonClick implements TTDialogFragment.OnOkClick {

        @Override
        public void onOkClick(FragmentActivity activity) {
            navigator.back();
        }
    }

    /**
     * Implemented by subclasses to receive the search outcome. Each showSearchResults call invokes
     * exactly one of these methods.
     */
    public interface NKWResultCallback {
        void onOneResult(SearchResultItem item);
        void onManyResults();
        void onZeroResult();
    }
}
