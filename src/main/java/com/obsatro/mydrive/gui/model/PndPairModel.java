/*
 * Derives PndPairStatus from two stored booleans, "PAIRING_NEEDED" and "PND_PAIRED", and from PND
 * connection events on the "ModelEventBus". One static relay holds the pairing-needed flag and is
 * shared by all streams; a new observer per stream supplies connection states. A connected event
 * stores paired as true, which in turn stores needed as true, and the combined stream then maps
 * the two flags to a status.
 */
package com.obsatro.mydrive.gui.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.common.eventbus.Subscribe;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.obsatro.mydrive.commons.events.PndConnectionState;
import com.obsatro.mydrive.utils.Preferences;

import io.reactivex.Observable;

import javax.annotation.ParametersAreNonnullByDefault;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.eventbus.StickyEventBusRegistry;

/**
 * Model that provides the 'bond needed' state.
 *
 */
@ParametersAreNonnullByDefault
public class PndPairModel {

    /**
     * Used when "PAIRING_NEEDED" has never been stored, so a fresh install treats pairing as
     * needed.
     */
    private static final boolean DEFAULT_PAIRING_NEEDED_VALUE = true;


    public enum PndPairStatus {
        PAIRED,     // Pairing is needed, and it has been done
        NOT_PAIRED, // Pairing is needed, and it hasn't been done yet
        NOT_NEEDED  // Pairing is not needed
    }

    /**
     * Created lazily on first read and shared by every status stream, so setPndPairNeeded reaches
     * all of them.
     */
    @Nullable
    private static BehaviorRelay<Boolean> mPndPairNeededObservableRelay;

    @VisibleForTesting
    public static void resetPndPairNeededObservableRelay() {
        // The next read rebuilds the relay from preferences; streams already subscribed keep the
        // old relay.
        mPndPairNeededObservableRelay = null;
    }

    @NonNull
    public static Observable<PndPairStatus> getPndPairStatusObservable(
            @NonNull Context context) {
        Context appContext = context.getApplicationContext();
        return Observable.combineLatest(
                getPndPairNeededObservable(appContext),
                getPndConnectionStateObservable()
                        .map(pndConnectionState -> {
                            // Side effect on each connected event: "PND_PAIRED" becomes true and
                            // pairing is marked as needed.
                            if (PndConnectionState.ConnectionState
                                    .BT_ENABLED_CONNECTED == pndConnectionState.getState()) {
                                setPndPaired(appContext, true);
                            }
                            return Preferences.getBooleanPreference(
                                    appContext, "PND_PAIRED", false);
                        }),
                (pairNeeded, pairDone) -> {
                    // Not needed wins over the paired flag; for example, with defaults (needed
                    // true, paired false) the status is NOT_PAIRED, and after a connected event it
                    // becomes PAIRED.
                    if (!pairNeeded) {
                        return PndPairStatus.NOT_NEEDED;
                    } else if (pairDone) {
                        return PndPairStatus.PAIRED;
                    } else {
                        return PndPairStatus.NOT_PAIRED;
                    }
                });
    }

    public static void setPndPairNeeded(
            @NonNull Context context, boolean pairingNeeded) {
        Context appContext = context.getApplicationContext();
        Preferences.storeBooleanPreference(
                appContext, "PAIRING_NEEDED", pairingNeeded);
        // Before the relay exists only the preference changes, and the first read then picks up
        // the stored value.
        if (mPndPairNeededObservableRelay != null) {
            mPndPairNeededObservableRelay.accept(pairingNeeded);
        }
    }

    public static void setPndPaired(
            @NonNull Context context, boolean pndPaired) {
        Context appContext = context.getApplicationContext();
        Preferences.storeBooleanPreference(
                appContext, "PND_PAIRED", pndPaired);
        // Being paired implies pairing is needed; storing false leaves the needed flag unchanged.
        if (pndPaired) {
            setPndPairNeeded(appContext, true);
        }
    }

    @VisibleForTesting
    static synchronized Observable<Boolean> getPndPairNeededObservable(
            @NonNull Context context) {
        // Synchronized so that concurrent first calls create and share a single relay.
        if (mPndPairNeededObservableRelay == null) {
            mPndPairNeededObservableRelay = BehaviorRelay.createDefault(
                    Preferences.getBooleanPreference(
                            context.getApplicationContext(),
                            "PAIRING_NEEDED", DEFAULT_PAIRING_NEEDED_VALUE));

        }
        return mPndPairNeededObservableRelay;
    }

    @NonNull
    private static Observable<PndConnectionState> getPndConnectionStateObservable() {
        return new PndConnectionStateObserver()
                .getPndConnectionStateObservable();
    }

    /**
     * Observer for the EventBus, listening for bluetooth events on the 'ModelEventBus'.
     */
    private static class PndConnectionStateObserver {
        /**
         * The default state gives the map one initial run that reads the stored paired flag, so
         * combineLatest can emit before any bus event.
         */
        @NonNull
        private final BehaviorRelay<PndConnectionState> mPndConnectionStateObservableRelay
                = BehaviorRelay
                .createDefault(new PndConnectionState(PndConnectionState.ConnectionState.BT_DISABLED));

        @NonNull
        private final Observable<PndConnectionState> mPndConnectionStateObservable;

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

        @Subscribe
        public void handleNewBluetoothState(@NonNull final PndConnectionState newState) {
            // Only connected states are forwarded; other states never reach the map, so a
            // disconnect does not change the paired value.
            if (PndConnectionState.ConnectionState.BT_ENABLED_CONNECTED == newState.getState()) {
                mPndConnectionStateObservableRelay.accept(newState);
            }
        }

        @NonNull
        public Observable<PndConnectionState> getPndConnectionStateObservable() {
            return mPndConnectionStateObservable;
        }
    }
}
