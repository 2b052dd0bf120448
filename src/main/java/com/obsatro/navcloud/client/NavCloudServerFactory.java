package com.obsatro.navcloud.client;

import java.net.URL;
import java.security.spec.X509EncodedKeySpec;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that can be used to create a NavCloud server object representation.
 * @deprecated Use {@link NavCloudServer#createNavCloudServer()} to create default instance of NavCloud server or
 * {@link NavCloudServer#createNavCloudServer(URL, URL, X509EncodedKeySpec...)} to create server with custom URL's.
 */
@ParametersAreNonnullByDefault
@Deprecated
public final class NavCloudServerFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(NavCloudServerFactory.class);

    /**
     * Not instantiable; it has static methods only.
     */
    private NavCloudServerFactory() {
    }

    /**
     * Create a {@link NavCloudServer} that represents the default or the latest version of the SDK.
     *
     * @return an instance of {@link NavCloudServer} that represents the <em>latest</em> version of the SDK.
     * @deprecated Use {@link NavCloudServer#createNavCloudServer()}
     */
    @Deprecated
    public static NavCloudServer createDefaultNavCloudServer() {
        // Warns on every call, then delegates unchanged.
        LOGGER.warn("{} is deprecated and will be removed in future versions", NavCloudServerFactory.class);
        return NavCloudServer.createNavCloudServer();
    }

    /**
     * Create a {@link NavCloudServer} that represents a specific version of the SDK.
     *
     * @param serverUrl URL of the server API.
     * @param streamingUrl URL of the streaming API.
     * @param pinnedAuthorities public keys of SSL authorities that will be pinned.
     * @return an instance of {@link NavCloudServer} that represents a specific version of the SDK.
     * @deprecated Use {@link NavCloudServer#createNavCloudServer(URL, URL, X509EncodedKeySpec...)}
     */
    @Deprecated
    public static NavCloudServer createNavCloudServer(URL serverUrl, URL streamingUrl, X509EncodedKeySpec... pinnedAuthorities) {
        LOGGER.warn("{} is deprecated and will be removed in future versions", NavCloudServerFactory.class);
        // The same checks as the NavCloudServer constructor apply: HTTPS requires at least one
        // pinned key.
        return NavCloudServer.createNavCloudServer(serverUrl, streamingUrl, pinnedAuthorities);
    }
}
