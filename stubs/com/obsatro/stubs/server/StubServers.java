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
    private static Map<String, String> urls;
    private static Accounts accounts;

    private StubServers() {
    }

    /** Starts the servers (once) and returns their base URLs by name. */
    public static synchronized Map<String, String> start() {
        if (urls != null) {
            return urls;
        }
        accounts = new Accounts();
        Map<String, String> started = new LinkedHashMap<>();
        String login = serve("login", url -> new LoginDispatcher(accounts));
        String services = serve("services", url -> new ServicesDispatcher(accounts));
        String navcloud = serve("navcloud", url -> new NavCloudDispatcher(accounts));
        String gor = serve("gor", url -> new GorDispatcher(accounts, url + "gor-webapp/ws/rest/")) + "gor-webapp/ws/rest/";
        String map = serve("map", url -> new MapDispatcher());
        started.put("login", login);
        started.put("services", services);
        started.put("navcloud", navcloud);
        started.put("gor", gor);
        started.put("map", map);

        String root = login.substring(0, login.length() - 1);
        System.setProperty("mydrive.login.url", root);
        System.setProperty("navcloud.oauth.accesstoken.url", root + "/v2/oauth2/access_token");
        System.setProperty("navcloud.oauth.tokeninfo.url", root + "/v2/oauth2/tokeninfo");
        System.setProperty("mydrive.services.url", services);
        System.setProperty("navcloud.server.url", navcloud.substring(0, navcloud.length() - 1));
        System.setProperty("navcloud.streaming.url", navcloud.substring(0, navcloud.length() - 1));
        System.setProperty("mydrive.gor.url", gor);
        System.setProperty("mydrive.map.url", map);
        callIfBuilt("com.obsatro.lbs.sdk.util.SDKContext", "setStaticBaseURL", String.class,
                map.substring(0, map.length() - 1));
        try {
            callIfBuilt("com.obsatro.mydrive.ttcloud.navkitworker.QueryBuilder", "setBaseUrl", URL.class, new URL(map));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        urls = Collections.unmodifiableMap(started);
        return urls;
    }

    /** The accounts the stand-ins share (those created on "services", signed in on "login"). */
    public static synchronized Accounts accounts() {
        start();
        return accounts;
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
