/*
 * Keeps an in-memory copy of the device, host, cookie, email and user-state data, backed by one
 * private SharedPreferences file. The constructor loads every field through read(). Each setter
 * compares the new value with the cached one, and on a change it calls write(). write() empties
 * the file, stores every present field again, applies the edit and then notifies each registered
 * listener on the calling thread. The getters return only the cached fields and never go back to
 * storage.
 */
package com.obsatro.mydrive.tomtomservices.datamodel.persistence;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation.UserState;

import java.net.HttpCookie;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InAppPurchasePersistentDataImpl implements InAppPurchasePersistentData {

    private static final String MUID_KEY = "muid";
    private static final String USER_STATE_KEY = "userstate";
    private static final String EMAIL_KEY = "useremail";
    private static final String SERVICES_ENABLED_KEY = "servicesenabled";
    /**
     * A string set is stored as a count key plus one key for each element. For example, two
     * cookies give "stringset_size_cookies"=2, "stringset_value_0_cookies" and
     * "stringset_value_1_cookies".
     */
    private static final String STRINGSET_SIZE_FORMAT = "stringset_size_%s";
    private static final String STRINGSET_VALUE_FORMAT = "stringset_value_%d_%s";
    private static final String COOKIES_KEY = "cookies";
    /**
     * The csl value is stored under this key, not under a key named after csl.
     */
    private static final String ODS_KEY = "ods";
    private static final String DEVICE_TYPE_KEY = "devicetype";
    private static final String SHOPHOST_KEY = "shop_host";
    private static final String HOME2HOST_KEY = "home2_host";
    private static final String SOFTWARE_VERSION_KEY = "software_version";
    private static final int SHARED_PREFS_MODE = Context.MODE_PRIVATE;

    private Optional<String> mMuid;
    private Optional<String> mDeviceType;
    private Optional<String> mCslHost;
    private Set<String> mCookies;
    private Optional<Boolean> mServicesEnabled;
    private Optional<String> mEmail;
    private Optional<String> mHome2Host;
    private Optional<String> mShopHost;
    private Optional<String> mSoftwareVersion;

    /**
     * A copy-on-write list. Notification walks a snapshot, so a listener can subscribe or
     * unsubscribe during dataChanged() without breaking the loop.
     */
    private final List<DataChangedListener> mListeners = Lists.newCopyOnWriteArrayList();
    private final SharedPreferences mPrefs;
    private UserState mUserState;

    /**
     * The defaults are set first, and then read() replaces every field from storage. Missing keys
     * become absent, missing cookies become an empty set, and a missing user state becomes
     * fromNumber(0).
     */
    InAppPurchasePersistentDataImpl(final Context context) {
        mMuid = Optional.absent();
        mDeviceType = Optional.absent();
        mCslHost = Optional.absent();
        mCookies = new HashSet<String>();
        mServicesEnabled = Optional.absent();
        mUserState = UserState.INITIAL;
        mEmail = Optional.absent();
        mSoftwareVersion = Optional.absent();
        mPrefs = context.getSharedPreferences("InAppPurchasePersistantData", SHARED_PREFS_MODE);
        read();
    }

    @Override
    public Optional<String> getMuid() {
        return mMuid;
    }

    @Override
    public Optional<String> getDeviceType() {
        return mDeviceType;
    }

    @Override
    public Optional<String> getCsl() {
        return mCslHost;
    }

    @Override
    public Set<String> getCookies() {
        return mCookies;
    }

    @Override
    public Optional<Boolean> isServicesEnabled() {
        return mServicesEnabled;
    }

    /**
     * The setters share one rule. A null argument fails in checkNotNull, and a value equal to the
     * cached one causes no write and no notification. Because orNull() turns absent into null, the
     * first non-null value always counts as a change.
     */
    public void setMuid(final String muid) {
        checkNotNull(muid);
        if (!muid.equals(mMuid.orNull())) {
            mMuid = Optional.of(muid);
            write();
        }
    }

    public void setDeviceType(final String deviceType) {
        checkNotNull(deviceType);
        if (!deviceType.equals(mDeviceType.orNull())) {
            mDeviceType = Optional.of(deviceType);
            write();
        }
    }

    public void setCsl(final String csl) {
        checkNotNull(csl);
        if (!csl.equals(mCslHost.orNull())) {
            mCslHost = Optional.of(csl);
            write();
        }
    }

    public void setCookies(final Set<String> cookies) {
        checkNotNull(cookies);
        // The incoming set is copied, so later changes by the caller do not change the cached
        // cookies.
        if (!cookies.equals(mCookies)) {
            mCookies = new HashSet<String>(cookies);
            write();
        }
    }

    public void setServicesEnabled(final boolean servicesEnabled) {
        // Writes when no value is stored yet or when the stored flag differs. For example, an
        // absent value followed by setServicesEnabled(false) still persists false.
        if (!mServicesEnabled.isPresent() || mServicesEnabled.get().booleanValue() != servicesEnabled) {
            mServicesEnabled = Optional.of(servicesEnabled);
            write();
        }
    }

    private void read() {
        mMuid = getStringPrefs(MUID_KEY);
        mDeviceType = getStringPrefs(DEVICE_TYPE_KEY);
        mCslHost = getStringPrefs(ODS_KEY);
        mCookies = getStringSetPrefs(COOKIES_KEY);
        mServicesEnabled = getBooleanPrefs(SERVICES_ENABLED_KEY);
        // The user state is stored as its number. When the key is missing the number is 0, and
        // fromNumber decides what 0 means.
        final int userState = mPrefs.getInt(USER_STATE_KEY, 0);
        mUserState = UserState.fromNumber(userState);
        mEmail = getStringPrefs(EMAIL_KEY);
        mShopHost = getStringPrefs(SHOPHOST_KEY);
        mHome2Host = getStringPrefs(HOME2HOST_KEY);
        mSoftwareVersion = getStringPrefs(SOFTWARE_VERSION_KEY);
    }

    private void write() {
        // clear() runs first, so an absent field has no key left after the write. Every field must
        // therefore be written again below; a new field left out of this list would be erased by
        // the next write.
        final Editor editor = mPrefs.edit().clear();
        // The user state is always written because it is never null. Together with the cookie
        // count, this means the file is never empty after a write.
        editor.putInt(USER_STATE_KEY, mUserState.getNumber());

        writeString(editor, MUID_KEY, mMuid);
        writeString(editor, DEVICE_TYPE_KEY, mDeviceType);
        writeString(editor, ODS_KEY, mCslHost);
        writeString(editor, EMAIL_KEY, mEmail);
        putStringSetPrefs(editor, COOKIES_KEY, mCookies);
        writeBoolean(editor, SERVICES_ENABLED_KEY, mServicesEnabled);
        writeString(editor, HOME2HOST_KEY, mHome2Host);
        writeString(editor, SHOPHOST_KEY, mShopHost);
        writeString(editor, SOFTWARE_VERSION_KEY, mSoftwareVersion);

        // apply() updates the in-memory preferences at once and saves to disk in the background,
        // so listeners that read the preferences here already see the new values.
        editor.apply();

        // Listeners run only after the cached fields and preferences are both updated, so a
        // listener that reads the getters sees the new values.
        for (final DataChangedListener listener : mListeners) {
            listener.dataChanged();
        }
    }

    /**
     * An absent value writes nothing; because write() cleared the file first, the key ends up
     * removed.
     */
    private void writeBoolean(final Editor editor, final String key, final Optional<Boolean> value) {
        if (value.isPresent()) {
            editor.putBoolean(key, value.get().booleanValue());
        }
    }

    private void writeString(final Editor editor, final String key, final Optional<String> value) {
        if (value.isPresent()) {
            editor.putString(key, value.get());
        }
    }

    private Optional<Boolean> getBooleanPrefs(final String key) {
        // Whether the value exists is checked on SERVICES_ENABLED_KEY, the only key this method is
        // called with. If that key is missing the result is absent rather than false.
        if (mPrefs.contains(SERVICES_ENABLED_KEY)) {
            return Optional.of(mPrefs.getBoolean(key, false));
        } else {
            return Optional.absent();
        }
    }

    private Set<String> getStringSetPrefs(final String key) {
        // A missing count gives size 0 and so an empty set. Elements are added to a set, so equal
        // stored strings become one element.
        final int size = mPrefs.getInt(String.format(STRINGSET_SIZE_FORMAT, key), 0);
        final Set<String> set = new HashSet<String>(size);
        for (int i = 0; i < size; ++i) {
            final String value = mPrefs.getString(String.format(STRINGSET_VALUE_FORMAT, i, key), null);
            set.add(value);
        }
        return set;
    }

    /**
     * Indexes follow the set's iteration order, so the same cookies may land on different indexes
     * after another write. When the set shrinks from 3 to 2, the index-2 key is left behind only
     * because write() cleared the file first.
     */
    private void putStringSetPrefs(final Editor editor, final String key, final Set<String> set) {
        final int size = set.size();
        editor.putInt(String.format(STRINGSET_SIZE_FORMAT, key), size);
        int index = 0;
        for (final String value : set) {
            editor.putString(String.format(STRINGSET_VALUE_FORMAT, index, key), value);
            ++index;
        }
    }

    private Optional<String> getStringPrefs(final String key) {
        return Optional.fromNullable(mPrefs.getString(key, null));
    }

    /**
     * Resets every field to empty. The write still stores the user state and a cookie count of 0,
     * and it notifies listeners even if nothing was stored before.
     */
    public void clear() {

        mMuid = Optional.absent();
        mDeviceType = Optional.absent();
        mCslHost = Optional.absent();
        mCookies = new HashSet<String>();
        mServicesEnabled = Optional.absent();
        mUserState = UserState.INITIAL;
        mEmail = Optional.absent();
        mShopHost = Optional.absent();
        mHome2Host = Optional.absent();
        mSoftwareVersion = Optional.absent();

        write();

    }

    /**
     * Each HttpCookie is stored as its toString() text, and equal texts become one element. The
     * call goes through the Set overload, so an unchanged cookie set causes no write.
     */
    public void setCookies(final Iterable<HttpCookie> cookies) {
        final Set<String> stringSet = Sets.newHashSet();
        for (final HttpCookie cookie : cookies) {
            stringSet.add(cookie.toString());
        }
        setCookies(stringSet);
    }

    @Override
    public void subscribeForDataChanges(DataChangedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unsubscribeForDataChanges(DataChangedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public UserState getUserState() {
        return mUserState;
    }

    /**
     * A null state fails in checkNotNull; an equal state causes no write and no notification.
     */
    public void setUserState(final UserState newState) {
        checkNotNull(newState);
        if (!newState.equals(mUserState)) {
            mUserState = newState;
            write();
        }
    }

    @Override
    public Optional<String> getUserEmail() {
        return mEmail;
    }

    /**
     * A null email fails in checkNotNull, so the fromNullable call below always receives a value.
     */
    public void setEmail(final String email) {
        checkNotNull(email);
        if (!email.equals(mEmail.orNull())) {
            mEmail = Optional.fromNullable(email);
            write();
        }
    }

    /**
     * All six values are set together. Optional.of throws on a null argument. A change is detected
     * by comparing hashCode() before and after the assignments: when the hash is the same, nothing
     * is written and no listener is notified.
     */
    public void setPndInfo(final String muid, final String deviceType, final String csl, final String home2Host,
            final String shopHost, final String softwareVersion) {

        final int trimmedHashCode = hashCode();
        mMuid = Optional.of(muid);
        mDeviceType = Optional.of(deviceType);
        mCslHost = Optional.of(csl);
        mHome2Host = Optional.of(home2Host);
        mShopHost = Optional.of(shopHost);
        mSoftwareVersion = Optional.of(softwareVersion);
        if (trimmedHashCode != hashCode()) {
            write();
        }
    }

    /**
     * Combines all ten data fields with the usual 31 multiplier: result starts at 1, and each
     * field does result = 31 * result + fieldHash, with 0 for a null field. The listeners and the
     * preferences object are left out, so two objects holding the same data hash the same.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mCookies == null) ? 0 : mCookies.hashCode());
        result = prime * result + ((mCslHost == null) ? 0 : mCslHost.hashCode());
        result = prime * result + ((mDeviceType == null) ? 0 : mDeviceType.hashCode());
        result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());
        result = prime * result + ((mServicesEnabled == null) ? 0 : mServicesEnabled.hashCode());
        result = prime * result + ((mHome2Host == null) ? 0 : mHome2Host.hashCode());
        result = prime * result + ((mMuid == null) ? 0 : mMuid.hashCode());
        result = prime * result + ((mShopHost == null) ? 0 : mShopHost.hashCode());
        result = prime * result + ((mSoftwareVersion == null) ? 0 : mSoftwareVersion.hashCode());
        result = prime * result + ((mUserState == null) ? 0 : mUserState.hashCode());
        return result;
    }

    /**
     * Compares the same ten data fields as hashCode(). UserState is switched on by constant name,
     * so it is an enum, and the user states are compared by identity.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final InAppPurchasePersistentDataImpl other = (InAppPurchasePersistentDataImpl) obj;
        if (mCookies == null) {
            if (other.mCookies != null) {
                return false;
            }
        } else if (!mCookies.equals(other.mCookies)) {
            return false;
        }
        if (mCslHost == null) {
            if (other.mCslHost != null) {
                return false;
            }
        } else if (!mCslHost.equals(other.mCslHost)) {
            return false;
        }
        if (mDeviceType == null) {
            if (other.mDeviceType != null) {
                return false;
            }
        } else if (!mDeviceType.equals(other.mDeviceType)) {
            return false;
        }
        if (mEmail == null) {
            if (other.mEmail != null) {
                return false;
            }
        } else if (!mEmail.equals(other.mEmail)) {
            return false;
        }
        if (mServicesEnabled == null) {
            if (other.mServicesEnabled != null) {
                return false;
            }
        } else if (!mServicesEnabled.equals(other.mServicesEnabled)) {
            return false;
        }
        if (mHome2Host == null) {
            if (other.mHome2Host != null) {
                return false;
            }
        } else if (!mHome2Host.equals(other.mHome2Host)) {
            return false;
        }
        if (mMuid == null) {
            if (other.mMuid != null) {
                return false;
            }
        } else if (!mMuid.equals(other.mMuid)) {
            return false;
        }
        if (mShopHost == null) {
            if (other.mShopHost != null) {
                return false;
            }
        } else if (!mShopHost.equals(other.mShopHost)) {
            return false;
        }
        if (mSoftwareVersion == null) {
            if (other.mSoftwareVersion != null) {
                return false;
            }
        } else if (!mSoftwareVersion.equals(other.mSoftwareVersion)) {
            return false;
        }
        if (mUserState != other.mUserState) {
            return false;
        }
        return true;
    }

    /**
     * Like the other getters, returns the cached value loaded by read() or set in memory, without
     * going back to storage.
     */
    @Override
    public Optional<String> getHome2Host() {
        return mHome2Host;
    }

    @Override
    public Optional<String> getShopHost() {
        return mShopHost;
    }

    @Override
    public Optional<String> getSoftwareVersion() {
        return mSoftwareVersion;
    }
}
