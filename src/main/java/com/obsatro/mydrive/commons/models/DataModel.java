package com.obsatro.mydrive.commons.models;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

/**
 * A DataModel is a component which only provides information for external consumers. In addition to
 * the possibilities provided by a DataListener (eg. listening to the EventBus such that its state
 * can be updated at any time) this extending class can have a state which changes accordingly, and
 * can be returned via EventBus posting at any given time.
 *
 * <p>
 * A DataModel has a default state, the actual instance stored by the DataModel can be retrieved,
 * and the {@link #postCurrentState(StickyEventBus)} method must be implemented such that the
 * current state is posted to the event bus.
 *
 */
public abstract class DataModel<T> extends DataListener
{

    private final Object currentStateMutex = new Object();
    /**
     * volatile so getCurrentState can read without taking the mutex.
     */
    private volatile T currentState;

    @Override
    public void prepare()
    {
        // Runs inside prepared(). If setState was not called first, it throws
        // IllegalStateException out of the callback.
        dataModelCallbackPreparedCalledTask = () -> {
            if (currentState == null)
            {
                throw new IllegalStateException(
                        "Initial value should be set before calling callback.prepared()");
            }

        };
        super.prepare();
    }

    /**
     * Set the new state if it is a change from state set to postCurrentState.
     *
     * @param state new state
     */
    protected void setStateAndPostIfChanged(T state)
    {
        synchronized (currentStateMutex)
        {
            // Requires a state already set by setState, since currentState is dereferenced here.
            if (!currentState.equals(state))
            {
                currentState = state;
                // Before preparation completes, a change is stored but not posted.
                if (isPrepared())
                {
                    postCurrentState(getEventBus());
                }
            }
        }
    }

    /**
     * Stores without posting, and a null state throws IllegalArgumentException. An equal state
     * keeps the existing instance.
     */
    protected void setState(T state)
    {
        Preconditions.checkArgument(state != null, "Null cannot be used as a state");

        synchronized (currentStateMutex)
        {
            if (currentState == null || !currentState.equals(state))
            {
                currentState = state;
            }
        }
    }

    /**
     * get current state, may be null if current state was not set.
     *
     * @return current state or null.
     */
    protected T getCurrentState()
    {
        return currentState;
    }

    protected abstract void postCurrentState(StickyEventBus eventBus);
}
