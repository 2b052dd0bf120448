package com.obsatro.mydrive.commons.components;

/**
 * Listener interface to track the lifecycle of an activity
 */
public interface ActivityLifecycleListener {
    /**
     * Called when the tracked activity resumes.
     */
    void onResumeCalled();

    /**
     * Called when the tracked activity pauses.
     */
    void onPauseCalled();
}
