/*
 * Runs a search request for a bound view and passes back results or an error. performSearch
 * cancels what is pending, stores the query and posts SearchRunnable to the handler. The runnable
 * issues the request, using the user location when one is set, and stores it in mCurrentRequest.
 * The response and error listeners route back to the view model, which delivers only while
 * mCurrentRequest is non-null, so answers to cancelled requests are dropped. The runnable and
 * listeners reach the view model through weak references. An optional static idling listener is
 * incremented once per request and decremented once when that request ends.
 */
package com.obsatro.mydrive.trafficviewer;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obsatro.mydrive.commons.analytics.AnalyticsInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.ViewModel;
import com.obsatro.mydrive.ttcloud.navkitworker.SearchNavKitWorkerHelper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResponse;

import java.lang.ref.WeakReference;

/**
 * View Model class for providing search results to its bound view.
 */
@Log(tag = "SearchResultsViewModel")
public class SearchResultsViewModel extends ViewModel<SearchResultsViewModel.Callback> {

    private static final String TAG = "SearchResults";
    /**
     * Static, so a single listener is shared by every instance; it is set only through
     * registersIdleResourceListener.
     */
    protected static IdlingResourceListener sIdlingResourceListener;
    private final SearchNavKitWorkerHelper mSearchNavKitWorkerHelper;
    private Callback mCallback;
    /**
     * Non-null while a request issued by SearchRunnable is neither answered nor cancelled; the
     * idling counter was incremented for it.
     */
    private Request<SearchResponse> mCurrentRequest = null;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the view model.
     */
    private final Handler mHandler;
    /**
     * Starts empty, so SearchRunnable does nothing until a non-empty query has been set.
     */
    private String mSearchQuery = "";
    private final SearchRunnable mSearchRunnable;
    private Location mUserLocation;
    private final AnalyticsManager mAnalyticsManager;

    public SearchResultsViewModel(Context context) {
        mHandler = new Handler();
        mSearchNavKitWorkerHelper = new SearchNavKitWorkerHelper(context.getApplicationContext());
        mSearchRunnable = new SearchRunnable(this);
        mAnalyticsManager = AnalyticsInjector.analyticsManager();
    }

    /**
     * Interface for communicating with the view.
     */
    public interface Callback extends ViewModel.Callback {

        /**
         * Shows error in case server/connection error.
         */
        void showErrorMessage();

        /**
         * Shows search results obtained from server.
         *
         * @param results search results
         */
        void showSearchResults(SearchResponse results);
    }

    private static class ErrorResponseListener implements Response.ErrorListener {
        /**
         * Weak, so a pending request does not keep the view model alive; if the view model was
         * collected, the error is dropped.
         */
        final WeakReference<SearchResultsViewModel> mSearchResultsViewModelWeakReference;

        public ErrorResponseListener(SearchResultsViewModel searchResultsViewModel) {
            mSearchResultsViewModelWeakReference = new WeakReference<>(searchResultsViewModel);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            SearchResultsViewModel searchResultsViewModel = mSearchResultsViewModelWeakReference.get();
            if (searchResultsViewModel == null) {
                return;
            }
            searchResultsViewModel.onVolleyErrorResponse(error);
        }
    }

    private static class SearchResponseListener implements Response.Listener<SearchResponse> {

        final WeakReference<SearchResultsViewModel> mSearchResultsViewModelWeakReference;

        public SearchResponseListener(final SearchResultsViewModel searchResultsViewModel) {
            mSearchResultsViewModelWeakReference = new WeakReference<>(searchResultsViewModel);
        }

        @Override
        public void onResponse(SearchResponse response) {
            // If the view model has been collected, the response is ignored.
            SearchResultsViewModel searchResultsViewModel = mSearchResultsViewModelWeakReference.get();
            if (searchResultsViewModel == null) {
                return;
            }
            searchResultsViewModel.onVolleyResponse(response);
        }
    }


    /**
     * Posted by performSearch; it holds the view model weakly, so a queued post does not keep the
     * view model reachable.
     */
    private static class SearchRunnable implements Runnable {
        final WeakReference<SearchResultsViewModel> mSearchResultsViewModelWeakReference;

        public SearchRunnable(final SearchResultsViewModel searchResultsViewModel) {
            mSearchResultsViewModelWeakReference = new WeakReference<>(searchResultsViewModel);
        }

        @Override
        public void run() {
            SearchResultsViewModel searchResultsViewModel = mSearchResultsViewModelWeakReference.get();
            if (searchResultsViewModel == null) {
                return;
            }
            // No request is made when the view is unbound or the query is empty, so
            // performSearch("") only cancels the previous search.
            if (!(searchResultsViewModel.isBound() && !searchResultsViewModel.mSearchQuery.isEmpty())) {
                return;
            }

            synchronized (this) {
                // Marks the app busy before the request is made. The matching decrement comes from
                // showResults, onVolleyErrorResponse or cancelRequest, whichever ends the request
                // first.
                if (sIdlingResourceListener != null) {
                    sIdlingResourceListener.increment();
                }
                SearchResponseListener searchResponseListener =
                        new SearchResponseListener(searchResultsViewModel);
                Response.ErrorListener errorResponseListener =
                        new ErrorResponseListener(searchResultsViewModel);
                // Uses the location-aware overload once setCurrentLocation has supplied a
                // location, and otherwise searches by query alone.
                if (searchResultsViewModel.mUserLocation != null) {
                    searchResultsViewModel.mCurrentRequest = searchResultsViewModel.mSearchNavKitWorkerHelper.fetchSearchResults(
                            searchResultsViewModel.mSearchQuery,
                            searchResultsViewModel.mUserLocation,
                            searchResponseListener,
                            errorResponseListener);
                } else {
                    searchResultsViewModel.mCurrentRequest = searchResultsViewModel.mSearchNavKitWorkerHelper.fetchSearchResults(
                            searchResultsViewModel.mSearchQuery,
                            searchResponseListener,
                            errorResponseListener);
                }
            }
        }
    }


    /**
     * Register IdlieResourceListener here.
     *
     * From test layer to set idling resource for testing.
     *
     * @param simpleIdlingResource listener notified about busy and idle transitions
     */
    public static void registersIdleResourceListener(IdlingResourceListener simpleIdlingResource) {
        // Passing null stops the busy and idle notifications for every instance.
        sIdlingResourceListener = simpleIdlingResource;
    }

    /**
     * Show results.
     *
     * @param searchResults results
     */
    private void showResults(final SearchResponse searchResults) {
        // A null request means the search was cancelled or already answered, so the late response
        // is ignored and the counter is not decremented a second time.
        if (mCurrentRequest != null) {
            mCurrentRequest = null;
            mCallback.showSearchResults(searchResults);

            if (sIdlingResourceListener != null) {
                sIdlingResourceListener.decrement();
            }
        }
    }

    @Override
    protected void onBind(Callback callback) {
        mCallback = callback;
        callback.onBound();
    }

    @Override
    protected void onUnbind() {
        // Unbinding removes a queued run and cancels an in-flight request. Cancelling also clears
        // mCurrentRequest, so a late response is ignored by showResults.
        cancelCurrentRequest();
    }

    /**
     * Set current user location.
     *
     * @param location user location
     */
    public void setCurrentLocation(final Location location) {
        mUserLocation = location;
    }

    /**
     * Launch search.
     *
     * @param query search query
     */
    public void performSearch(String query) {
        // Cancelling first removes a queued run and the in-flight request for the previous query
        // before the new one is posted.
        cancelCurrentRequest();
        mSearchQuery = query;
        mHandler.post(mSearchRunnable);
    }

    /**
     * Cancel current volley request.
     */
    public void cancelCurrentRequest() {
        // Locks the view model, the same monitor used by onVolleyResponse and
        // onVolleyErrorResponse, so cancellation does not interleave with them.
        synchronized (this) {
            cancelRequest();
        }
    }

    /**
     * Cancel volley request.
     */
    private void cancelRequest() {
        // Removes a run that was posted but has not started, so a superseded query is not sent.
        mHandler.removeCallbacks(mSearchRunnable);
        if (mCurrentRequest != null) {
            mCurrentRequest.cancel();

            mCurrentRequest = null;

            if (sIdlingResourceListener != null) {
                // Balances the increment made when this request was issued.
                sIdlingResourceListener.decrement();
            }
        }
    }

    void onVolleyResponse(SearchResponse response) {
        synchronized (this) {
            showResults(response);
        }
    }

    void onVolleyErrorResponse(VolleyError error) {
        // The error is logged even for a cancelled request, where the view is not told.
        Logger.e(error.toString());
        synchronized (this) {
            // Same guard as showResults: the error is shown and the counter decremented only for a
            // request still marked current.
            if (mCurrentRequest != null) {
                mCurrentRequest = null;
                mCallback.showErrorMessage();

                if (sIdlingResourceListener != null) {
                    sIdlingResourceListener.decrement();
                }
            }
        }
    }

}
