/*
 * Decides from five boolean inputs whether applink should run and whether its notification should
 * show. The inputs are the user setting, whether applink is running, Bluetooth enabled, service
 * bound and peer connected. It calls the callback only when a decision changes. The running and
 * bound flags are static and shared. Their setters re-evaluate every instance held in the static
 * list. Bluetooth changes arrive by system broadcast (KEEPRUNNING only), connection changes
 * through the event bus, and setting changes through a UserPreferences listener. A ONESHOT
 * instance evaluates once in its constructor and then cancels.
 */
package com.obsatro.mydrive.applink;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.bluetooth.Bluetooth;
import com.obsatro.mydrive.commons.data.UserPreferences;
import com.obsatro.mydrive.commons.events.BluetoothConnectedState;

import java.util.List;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;
import com.obsatro.mydrive.commons.eventbus.StickyEventBusRegistry;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "ApplinkServiceLifecycleConditionChecker")
public class ApplinkServiceLifecycleConditionChecker implements UserPreferences.DataChangedListener {
    public enum Mode {
        ONESHOT,
        KEEPRUNNING
    }

    public interface BuildChainPreconditionsCallback {
        void shouldStartApplink();

        void shouldStopApplink();

        void shouldDisplayNotification();

        void shouldNotDisplayNotification();
    }

    /**
     * Instances join in the constructor and leave in cancel. Only listed instances are
     * re-evaluated by the static setters.
     */
    private final static List<ApplinkServiceLifecycleConditionChecker> mInstances = Lists.newCopyOnWriteArrayList();

    private final BuildChainPreconditionsCallback mCallback;
    private final Mode mMode;
    private final Context mContext;
    /**
     * Absent until the first evaluation produces a value. The first present value always counts as
     * a change, so a new instance fires a callback on its first evaluation.
     */
    private volatile Optional<Boolean> mApplinkConditionsMet = Optional.absent();
    private volatile Optional<Boolean> mNotificationConditionsMet = Optional.absent();
    private volatile boolean mBtEnabled = false;
    private volatile boolean mBroadcastReceiversRegistered = false;

    /**
     * These are static so ApplinkService can set them without holding a checker reference. All
     * instances see the same values.
     */
    private volatile static boolean mApplinkIsRunning;
    private volatile static boolean mUiStarted;
    private volatile static boolean mIsConnected;
    /**
     * Cached copy of the preference. dataChanged compares against it to detect real changes.
     */
    private volatile boolean mUserSettingOn;
    private final UserPreferences mUserPreferences;

    public ApplinkServiceLifecycleConditionChecker(Context context, BuildChainPreconditionsCallback callback) {
        this(context, callback, Mode.KEEPRUNNING);
    }

    public ApplinkServiceLifecycleConditionChecker(Context context, BuildChainPreconditionsCallback callback, Mode mode) {
        Preconditions.checkArgument(callback != null);
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(mode != null);

        Logger.v("Created");

        mCallback = callback;
        mContext = context;
        mMode = mode;

        mUserPreferences = UserPreferences.getInstance(context);
        mUserSettingOn = mUserPreferences.isConnectivityServiceAvailable();

        // Bluetooth is read once up front because the receiver only reports later changes. In
        // ONESHOT mode no receiver is registered, so this read is the only Bluetooth input.
        initDefaultValues();
        subscribeBroadcastReceivers();

        // Added before the first evaluate, so a static setter running concurrently already reaches
        // this instance.
        mInstances.add(this);

        evaluate();

        // After cancel, later input changes no longer reach a one-shot callback.
        if (mMode == Mode.ONESHOT) {
            cancel();
        }
    }

    private void initDefaultValues() {
        mBtEnabled = new Bluetooth().utils().isEnabled();
    }

    private void subscribeBroadcastReceivers() {
        if (mMode == Mode.KEEPRUNNING) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
            mBroadcastReceiversRegistered = true;
        }

        mUserPreferences.subscribeForChanges(this);

        StickyEventBus eventBus = StickyEventBusRegistry.get("ModelEventBus");
        eventBus.register(this);
    }

    private final BroadcastReceiver mReceiver
            = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to STATE_OFF, and every state other than STATE_ON,
            // including turning on, counts as disabled.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            boolean enabled = state == BluetoothAdapter.STATE_ON;
            if (enabled != mBtEnabled) {
                Logger.d("\nApplinkServiceLifecycleConditionCheckerInput : bluetooth enabled changed to %b", enabled);
                mBtEnabled = enabled;
                ApplinkServiceLifecycleConditionChecker.this.evaluate();
            }
        }
    };

    /**
     * Synchronized so the check-and-update of stored decisions does not interleave across the
     * receiver, event-bus and static-setter threads. The applink decision is handled first, so on
     * a shared change the start or stop callback comes before the notification callback.
     */
    public synchronized void evaluate() {
        if (getAndUpdateApplinkConditionsChanged()) {
            broadcastNewApplinkCondition();
        }

        if (getAndUpdateNotificationConditionChanged()) {
            broadcastNewNotificationCondition();
        }
    }

    private void broadcastNewNotificationCondition() {
        if (mNotificationConditionsMet.isPresent()) {
            if (mNotificationConditionsMet.get()) {
                mCallback.shouldDisplayNotification();
            } else {
                mCallback.shouldNotDisplayNotification();
            }
        }
    }

    private void broadcastNewApplinkCondition() {
        if (mApplinkConditionsMet.isPresent()) {
            if (mApplinkConditionsMet.get()) {
                mCallback.shouldStartApplink();
            } else {
                mCallback.shouldStopApplink();
            }
        }
    }

    /**
     * An absent new value leaves the stored decision as it was and reports no change.
     */
    private boolean getAndUpdateNotificationConditionChanged() {
        boolean changed = false;

        Optional<Boolean> newValue = notificationConditionsMet();
        if (!newValue.isPresent()) {
            Logger.v("Notification Condition is unchanged");
        } else if (!mNotificationConditionsMet.isPresent()) {
            Logger.v("First notification Condition calclated: %b", newValue.get());
            changed = true;
            mNotificationConditionsMet = newValue;
        } else {
            Logger.v("Notification Condition is now %b", newValue.get());
            changed = !(newValue.get().equals(mNotificationConditionsMet.get()));
            mNotificationConditionsMet = newValue;
        }

        return changed;
    }

    private boolean getAndUpdateApplinkConditionsChanged() {
        Optional<Boolean> newValue = applinkConditionsMet();
        if (!newValue.isPresent()) {
            Logger.v("Applink Condition should is unchanged");
            // In ONESHOT mode an absent value is forced to true and reported as a change, so the
            // callback is told to start.
            if (mMode == Mode.ONESHOT) {
                mApplinkConditionsMet = Optional.of(true);
                return true;
            } else {
                return false;
            }
        }

        if (!mApplinkConditionsMet.isPresent()) {
            Logger.v("First applink Condition calculated: %b", newValue.get());
            mApplinkConditionsMet = newValue;
            return true;
        }

        Logger.v("Applink Condition is now %b", newValue.get());
        // Example: stored true and new false gives changed=true, which leads to shouldStopApplink.
        boolean changed = !(newValue.get().equals(mApplinkConditionsMet.get()));
        mApplinkConditionsMet = newValue;
        return changed;
    }

    /**
     * Uses the same decision as applink, so both callbacks change together.
     */
    private Optional<Boolean> notificationConditionsMet() {
        return applinkConditionsMet();
    }

    /**
     * All 32 input combinations appear. The result is true exactly when the setting is on and
     * Bluetooth is on; running, bound and connected state do not change it. Example: setting on,
     * not running, Bluetooth on, unbound, not connected matches the (true, false, true, false,
     * false) row and yields true.
     */
    private Optional<Boolean> applinkConditionsMet() {
        if (matchesState(false, false, false, false, false)) {
            return Optional.of(false);
        }
        if (matchesState(false, false, false, false, true)) {
            return Optional.of(false);
        }
        if (matchesState(false, false, false, true, false)) {
            return Optional.of(false);
        }
        if (matchesState(false, false, false, true, true)) {
            return Optional.of(false);
        }
        if (matchesState(false, false, true, false, false)) {
            return Optional.of(false);
        }
        if (matchesState(false, false, true, false, true)) {
            return Optional.of(false);
        }
        if (matchesState(false, false, true, true, false)) {
            return Optional.of(false);
        }
        if (matchesState(false, false, true, true, true)) {
            return Optional.of(false);
        }
        if (matchesState(false, true, false, false, false)) {
            return Optional.of(false);
        }
        if (matchesState(false, true, false, false, true)) {
            return Optional.of(false);
        }
        if (matchesState(false, true, false, true, false)) {
            return Optional.of(false);
        }
        if (matchesState(false, true, false, true, true)) {
            return Optional.of(false);
        }
        if (matchesState(false, true, true, false, false)) {
            return Optional.of(false);
        }
        if (matchesState(false, true, true, false, true)) {
            return Optional.of(false);
        }
        if (matchesState(false, true, true, true, false)) {
            return Optional.of(false);
        }
        if (matchesState(false, true, true, true, true)) {
            return Optional.of(false);
        }


        if (matchesState(true, false, false, false, false)) {
            return Optional.of(false);
        }
        if (matchesState(true, false, false, false, true)) {
            return Optional.of(false);
        }
        if (matchesState(true, false, false, true, false)) {
            return Optional.of(false);
        }
        if (matchesState(true, false, false, true, true)) {
            return Optional.of(false);
        }
        if (matchesState(true, false, true, false, false)) {
            return Optional.of(true);
        }
        if (matchesState(true, false, true, false, true)) {
            return Optional.of(true);
        }
        if (matchesState(true, false, true, true, false)) {
            return Optional.of(true);
        }
        if (matchesState(true, false, true, true, true)) {
            return Optional.of(true);
        }
        if (matchesState(true, true, false, false, false)) {
            return Optional.of(false);
        }
        if (matchesState(true, true, false, false, true)) {
            return Optional.of(false);
        }
        if (matchesState(true, true, false, true, false)) {
            return Optional.of(false);
        }
        if (matchesState(true, true, false, true, true)) {
            return Optional.of(false);
        }
        if (matchesState(true, true, true, false, false)) {
            return Optional.of(true);
        }
        if (matchesState(true, true, true, false, true)) {
            return Optional.of(true);
        }
        if (matchesState(true, true, true, true, false)) {
            return Optional.of(true);
        }
        if (matchesState(true, true, true, true, true)) {
            return Optional.of(true);
        }

        return Optional.absent();
    }

    /**
     * Compares each argument with the current field value: settingOn with the preference,
     * connectivityAvailable with the running flag, uiVisibleOrBackground with the bound flag. Only
     * a full match is logged.
     */
    public boolean matchesState(boolean settingOn, boolean connectivityAvailable, boolean bluetoothOn, boolean uiVisibleOrBackground, boolean connectedToPnd) {
        boolean matches
                = settingOn == mUserSettingOn
                && connectivityAvailable == mApplinkIsRunning
                && bluetoothOn == mBtEnabled
                && uiVisibleOrBackground == mUiStarted
                && connectedToPnd == mIsConnected;
        if (matches) {
            Logger.d("Matches: settingOn=%b, connectivityAvailable=%b, bluetoothOn=%b, uiVisibleOrBackground=%b, connectedToPnd=%b", settingOn, connectivityAvailable, bluetoothOn, uiVisibleOrBackground, connectedToPnd);
        }

        return matches;
    }

    /**
     * Must be called by KEEPRUNNING owners, as ApplinkService.onDestroy does, or the receiver and
     * subscriptions stay registered.
     */
    public void cancel() {
        mInstances.remove(this);
        unsubscribeReceivers();
    }

    private void unsubscribeReceivers() {
        // The registered flag makes a repeated cancel skip unregisterReceiver. ONESHOT instances
        // never set it.
        if (mBroadcastReceiversRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mBroadcastReceiversRegistered = false;
        }

        mUserPreferences.unsubscribeFromChanges(this);

        StickyEventBus eventBus = StickyEventBusRegistry.get("ModelEventBus");
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    /**
     * Locks the class, while evaluate locks each instance. Setting the same value returns early
     * without re-evaluating. ApplinkService sets true after starting a container, and its shutdown
     * hook sets false.
     */
    public synchronized static void setApplinkRunning(boolean applinkRunning) {
        if (mApplinkIsRunning == applinkRunning) {
            return;
        }

        Logger.d("\nApplinkServiceLifecycleConditionCheckerInput : applink running changed to %b", applinkRunning);
        mApplinkIsRunning = applinkRunning;
        for (ApplinkServiceLifecycleConditionChecker instance : mInstances) {
            instance.evaluate();
        }
    }

    /**
     * Driven by ApplinkService's onBind, onRebind and onUnbind. It feeds the uiVisibleOrBackground
     * input.
     */
    public synchronized static void setServiceIsBound(boolean uiStarted) {
        if (mUiStarted == uiStarted) {
            return;
        }

        mUiStarted = uiStarted;
        Logger.d("\nApplinkServiceLifecycleConditionCheckerInput : ui started changed to %b", uiStarted);

        for (ApplinkServiceLifecycleConditionChecker instance : mInstances) {
            instance.evaluate();
        }
    }

    /**
     * Delivered through the event bus registered in subscribeBroadcastReceivers. It re-evaluates
     * only when the connected state actually flips.
     */
    @Subscribe
    public synchronized void connectedChanged(BluetoothConnectedState connectedState) {
        if (mIsConnected != connectedState.isConnected()) {
            Logger.d("\nApplinkServiceLifecycleConditionCheckerInput : connected changed to %b", connectedState.isConnected());
            mIsConnected = connectedState.isConnected();
            evaluate();
        }
    }

    /**
     * Called by UserPreferences on any change. It re-evaluates only when the connectivity setting
     * itself differs from the cached value.
     */
    @Override
    public void dataChanged() {
        boolean newState = mUserPreferences.isConnectivityServiceAvailable();
        if (mUserSettingOn != newState) {
            Logger.d("\nApplinkServiceLifecycleConditionCheckerInput : user preference changed to %b", newState);
            mUserSettingOn = newState;
            evaluate();
        }
    }
}
