/*
 * Caches each delivered result in mData and watches the URI and its descendants through a
 * ForceLoadContentObserver. The observer is registered on the first start and unregistered on
 * reset. A start hands out the cached result at once and loads again only if content changed while
 * stopped or nothing is cached. Stopping cancels the load in flight.
 */
package com.obsatro.mydrive.gui.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

/**
 * Loads in the background and loads again whenever the data under the given content URI changes.
 * The last result is kept and handed out again when loading restarts.
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

    private final Uri mObservedUri;
    private final ContentObserver mObserver = new ForceLoadContentObserver();
    private boolean mObserving;
    private D mData;

    public AsyncLoader(final Context context, final Uri observedUri) {
        super(context);
        mObservedUri = observedUri;
    }

    @Override
    public void deliverResult(final D data) {
        if (isReset()) {
            return;
        }
        // Cached even while stopped, so the next start can show it without waiting.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (!mObserving) {
            getContext().getContentResolver().registerContentObserver(mObservedUri, true, mObserver);
            mObserving = true;
        }
        if (mData != null) {
            deliverResult(mData);
        }
        // A null result counts as no data, so it is loaded again on every start.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
        if (mObserving) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserving = false;
        }
    }
}
