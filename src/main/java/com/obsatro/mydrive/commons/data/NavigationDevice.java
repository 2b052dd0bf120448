package com.obsatro.mydrive.commons.data;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;

import com.obsatro.mydrive.commons.R;
import com.obsatro.mydrive.utils.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrapper for the NavigationDevice data module.
 */
public class NavigationDevice {

    /**
     * Fallback when no device is stored. It also has to stay last in sKnownDevices.
     */
    public static final NavigationDevice sGenericNotPaired = new NavigationDevice(R.string.tt_generic_not_paired, R.drawable.im_pnd_go_51xx_generic, false, false, true, false);
    /* this flag helps to differentiate between Go 5xx/6xx and an older device.
       only the new devices support notifications, therefore the flag will be
       set in the constructor of the unknown devices */
    public static final NavigationDevice sUnknownDevice = new NavigationDevice(R.string.tt_generic_not_paired, R.drawable.im_pnd_go_51xx_generic, false, false, true, true);

    /**
     * Order matters: lookups return the first match, and the selector list drops the last entry.
     */
    private static final List<NavigationDevice> sKnownDevices = new ArrayList<NavigationDevice>() {
        private static final long serialVersionUID = -621460796136926741L;

        {
        // Flags in order: automatic pairing flow, start app link, sold worldwide, supports
        // notifications.
        add(new NavigationDevice(R.string.tt_go_5200_6200, R.drawable.im_pnd_go_52xx_generic, true, false, true, true));
        add(new NavigationDevice(R.string.tt_go_520_620, R.drawable.im_pnd_go_52xx_generic, true, false, true, true));
        add(new NavigationDevice(R.string.tt_go_52, R.drawable.im_pnd_go_52xx_generic, true, false, true, true));

        add(new NavigationDevice(R.string.tt_go_500_600, R.drawable.im_pnd_go_51xx_generic, false, false, true, false));
        add(new NavigationDevice(R.string.tt_go_50_60, R.drawable.im_pnd_go_51xx_generic, false, false, true, false));

        add(new NavigationDevice(R.string.tt_go_50b_60b, R.drawable.im_pnd_go_51xx_generic, false, true, false, false));
        add(new NavigationDevice(R.string.tt_go_50c_60c, R.drawable.im_pnd_go_51xx_generic, false, true, false, false));
        add(new NavigationDevice(R.string.tt_go_50s_60s, R.drawable.im_pnd_go_51xx_generic, false, true, false, false));

        add(new NavigationDevice(R.string.tt_go_40s, R.drawable.im_pnd_go_4xx_generic, false, true, false, false));

        add(new NavigationDevice(R.string.tt_go_professional_6200_6250, R.drawable.im_pnd_go_52xx_generic, true, false, true, true));
        add(new NavigationDevice(R.string.tt_go_professional_520_620, R.drawable.im_pnd_go_52xx_generic, true, false, true, true));

        add(new NavigationDevice(R.string.tt_trucker_620, R.drawable.im_pnd_go_52xx_generic, true, false, true, true));

        add(new NavigationDevice(R.string.tt_via_53, R.drawable.im_pnd_go_52xx_generic, true, false, true, true));

        add(new NavigationDevice(R.string.tt_rider_500_550, R.drawable.im_pnd_rider_generic, true, false, true, false));
        add(new NavigationDevice(R.string.tt_rider_400, R.drawable.im_pnd_rider_generic, false, false, true, false));

        add(sGenericNotPaired); // make sure always on last position!
        }
    };

    private static final String TAG = NavigationDevice.class.getSimpleName();

    /**
     * Pattern containing all characters we want to strip from a device name, mainly for
     * comparison purposes.
     */
    protected static final Pattern CHARACTERS_TO_STRIP = Pattern.compile("[,/\\s\u00A0]", Pattern.UNICODE_CASE);

    @StringRes
    private final int mNameResource;
    @DrawableRes
    private final int mIconResource;
    private final boolean mUseAutomaticPairingFlow;
    private final boolean mStartAppLink;
    private final boolean mSoldWorldwide;
    private final boolean mSupportsNotifications;

    public NavigationDevice(@StringRes final int nameResource,
                            @DrawableRes final int iconResource,
                            final boolean useAutomaticPairingFlow,
                            final boolean startAppLink,
                            final boolean soldWorldwide,
                            final boolean supportsNotifications) {
        mNameResource = nameResource;
        mIconResource = iconResource;
        mUseAutomaticPairingFlow = useAutomaticPairingFlow;
        mStartAppLink = startAppLink;
        mSoldWorldwide = soldWorldwide;
        mSupportsNotifications = supportsNotifications;
    }

    /**
     * The name is the localized string, so stored names depend on the locale at store time.
     */
    public String getName(@NonNull Context context) {
        return context.getString(mNameResource);
    }

    public int getIconResource() {
        return mIconResource;
    }

    public boolean getUseAutomaticPairingFlow() {
        return mUseAutomaticPairingFlow;
    }

    public boolean getStartAppLink() {
        return mStartAppLink;
    }

    public boolean isSoldWorldwide() {
        return mSoldWorldwide;
    }

    public boolean getSupportsNotifications() {
        return mSupportsNotifications;
    }

    /**
     * A view of every entry except the last, which is sGenericNotPaired.
     */
    public static List<NavigationDevice> getDeviceSelectorList() {
        return sKnownDevices.subList(0, sKnownDevices.size() - 1);
    }

    @Nullable
    public static NavigationDevice getDeviceByName(@NonNull Context context, @NonNull String deviceName) {
        // An exact match on the localized name is tried first.
        for (NavigationDevice device : sKnownDevices) {
            if (device.getName(context).equals(deviceName)) {
                return device;
            }
        }
        return tryTranslatedDeviceName(context, deviceName);
    }

    @Nullable
    private static NavigationDevice tryTranslatedDeviceName(Context context, String deviceName) {
        // Fuzzy match: an equal stripped known name wins, otherwise the stripped input only has
        // to be a prefix of a stripped known name. An input that strips to nothing matches nothing.
        String trimmedDeviceName = CHARACTERS_TO_STRIP.matcher(deviceName).replaceAll(Matcher.quoteReplacement(""));
        if (trimmedDeviceName.isEmpty()) {
            return null;
        }
        for (NavigationDevice device : sKnownDevices) {
            String trimmedKnownDeviceName = CHARACTERS_TO_STRIP.matcher(device.getName(context)).replaceAll(Matcher.quoteReplacement(""));
            if (trimmedKnownDeviceName.equals(trimmedDeviceName)) {
                return device;
            }
        }
        for (NavigationDevice device : sKnownDevices) {
            String trimmedKnownDeviceName = CHARACTERS_TO_STRIP.matcher(device.getName(context)).replaceAll(Matcher.quoteReplacement(""));
            if (trimmedKnownDeviceName.startsWith (trimmedDeviceName)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Store the selected device as unconfirmed, so it can be confirmed later.
     * This is to prevent onboarding the user again when re-running the onboarding flow with a
     * different device, but not confirming the selection. Calling {@link #finalizeDeviceSelection}
     * will remove the previous device selection, if known. You can call {@link #storeFinalDeviceSelection}
     * after the selected device was verified against the newly paired device if it is deemed to be compatible.
     * @see #getDeviceSelected(Context)
     */
    public static void storeDeviceSelection(Context context, NavigationDevice device) {
        // Writes only the unconfirmed key; the confirmed selection stays until
        // storeFinalDeviceSelection().
        Preferences.storeStringPreference(context, "preference_selected_device_unconfirmed", device.getName(context));
    }

    /**
     * @return Returns the currently selected device, if it was explicitly selected, or had been previously stored
     * @see #storeFinalDeviceSelection(Context)
     * @see #finalizeDeviceSelection(Context)
     */
    @Nullable
    public static NavigationDevice getDeviceSelected(Context context) {
        // Reads only the confirmed key; an unconfirmed selection is never returned here.
        String deviceSelected = Preferences.getStringPreference(context, "preference_selected_device", null);
        if (deviceSelected == null) {
            if ("release".equals("espresso")) {
                return sGenericNotPaired;
            }
            Log.w(TAG, "Selected device is null, may have side effects...");
            // Nothing confirmed yet falls back to the generic not-paired device.
            return sGenericNotPaired;
        }

        NavigationDevice navigationDevice = getDeviceByName(context, deviceSelected);
        if (navigationDevice == null) {
            // A stored name that no longer matches any entry maps to sUnknownDevice, which does
            // support notifications.
            return sUnknownDevice;
        }

        // A name found through the fuzzy or other-locale path is rewritten to the current exact
        // name, so the next lookup hits the exact loop.
        if (!navigationDevice.getName(context).equals(deviceSelected)) {
            Preferences.storeStringPreference(context, "preference_selected_device", navigationDevice.getName(context));
        }
        return navigationDevice;
    }

    /**
     * Store the previously selected device. Currently selected device will become invalid.
     * @see #storeDeviceSelection(Context, NavigationDevice)
     */
    public static void storeFinalDeviceSelection(Context context) {
        // The unconfirmed key is copied, not removed, so it stays set afterwards.
        String selectedDevice = Preferences.getStringPreference(context, "preference_selected_device_unconfirmed", null);
        if (selectedDevice != null) {
            Preferences.storeStringPreference(context, "preference_selected_device", selectedDevice);
        }
    }

    /**
     * Validate current device selection to make sure we are verifying the correct device.
     * Will wipe the previously selected device if a new one is selected.
     * @see #storeDeviceSelection(Context, NavigationDevice)
     */
    public static void finalizeDeviceSelection(Context context) {
        String selected = Preferences.getStringPreference(context, "preference_selected_device_unconfirmed", null);
        String currentlyVerified = Preferences.getStringPreference(context, "preference_selected_device", null);
        // Clears the confirmed device only when a different unconfirmed one exists. A missing or
        // identical unconfirmed value leaves it alone.
        if (selected != null && !selected.equals(currentlyVerified)) {
            Preferences.clearPreference(context, "preference_selected_device");
        }
    }
}
