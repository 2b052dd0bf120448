/*
 * Builds one stream of PndInfo from three sources: the selected navigation device from shared
 * preferences, PndConnectionState events and PndInfo events from a StickyEventBus.
 * getPNDInfoObservable creates a private model per call, whose three BehaviorRelays feed
 * combineLatest, and each emission builds a fresh PndInfo from the latest values. The model joins
 * the event bus named by the given key, and the default shared preferences, only when the stream
 * is subscribed, and leaves both on dispose. The event handlers and the preference listener push
 * new values into the relays, which re-runs the combiner.
 */
package com.obsatro.mydrive.gui.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.google.common.eventbus.Subscribe;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.obsatro.mydrive.AppLinkManager;
import com.obsatro.mydrive.commons.data.NavigationDevice;
import com.obsatro.mydrive.commons.events.PndConnectionState;
import com.obsatro.mydrive.commons.events.PndInfo;

import io.reactivex.Observable;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.eventbus.StickyEventBusRegistry;

public class CombinedPndInfoModel implements SharedPreferences.OnSharedPreferenceChangeListener {

    @NonNull
    private final BehaviorRelay<NavigationDevice> mSelectedDeviceRelay;
    @NonNull
    private final BehaviorRelay<PndConnectionState> mEventBusPndConnectionStateRelay;
    @NonNull
    private final BehaviorRelay<PndInfo> mEventBusPndInfoRelay;

    @NonNull
    private final Context mContext;

    public CombinedPndInfoModel(@NonNull Context context) {
        mContext = context;
        // With no selected device this relay starts empty, and combineLatest waits for a value
        // from every source, so the combined stream emits nothing until a device is stored and
        // reported through onSharedPreferenceChanged.
        if (NavigationDevice.getDeviceSelected(mContext) == null) {
            mSelectedDeviceRelay = BehaviorRelay.create();
        } else {
            mSelectedDeviceRelay = BehaviorRelay.createDefault(
                    NavigationDevice.getDeviceSelected(mContext));
        }
        // These two relays start with default values so that, once a device is known, the stream
        // can emit before any bus event arrives.
        mEventBusPndConnectionStateRelay = BehaviorRelay.createDefault(
                new PndConnectionState(PndConnectionState.ConnectionState.BT_DISABLED));
        mEventBusPndInfoRelay = BehaviorRelay.createDefault(PndInfo.sEmptyPndInfo);
    }

    /**
     * Called by the event bus only while the model is registered in doOnSubscribe; each accepted
     * value re-runs the combiner.
     */
    @Subscribe
    public void onEvent(@NonNull PndConnectionState event){
        if (mEventBusPndConnectionStateRelay != null){
            mEventBusPndConnectionStateRelay.accept(event);
        }
    }

    @Subscribe
    public void onEvent(@NonNull PndInfo event){
        if (mEventBusPndInfoRelay != null){
            mEventBusPndInfoRelay.accept(event);
        }
    }

    @NonNull
    public static Observable<PndInfo> getPNDInfoObservable(
            @NonNull Context context,
            @NonNull final String eventBusKey) {
        // The model stays registered with the bus and preferences for the whole subscription, so
        // it holds the application context rather than the caller's context.
        final Context appContext = context.getApplicationContext();
        // Each call gets its own model and relays, so separate streams never share state or
        // registrations.
        final CombinedPndInfoModel model = new CombinedPndInfoModel(appContext);
        return Observable.combineLatest(
                model.mEventBusPndConnectionStateRelay,
                model.mSelectedDeviceRelay,
                model.mEventBusPndInfoRelay, (connectionState, device, pndInfo) -> {

                    // Fields are set in order, device first and then connection state, so a later
                    // setter overrides an earlier one for the same field.
                    final PndInfo.Builder builder = new PndInfo.Builder();
                    if (device != null) {
                        builder.setModelName(device.getName(model.mContext));
                        builder.setConnectivity(
                                device.getStartAppLink()
                                        || AppLinkManager.getAppLinkIsNeeded(model.mContext));
                    }

                    if (connectionState != null) {
                        // The type of the actually connected device overrules the
                        // 'currently selected device' setting.
                        if (connectionState.getConnectedPndType() != null) {
                            builder.setModelName(connectionState.getConnectedPndType());
                        }
                        // Only take the MUID from the connection state when it has one.
                        if (connectionState.getMuid() != null) {
                            builder.setMuid(connectionState.getMuid());
                        }
                    }

                    // Only apply the PndInfo if it belongs to the PND of the connection state,
                    // meaning the MUIDs must match. Without a MUID in the connection state the
                    // last known info is allowed.
                    if (pndInfo != null
                            && !PndInfo.sEmptyPndInfo.equals(pndInfo)
                            && connectionState != null
                            && (connectionState.getMuid() == null
                            || connectionState.getMuid().equals(pndInfo.getMuid()))) {
                        // Valid PND info found, use it in the combined observable
                        builder.copyFrom(pndInfo);
                    }
                    // For example, a connection MUID "A" with info MUID "B" yields the device name
                    // and MUID "A" but none of the info's fields, while a connection state without
                    // a MUID lets any non-empty info through.
                    return builder.build();
                })
                .doOnSubscribe(disposable -> {
                    // If no bus is registered under the key, no events arrive and the connection
                    // state and info keep their default values.
                    StickyEventBus eventBus = StickyEventBusRegistry.get(eventBusKey);
                    if (eventBus != null) {
                        eventBus.register(model);
                    }
                    PreferenceManager.getDefaultSharedPreferences(appContext)
                            .registerOnSharedPreferenceChangeListener(model);
                })
                .doOnDispose(() -> {
                    // Mirrors the subscribe step so the same model is removed from the bus and
                    // preferences when the stream is disposed.
                    StickyEventBus eventBus = StickyEventBusRegistry.get(eventBusKey);
                    if (eventBus != null) {
                        eventBus.unregister(model);
                    }
                    PreferenceManager.getDefaultSharedPreferences(appContext)
                            .unregisterOnSharedPreferenceChangeListener(model);
                });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other preference keys are ignored, and a null device is not pushed, so the last emitted
        // device stays in effect.
        if ("preference_selected_device".equals(key)) {
            final NavigationDevice device = NavigationDevice.getDeviceSelected(mContext);
            if (device != null) {
                mSelectedDeviceRelay.accept(device);
            }
        }
    }
}
