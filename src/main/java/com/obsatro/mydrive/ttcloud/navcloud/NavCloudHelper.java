/*
 * Manages a user's connection to the cloud service through one shared helper. setupNavCloud builds
 * the client, its persistence over the default shared preferences, and its authentication manager.
 * getInstance wraps that client together with a login-state store and a synchronization manager,
 * and the constructor registers the helper on the client's event bus. Session creation starts from
 * an OAuth token, and the result comes back as events. The NeedConsent handler stores the privacy
 * agreement and creates the session. The AuthenticatedSession handler marks the user logged in,
 * and the communication-exception handler reports the failure to the callback. The OAuth token and
 * principal identifier are cached in fields and also kept in encrypted preferences.
 */
package com.obsatro.mydrive.ttcloud.navcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.authentication.businessLogic.NavCloudServerAuthenticator;
import com.obsatro.mydrive.authentication.model.AuthenticationCredentials;
import com.obsatro.mydrive.commons.TTLocale;
import com.obsatro.mydrive.commons.data.UserPreferences;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.ttcloud.BuildConfig;
import com.obsatro.mydrive.ttcloud.navcloud.data.CloudSynchronizationManager;
import com.obsatro.navcloud.client.AuthenticatedSession;
import com.obsatro.navcloud.client.ClientConfig;
import com.obsatro.navcloud.client.NavCloudClient;
import com.obsatro.navcloud.client.NavCloudCommunicationException;
import com.obsatro.navcloud.client.NavCloudServer;
import com.obsatro.navcloud.client.android.NavCloud;
import com.obsatro.navcloud.client.android.NeedConsent;
import com.obsatro.navcloud.client.android.SharedPreferencesPersistenceHandler;
import com.obsatro.navcloud.client.domain.Consent;
import com.obsatro.navcloud.client.domain.OAuth;
import com.obsatro.navcloud.client.domain.PrivacyAgreement;

import de.greenrobot.event.EventBusException;

import java.io.IOException;

import javax.annotation.Nullable;

///
///   Helper class that serves the purpose of interaction with navcloud class.
///
@SuppressWarnings("WeakerAccess")
public final class NavCloudHelper {

    private static final String TAG = NavCloudHelper.class.getName();

    private static final String NAVCLOUD_APPLICATION_ID = "YOUR_NAVCLOUD_APPLICATION_ID";

    /**
     * Volatile so that the unsynchronized first read in getInstance sees a fully constructed
     * helper published by another thread.
     */
    protected static volatile NavCloudHelper sInstance;

    private final Context mContext;

    private final NavCloudPreferences mPrefs;

    private final Callback mCallback;

    private final CloudSynchronizationManager mCloudSynchronizationManager;

    private final NavCloud mNavCloud;

    /**
     * Stays null until setPrivacyAgreement runs; the no-argument createSession dereferences it.
     */
    private PrivacyAgreement mPrivacyAgreement;

    /**
     * Filled by session creation or setOauthToken, or loaded lazily from encrypted preferences by
     * getOauthToken.
     */
    @Nullable
    private String mOauthToken;

    @Nullable
    private String mOauthTokenIdentifier;

    /**
     * Invoked from the event-bus handlers below; the instance built by getInstance has a null
     * callback, so only helpers made through the package-private constructor get these
     * notifications.
     */
    public interface Callback {

        void onNavCloudConsentAccepted();
        void onNavCloudLoginFailedInvalidCredentials();
        void onNavCloudLoginFailedConnectionError();
    }

    /**
     * The first call builds the client and helper under the class lock. If an existing helper
     * reports itself uninitialized, the outer check enters the lock again, but the inner null
     * check keeps and returns that same instance.
     */
    public static NavCloudHelper getInstance(Context context) {
        if (sInstance == null || !sInstance.isInitialized()) {
            synchronized (NavCloudHelper.class) {
                if (sInstance == null) {
                    final NavCloud navCloud = setupNavCloud(context);
                    final NavCloudPreferences navCloudPreferences = new NavCloudPreferencesImpl(context);
                    sInstance = new NavCloudHelper(context, navCloud, null, navCloudPreferences);
                }
            }
        }

        return sInstance;
    }

    @Nullable
    public String getOauthToken() {
        // Reads the "NavCloud" preference with simple decryption and a null default; a null result
        // leaves the field null, so the next call reads again.
        if (mOauthToken == null) {
            mOauthToken = Preferences.getStringPreferenceSimpleDecryption(mContext, "NavCloud", null);
        }
        return mOauthToken;
    }

    @Nullable
    public String getOauthIdentifier() {
        if (mOauthTokenIdentifier == null) {
            mOauthTokenIdentifier = Preferences.getStringPreferenceSimpleDecryption(mContext, "NavCloudIdentifier", null);
        }
        return mOauthTokenIdentifier;
    }

    /**
     * A null argument changes nothing. Otherwise the fields, the logged-in flag and both encrypted
     * preferences are updated together, so getOauthToken and getOauthIdentifier return these
     * values after a restart.
     */
    public void setOauthToken(OAuth oAuth) {
        if (oAuth != null) {
            mOauthToken = oAuth.getToken().getIdentifier();
            mOauthTokenIdentifier = oAuth.getPrincipalIdentifier();
            mPrefs.setIsLoggedIn(true);
            Preferences.storeStringPreferenceSimpleEncryption(mContext, "NavCloud", mOauthToken);
            Preferences.storeStringPreferenceSimpleEncryption(mContext, "NavCloudIdentifier", mOauthTokenIdentifier);
        }
    }

    public CloudSynchronizationManager getNewCloudSyncManagerInstance() {
        // Each call builds a separate manager with its own preferences wrapper, distinct from the
        // one returned by getCloudSynchronizationManager.
        return new CloudSynchronizationManager(mContext, new NavCloudPreferencesImpl(mContext));
    }

    ///
    ///   Builds a NavCloud instance with the necessary settings.
    ///
    public static NavCloud setupNavCloud(Context context) {
        // The application id is the only client setting; checkNotNull below throws a
        // NullPointerException with the given message if the client or handler is null.
        final ClientConfig clientConfig = ClientConfig.plain(NAVCLOUD_APPLICATION_ID);
        final NavCloudClient client = NavCloudServer.createNavCloudServer().createClient(clientConfig);

        final SharedPreferencesPersistenceHandler persistenceHandler =
                new SharedPreferencesPersistenceHandler(PreferenceManager.getDefaultSharedPreferences(context));

        final NavCloud.Builder builder = new NavCloud.Builder(
                context, Preconditions.checkNotNull(client, "NavCloudClient is null"),
                Preconditions.checkNotNull(persistenceHandler, "NavCloud persistence handler is null"));

        // set authentication manager
        builder.setAuthenticationManager(NavCloudServerAuthenticator.getAuthenticationManager());

        final NavCloud navCloud = builder.build();

        // Only logs the build type; the built client is returned unchanged.
        stubSessionFactoryForEspresso(navCloud);

        return navCloud;
    }

    public void logout() {
        // The logged-in flag is cleared only after the client's logout returns, and nothing
        // happens when there is no client.
        if (mNavCloud != null) {
            mNavCloud.logout();
            mPrefs.setIsLoggedIn(false);
        }
    }

    private static void stubSessionFactoryForEspresso(NavCloud navCloud) {
        Logger.d(TAG + ".stubSessionFactoryForEspresso(): build Type = " + BuildConfig.BUILD_TYPE);
    }

    public void setPrivacyAgreement(PrivacyAgreement agreement) {
        mPrivacyAgreement = agreement;
    }

    ///
    ///   Returns the NavCloud selector, taken from the current locale.
    ///
    private static String getNavCloudSelector() {
        return TTLocale.getInstance().getNCLocale();
    }

    ///
    ///  Starts NavCloud Session Creation triggered with oAuthtoken
    ///
    public void startNavCloudSessionCreation(OAuth oAuth) {
        Logger.d("NC Nav Cloud Session Creation triggered with oAuthtoken");
        // Unlike setOauthToken, this caches the token only in memory and does not write
        // preferences or the logged-in flag; a null oAuth throws here.
        mOauthToken = oAuth.getToken().getIdentifier();
        mOauthTokenIdentifier = oAuth.getPrincipalIdentifier();
        final String navCloudSelector = getNavCloudSelector();
        mNavCloud.startSessionCreation(oAuth, navCloudSelector);
    }

    ///
    ///   Triggers NavCloud's session creation with the OAuth token from the given credentials.
    ///   Throws IOException if NavCloud is not initialized.
    ///
    public void startNavCloudSessionCreation(AuthenticationCredentials authCred) throws IOException, ClassNotFoundException {
        // Guards the private overload, which dereferences the client without checking it.
        if (this.mNavCloud != null) {
            startNavCloudSessionCreation(authCred, this.mNavCloud);
        } else {
            String msg = "NavCloud is not initialized on time to process NavCloud received authentication token";
            Logger.e(msg);
            throw new IOException(msg);
        }
    }

    ///
    ///   Triggers session creation on the given NavCloud with the OAuth token from the given credentials.
    ///
    private void startNavCloudSessionCreation(AuthenticationCredentials authCred, NavCloud navCloudInstance) throws IOException, ClassNotFoundException {
        Logger.d("NC login->startNavCloudSessionCreation with credentials");
        // IOException and ClassNotFoundException declared by this method propagate to the caller
        // unchanged.
        final OAuth oAuth = authCred.getNavCloudOauthToken();
        mOauthToken = oAuth.getToken().getIdentifier();
        mOauthTokenIdentifier = oAuth.getPrincipalIdentifier();
        final String navCloudSelector = getNavCloudSelector();
        navCloudInstance.startSessionCreation(oAuth, navCloudSelector);
    }

    public NavCloud getNavCloud() {
        return mNavCloud;
    }

    ///
    ///   Registers caller to NavCloud's NavCloudEvent bus.
    ///   To unregister use unregister(this).
    ///
    public void registerStickyListener(Object listener) {
        if (mNavCloud != null) {
            try {
                // A sticky registration also delivers the latest sticky event of each handled type
                // right away. The EventBusException from a repeated registration is swallowed, so
                // calling this twice is harmless.
                mNavCloud.getEventBus().registerSticky(listener);
            } catch (EventBusException e) {
                // caller is already registered.
            }
        }
    }

    ///
    ///   Unregisters caller to NavCloud's NavCloudEvent bus.
    ///
    public void unregister(Object listener) {
        if (mNavCloud != null) {
            mNavCloud.getEventBus().unregister(listener);
        }
    }

    ///
    ///   Creates new NavCloud session based on default locale & privacy agreement.
    ///
    public void createSession() {
        // Precondition: setPrivacyAgreement must have been called first, or getTag on the null
        // agreement throws a NullPointerException. The consent pairs the current locale code with
        // the agreement's tag.
        final Consent consent = new Consent(TTLocale.getInstance().getNCLocale(), mPrivacyAgreement.getTag());
        createSession(consent);
    }

    ///
    ///   Creates new NavCloud session based on consent information given by user.
    ///
    public void createSession(Consent consent) {
        Logger.d("createSession");
        // Without a client the call is silently dropped, and no event will follow.
        if (mNavCloud != null) {
            mNavCloud.createSession(consent);
        }
    }

    ///
    ///   Should be called when user rejects privacy agreement.
    ///
    public void navCloudPrivacyAgreementRejected(PrivacyAgreement privacyAgreement) {
        Logger.d("navCloudPrivacyAgreementRejected");
        if (mNavCloud != null) {
            mNavCloud.privacyAgreementRejected(privacyAgreement);
        }
    }

    ///
    ///   Closes NavCloud.
    ///
    public void navCloudClose() {
        if (mNavCloud != null) {
            mNavCloud.close();
        }
    }

    ///
    ///   Sets the flag for the user as logged in.
    ///   The flag is set only if the user name received from NavCloud is not empty.
    ///
    private void setIsLoggedInAs(String email) {
        // A null or empty name leaves the stored flag unchanged and only logs an error.
        if (!TextUtils.isEmpty(email)) {
            mPrefs.setIsLoggedIn(true);
        } else {
            Logger.e("Got blank user name as logged in one");
        }
    }

    ///
    ///   Returns logged in state of user.
    ///
    public boolean isLoggedIn() {
        return mPrefs.isLoggedIn();
    }

    public CloudSynchronizationManager getCloudSynchronizationManager() {
        return mCloudSynchronizationManager;
    }

    ///
    ///   Returns true if NavCloud and the synchronization manager are set.
    ///
    private boolean isInitialized() {
        return mNavCloud != null && mCloudSynchronizationManager != null;
    }

    ///
    ///   EventBus callback that will receive NeedConsent event when Privacy Agreement needs to be shown to user.
    ///
    @SuppressWarnings("unused")
    public void onEventMainThread(NeedConsent needConsent) {
        Logger.d("onEventMainThread needConsent: " + needConsent);

        // Cleared first, because a consent request means any earlier session is no longer usable
        // until the new one authenticates.
        mPrefs.setIsLoggedIn(false);

        final PrivacyAgreement privacyAgreement = needConsent.getPrivacyAgreement();
        setPrivacyAgreement(privacyAgreement);
        // The session is created right away with the agreement just received. Its body is then
        // saved to user preferences and the agreement is marked as shown.
        createSession();

        UserPreferences.getInstance(mContext).setPrivacyAgreement(privacyAgreement.getBody());
        mPrefs.setPaShown(true);
    }

    ///
    ///   EventBus callback that receives NavCloud authenticated session.
    ///
    @SuppressWarnings("unused")
    public void onEventMainThread(AuthenticatedSession authSession) {
        Logger.d("onEventMainThread: NavCloud session successfully authenticated." + authSession);
        // The flag is set only for a non-empty username, but the callback below fires in either
        // case.
        setIsLoggedInAs(authSession.getUsername());

        if (mCallback != null) {
            mCallback.onNavCloudConsentAccepted();
        }
    }

    ///
    ///   EventBus callback that receives NavCloudCommunication exception.
    ///
    @SuppressWarnings("unused")
    public void onEventMainThread(NavCloudCommunicationException exception) {
        Logger.d("onEventMainThread: exception: " + exception);
        // Every communication exception is reported as a connection error; nothing else in the
        // handler checks its cause.
        if (mCallback != null) {
            mCallback.onNavCloudLoginFailedConnectionError();
        }
    }

    NavCloudHelper(Context context, NavCloud navCloud, Callback callback, NavCloudPreferences prefs) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        mCallback = callback;
        mPrefs = prefs;

        // Shares mPrefs with this helper, so both read and write the same login flag.
        mCloudSynchronizationManager = new CloudSynchronizationManager(mContext.getApplicationContext(), mPrefs);
        mNavCloud = navCloud;

        // Registering at the end of construction means the three onEventMainThread handlers run
        // from then on, including for sticky events posted before the helper existed.
        registerStickyListener(this);
    }

    /**
     * Login-state storage used by the helper and handed to the synchronization manager; the
     * constructor accepts any implementation.
     */
    public interface NavCloudPreferences {
        boolean isLoggedIn();
        void setIsLoggedIn(boolean isLoggedIn);
        void setPaShown(boolean isShown);
    }

    static class NavCloudPreferencesImpl implements NavCloudPreferences {
        private static final String PREF_NC_LOGGED_IN = "pref_navcloud_logged_in";
        private static final String PREF_PA_SHOWN = "pref_pa_shown";
        private final SharedPreferences preferences;

        NavCloudPreferencesImpl(Context context) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        @Override
        public boolean isLoggedIn() {
            // Reads false until a login has been recorded.
            return preferences.getBoolean(PREF_NC_LOGGED_IN, false);
        }

        @Override
        public void setIsLoggedIn(boolean isLoggedIn) {
            Logger.d("setIsLoggedIn: isLoggedIn: " + isLoggedIn);

            if (preferences != null) {
                // apply() writes asynchronously, but later reads through the same
                // SharedPreferences object see the new value at once.
                preferences.edit().putBoolean(PREF_NC_LOGGED_IN, isLoggedIn).apply();
            }
        }

        @Override
        public void setPaShown(boolean isShown) {
            Logger.d("setPaShown: " + isShown);

            if (preferences != null) {
                preferences.edit().putBoolean(PREF_PA_SHOWN, isShown).apply();
            }
        }
    }
}
