/*
 * Binder returned to bound clients. Clients subscribe callbacks here, and the service reports an
 * unexpected applink stop to every subscribed callback.
 */
package com.obsatro.mydrive.applink;

import android.os.Binder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplinkBinder extends Binder {

    public interface ApplinkLifecycleCallback {
        void applinkStoppedUnexpectedly(Throwable error);
    }

    /**
     * A copy-on-write list lets applinkFailed iterate while other threads subscribe or
     * unsubscribe. Duplicates are kept, so a callback added twice is notified twice.
     */
    private final List<ApplinkLifecycleCallback> mApplinkLifecycleCallbacks = new CopyOnWriteArrayList<>();

    public void subscribeApplinkLifecycleEvent(ApplinkLifecycleCallback applinkLifecycleCallback) {
        mApplinkLifecycleCallbacks.add(applinkLifecycleCallback);
    }

    public void unsubscribeApplinkLifecycleEvent(ApplinkLifecycleCallback applinkLifecycleCallback) {
        mApplinkLifecycleCallbacks.remove(applinkLifecycleCallback);
    }

    /**
     * Package-private: only ApplinkService calls it, from its uncaught-exception handler and when
     * building the chain fails.
     */
    void applinkFailed(Throwable e) {
        for (ApplinkLifecycleCallback applinkLifecycleCallback : mApplinkLifecycleCallbacks) {
            applinkLifecycleCallback.applinkStoppedUnexpectedly(e);
        }
    }

}
