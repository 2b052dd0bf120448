package com.obsatro.stubs.server;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Launcher of the stand-in servers (no outside counterpart): starts each on this machine's
 * loopback, once per process, and points the app's settings at them. Call start() before the app's
 * NavCloud and sign-in classes load, since those read their addresses once.
 * <ul>
 * <li>"login": sign-in (OAuth); setting mydrive.login.url (TomTomCloudConfig), and
 *     navcloud.oauth.accesstoken.url / navcloud.oauth.tokeninfo.url (PropertiesLoader);</li>
 * <li>"services": services backend; setting mydrive.services.url (TTServicesServerAuthenticator);</li>
 * <li>"navcloud": NavCloud; settings navcloud.server.url and navcloud.streaming.url (PropertiesLoader);</li>
 * <li>"gor": routing and itineraries; setting mydrive.gor.url (GorRepositoryBase, GorRoutingRepositoryBase);</li>
 * <li>"map": search, reverse geocoding and traffic; SDKContext.setStaticBaseURL and
 *     QueryBuilder.setBaseUrl are called with it where those classes are built, and mydrive.map.url is set.</li>
 * </ul>
 */
public final class StubServers {
    private static final String[] NAMES = {"login", "services", "navcloud", "gor", "map"};
    private static Map<String, String> urls;

    private StubServers() {
    }

    /**
     * Starts the servers once per process and returns their base URLs by name. Each URL is kept
     * in the system property "stubs.NAME.url", so a call from another class loader (a Robolectric
     * sandbox) finds the running servers and points that loader's classes at them.
     */
    public static synchronized Map<String, String> start() {
        if (urls != null) {
            return urls;
        }
        if (System.getProperty("stubs.map.url") == null) {
            Accounts accounts = new Accounts();
            System.setProperty("stubs.login.url", serve("login", url -> new LoginDispatcher(accounts)));
            System.setProperty("stubs.services.url", serve("services", url -> new ServicesDispatcher(accounts)));
            NavCloudDispatcher navCloud = new NavCloudDispatcher(accounts);
            System.setProperty("stubs.navcloud.url", serve("navcloud", url -> navCloud));
            System.setProperty("stubs.gor.url", serve("gor",
                    url -> new GorDispatcher(accounts, navCloud, url + "gor-webapp/ws/rest/")) + "gor-webapp/ws/rest/");
            System.setProperty("stubs.map.url", serve("map", url -> new MapDispatcher()));
        }
        Map<String, String> started = new LinkedHashMap<>();
        for (String name : NAMES) {
            started.put(name, System.getProperty("stubs." + name + ".url"));
        }
        String login = started.get("login").replaceAll("/$", "");
        String navcloud = started.get("navcloud").replaceAll("/$", "");
        String map = started.get("map");
        System.setProperty("mydrive.login.url", login);
        System.setProperty("navcloud.oauth.accesstoken.url", login + "/v2/oauth2/access_token");
        System.setProperty("navcloud.oauth.tokeninfo.url", login + "/v2/oauth2/tokeninfo");
        System.setProperty("mydrive.services.url", started.get("services"));
        System.setProperty("navcloud.server.url", navcloud);
        System.setProperty("navcloud.streaming.url", navcloud);
        System.setProperty("mydrive.gor.url", started.get("gor"));
        System.setProperty("mydrive.map.url", map);
        callIfBuilt("com.obsatro.lbs.sdk.util.SDKContext", "setStaticBaseURL", String.class, map.replaceAll("/$", ""));
        try {
            callIfBuilt("com.obsatro.mydrive.ttcloud.navkitworker.QueryBuilder", "setBaseUrl", URL.class, new URL(map));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        urls = Collections.unmodifiableMap(started);
        return urls;
    }

    /** Starts one server and gives it the dispatcher made for its base URL. */
    private static String serve(String name, Function<String, Dispatcher> dispatcher) {
        MockWebServer server = new MockWebServer();
        try {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the " + name + " stand-in", e);
        }
        String url = server.url("/").toString();
        server.setDispatcher(dispatcher.apply(url));
        return url;
    }

    private static <T> void callIfBuilt(String className, String method, Class<T> type, T value) {
        Class<?> owner;
        try {
            owner = Class.forName(className);
        } catch (ClassNotFoundException notBuilt) {
            return;
        }
        try {
            owner.getMethod(method, type).invoke(null, value);
        } catch (InvocationTargetException e) {
            // Outside an Android host (a plain JVM) the app's logging can't link; its clients
            // don't run there either, so the setting is left alone.
            if (!(e.getCause() instanceof LinkageError)) {
                throw new IllegalStateException(className + "." + method, e);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + method, e);
        }
    }
}
