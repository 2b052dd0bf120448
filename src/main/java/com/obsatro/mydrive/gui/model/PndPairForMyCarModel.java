/*
 * Reports as a Boolean stream whether a PND is connected, for MyCar. A private observer joins the
 * "ModelEventBus" when its stream is subscribed and feeds each PndSimpleConnectionState event into
 * a relay. getBtStatusObservable then maps each state to true only when it is CONNECTED.
 */
package com.obsatro.mydrive.gui.model;

import android.support.annotation.NonNull;

import com.google.common.eventbus.Subscribe;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.obsatro.mydrive.commons.events.PndSimpleConnectionState;

import io.reactivex.Observable;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.eventbus.StickyEventBusRegistry;

/**
 * Model that tells whether a PND is connected, for MyCar.
 */
public class PndPairForMyCarModel {

    @NonNull
    public static Observable<Boolean> getBtStatusObservable() {
        // A new observer is made per call, so each stream has its own relay and bus registration.
        return new PndConnectionStateObserver()
                .getPndConnectionStateObservable()
                .map(state -> state
                        .getState() == PndSimpleConnectionState.ConnectionState.CONNECTED);
    }

    /**
     * Observer for the EventBus, listening for bluetooth events on the 'ModelEventBus'.
     */
    private static class PndConnectionStateObserver {
        /**
         * Starts empty, so nothing is emitted until the first connection state event.
         */
        @NonNull
        private final BehaviorRelay<PndSimpleConnectionState> mPndConnectionStateObservableRelay
                = BehaviorRelay.create();

        @NonNull
        private final Observable<PndSimpleConnectionState> mPndConnectionStateObservable;

        public PndConnectionStateObserver() {
            mPndConnectionStateObservable = mPndConnectionStateObservableRelay
                    .doOnSubscribe(disposable -> {
                        StickyEventBus eventBus
                                = StickyEventBusRegistry.get("ModelEventBus");
                        if (eventBus != null) {
                            eventBus.register(this);
                        }
                    })
                    .doFinally(() -> {
                        StickyEventBus eventBus
                                = StickyEventBusRegistry.get("ModelEventBus");
                        if (eventBus != null) {
                            eventBus.unregister(this);
                        }
                    });
        }

        @NonNull
        public Observable<PndSimpleConnectionState> getPndConnectionStateObservable() {
            return mPndConnectionStateObservable;
        }

        /**
         * Invoked by the event bus only while this observer is registered.
         */
        @Subscribe
        public void handleBluetoothConnectionState(@NonNull final PndSimpleConnectionState state) {
            mPndConnectionStateObservableRelay.accept(state);
        }
    }
}
