package com.obsatro.mydrive.authentication.businessLogic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsatro.mydrive.commons.TomTomCloudConfig;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.navcloud.client.CredentialException;
import com.obsatro.navcloud.client.iam.AuthenticationManager;

import java.io.IOException;

/**
 * Handles authentication with the NavCloud server, using the production client ID, client secret and scope.
 */
public class NavCloudServerAuthenticator {

    /**
     * Created on first use and then shared by all logins.
     */
    @Nullable
    private static AuthenticationManager sAuthenticationManager;

    /**
     * Logs in with the NavCloud server.
     *
     * @return the serialized logon result
     *
     * @throws IOException see {@link AuthenticationManager#logon(String, String)}
     * @throws CredentialException see {@link AuthenticationManager#logon(String, String)}
     */
    @NonNull
    public static synchronized String login(@NonNull final String username, @NonNull final String password) throws IOException, CredentialException {

        // Synchronized on the class, so logins run one at a time. The logon result is passed to
        // StringSerializer.toString, so it must be Serializable.
        return StringSerializer.toString(getAuthenticationManager().logon(username, password));
    }

    /**
     * @return a navcloud authentication manager initialized with the production client id, client secret, and scope
     */
    @NonNull
    public static synchronized AuthenticationManager getAuthenticationManager() {

        // Always built with the production configuration, and never rebuilt once set.
        if (sAuthenticationManager == null) {

                Logger.d("getAuthenticationManager(): case type Real / environment Production");
                sAuthenticationManager = new AuthenticationManager(
                        TomTomCloudConfig.TT_CLOUD_CFG_PROD_NC_OAUTH_ACCESSTOKEN_URL,
                        TomTomCloudConfig.TT_CLOUD_CFG_PROD_NC_OAUTH_TOKENINFO_URL,
                        "CLIENT_ID_PLACEHOLDER",
                        "CLIENT_SECRET_PLACEHOLDER",
                        "tomtom_v2"
                );
            }

        return sAuthenticationManager;
    }

    private static void setNavCloudAuthenticationManager(final AuthenticationManager navCloudAuthenticationManger) {
        sAuthenticationManager = navCloudAuthenticationManger;
    }
}
