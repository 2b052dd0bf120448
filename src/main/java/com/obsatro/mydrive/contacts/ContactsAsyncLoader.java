package com.obsatro.mydrive.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.loader.content.AsyncTaskLoader;

import com.obsatro.mydrive.commons.contact.Contact;
import com.obsatro.mydrive.commons.contact.ContactsManager;

import java.util.List;

/**
 * Async loader for user contacts that contain an address.
 *
 */
public class ContactsAsyncLoader extends AsyncTaskLoader<List<Contact>> {

    private static final String TAG = "ContactsAsyncLoader";
    private final ContactsManager mContactsManager;
    private List<Contact> mData;
    private ContentObserver mContactsObserver;

    public ContactsAsyncLoader(Context context) {
        super(context);
        mContactsManager = new ContactsManager(
                context.getApplicationContext(),
                context.getContentResolver());
    }

    @Override
    public List<Contact> loadInBackground() {
        return mContactsManager.loadContactsContainsAddress();
    }

    @Override
    public void deliverResult(List<Contact> data) {
        // The result is cached even while the loader is stopped, so onStartLoading can redeliver
        // it without a new load.
        mData = data;
        if (!isStarted()) {
            return;
        }
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // When we have data and the content did not change, just deliver the result
        if (mData != null && !takeContentChanged()) {
            deliverResult(mData);
        } else {
            // Else, force a load
            forceLoad();
        }
        // The observer is registered once, on the first start. It stays registered through stop,
        // and only onReset unregisters it.
        if (mContactsObserver == null) {
            // Register a content listener on contact db
            mContactsObserver = new ContactsContentObserver();
            getContext().getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI, false, mContactsObserver);
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        // Get rid of the previous data
        if (mData != null) {
            // Clearing the cache makes the next start load again instead of redelivering.
            mData = null;
        }
        // Unregister the observer
        if (mContactsObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContactsObserver);
            mContactsObserver = null;
        }
    }

    private class ContactsContentObserver extends ContentObserver {

        public ContactsContentObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // If started, this forces a load. Otherwise the change is remembered, and
            // takeContentChanged makes the next start reload.
            onContentChanged();
        }
    }
}
