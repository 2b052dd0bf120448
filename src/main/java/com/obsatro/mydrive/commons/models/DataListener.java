/*
 * Base for components that join the shared "ModelEventBus" after a prepare step that may finish
 * asynchronously. prepare hands a callback to the subclass's onPrepare; when the subclass calls
 * prepared(), the listener registers on the bus, runs an optional task and then marks itself
 * prepared. shutdown unregisters from the bus, lets the subclass release resources and clears the
 * flag.
 */
package com.obsatro.mydrive.commons.models;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.eventbus.StickyEventBusRegistry;

public abstract class DataListener
{

    /**
     * Set by subclasses before prepare runs; DataModel uses it to check that an initial state
     * exists.
     */
    protected Runnable dataModelCallbackPreparedCalledTask;
    private final StickyEventBus mEventBus = StickyEventBusRegistry.get("ModelEventBus");

    private final PreparedCallback mDataModelCallback = new PreparedCallback()
    {
        @Override
        public void prepared()
        {
            mEventBus.register(DataListener.this);
            if (dataModelCallbackPreparedCalledTask != null)
            {
                dataModelCallbackPreparedCalledTask.run();
            }
            // Set last, so isPrepared stays false while registration and the task run; if the task
            // throws, the flag stays false although the listener is already on the bus.
            isPrepared = true;
        }
    };

    /**
     * volatile so a value set on the thread that calls prepared() is visible to readers on other
     * threads.
     */
    private volatile boolean isPrepared = false;

    protected boolean isPrepared()
    {
        return isPrepared;
    }

    public void prepare()
    {
        onPrepare(mDataModelCallback);
    }

    public final void shutdown()
    {
        mEventBus.unregister(this);
        onShutdown();
        isPrepared = false;
    }

    protected abstract void onShutdown();

    protected abstract void onPrepare(PreparedCallback callback);

    protected interface PreparedCallback
    {
        void prepared();
    }

    protected StickyEventBus getEventBus()
    {
        return mEventBus;
    }
}
