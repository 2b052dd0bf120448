package com.obsatro.navcloud.client.security;

import com.google.common.collect.ImmutableSet;
import com.obsatro.navcloud.common.PropertiesLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.spec.X509EncodedKeySpec;

/**
 * Class containing NavCloud server level constants that are to be used by default.
 */
public final class NavCloudServerData {

    // prevent instantiation
    private NavCloudServerData() {
    }

    /**
     * Url to the default NavCloud server.
     */
    public static final URL DEFAULT_NAVCLOUD_SERVER_URL = loadURL(PropertiesLoader.getProperty("server.url"));

    /**
     * Url to the default NavCloud streaming server.
     */
    public static final URL DEFAULT_NAVCLOUD_STREAMING_URL = loadURL(PropertiesLoader.getProperty("streaming.url"));

    /**
     * Set of public keys used to pin the server.
     */
    public static final ImmutableSet<X509EncodedKeySpec> DEFAULT_NAVCLOUD_PINS = ImmutableSet.of(
            Authorities.DIGICERT_HIGH_ASSURANCE_ROOT,
            Authorities.VERISIGN_ROOT,
            Authorities.GEOTRUST_GLOBAL_ROOT
    );

    /**
     * Runs during class initialization; a malformed property value makes first use of this class
     * fail with ExceptionInInitializerError.
     */
    private static URL loadURL(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalStateException("error loading url", e);
        }
    }

}
