/*
 * Base for view models that must be created on the main thread, run work there through a Handler,
 * and drop that work once the view is unbound. bind checks the callback and the thread, marks the
 * model bound and hands the callback to onBind; unbind clears the flag before onUnbind.
 * runOnUiThread posts a task that checks the bound flag when it runs.
 */
package com.obsatro.mydrive.commons.models;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.eventbus.StickyEventBusRegistry;

public abstract class ViewModel<T extends ViewModel.Callback>
{

    /**
     * The same named bus that DataListener registers on, so view models reach what data models
     * post.
     */
    private final StickyEventBus mModelEventBus = StickyEventBusRegistry.get("ModelEventBus");
    private volatile boolean mBound = false;
    private volatile Handler mUiThreadHandler;

    public ViewModel()
    {
        Preconditions.checkState(Looper.getMainLooper().getThread() == Thread.currentThread(),
                "ViewModel can only be instantiated from main Thread");
        // A Handler created without a Looper binds to the current thread's looper, here the main
        // one, as checked above.
        mUiThreadHandler = new Handler();
    }

    /**
     * Bind a View to this ViewModel.
     *
     * @param callback    the actual view callback
     */
    public void bind(T callback)
    {
        Preconditions.checkArgument(callback != null,
                "A ViewModel cannot be instantiated without accompanying callback interface.");
        Preconditions.checkState(Looper.getMainLooper().getThread() == Thread.currentThread(),
                "ViewModel can only be instantiated from main Thread");
        if (mUiThreadHandler == null)
        {
            mUiThreadHandler = new Handler();
        }
        mBound = true;
        onBind(callback);
    }

    public void unbind()
    {
        mBound = false;
        onUnbind();
    }

    protected abstract void onBind(T callback);

    protected abstract void onUnbind();

    protected StickyEventBus getModelEventBus()
    {
        return mModelEventBus;
    }

    protected void runOnUiThread(Runnable r)
    {
        if (mUiThreadHandler != null)
        {
            mUiThreadHandler.post(() ->
            {
                // The check runs when the task executes, not when it is posted, so a task queued
                // while bound but run after unbind is discarded.
                if (isBound())
                {
                    r.run();
                }
            });
        }
    }

    protected boolean isBound()
    {
        return mBound;
    }

    public interface Callback
    {
        void onBound();
    }
}
