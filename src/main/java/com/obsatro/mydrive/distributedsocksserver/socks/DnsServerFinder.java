package com.obsatro.mydrive.distributedsocksserver.socks;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.google.common.collect.Lists;
import com.obsatro.mydrive.commons.net.NetworkUtils;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Finds DNS servers to use.
 *
 * The returned list consists of: Google DNS, Google DNS (secondary), DNS gotten from getprop and
 * DNS gotten from the current Wi-Fi network.
 */
@Log(tag = "DnsUtil")
public abstract class DnsServerFinder {

    /**
     * Primary public resolver; it is always the first entry returned by getDnsServers. The
     * "mydrive.dns.primary"/"mydrive.dns.secondary" settings replace the two (tests: this machine).
     */
    private static final String GOOGLE_DNS1 = System.getProperty("mydrive.dns.primary", "8.8.8.8");

    private static final String GOOGLE_DNS2 = System.getProperty("mydrive.dns.secondary", "8.8.4.4");

    /**
     * Regular expression matching a dotted IPv4 address.
     */
    private static final String regex_dns = "^\\d+(\\.\\d+){3}$";

    /**
     * Regular expression matching an IPv6-style address of colon-separated hex groups.
     */
    private static final String regex_ipv6_host =
            "^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$";

    /**
     * WifiManager is used for getting the current connection. This should be set on initialization time.
     */
    private static WifiManager mWifiManager;
    private static Context mContext;

    /**
     * Utility class, not instantiable.
     */
    private DnsServerFinder() {
    }

    public static void setWifiManager(WifiManager wifiManager, Context context) {
        mWifiManager = wifiManager;
        mContext = context;
    }

    /**
     * Returns the array with the list of dns servers in the network.
     */
    public static String[] getDnsServers() {

        List<String> listDns = new LinkedList<>();
        listDns.addAll(Arrays.asList(useGoogleDns()));
        listDns.addAll(Arrays.asList(findDnsByGetProp()));
        listDns.addAll(Arrays.asList(findDnsByWifi()));

        String[] serverList = listDns.toArray(new String[0]);
        Logger.d("Returning %d dns servers", serverList.length);
        return serverList;
    }

    /**
     * Return the Google DNS addresses.
     */
    private static String[] useGoogleDns() {
        String[] result = new String[] {GOOGLE_DNS1, GOOGLE_DNS2};

        Logger.d("Google DNS servers (%d):\n%s\n%s", result.length, GOOGLE_DNS1, GOOGLE_DNS2);

        return result;
    }


    /**
     * Get the DNS servers of the current Wi-Fi network.
     *
     * If the Wi-Fi is not enabled or not connected, returns an empty array.
     */
    static String[] findDnsByWifi() {
        // setWifiManager must have run before this. When Wi-Fi is off or not connected, the Wi-Fi
        // part of the result is empty.
        if (!mWifiManager.isWifiEnabled() || !NetworkUtils.isWifiConnected(mContext)) {
            return new String[]{};
        }

        String[] addresses = new String[]{};

        if (mWifiManager != null) {
            DhcpInfo currentNetwork = mWifiManager.getDhcpInfo();
            List<String> list = Lists.newArrayList();
            if (currentNetwork.dns1 != 0) {
                list.add(intToIp(currentNetwork.dns1));
            }
            if (currentNetwork.dns2 != 0) {
                list.add(intToIp(currentNetwork.dns2));
            }
            addresses = list.toArray(new String[list.size()]);
        }

        Logger.d("Wifi DNS servers (%d):", addresses.length);
        for (String address : addresses) {
            Logger.v(address);
        }

        return addresses;
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }


    /**
     * Reads the output of `getprop` and collects the values of the `net.dns` properties, such as
     *
     * net.dns1 -> 8.8.8.8
     *
     * Only values that look like an IPv4 or IPv6 address are returned, without duplicates.
     * Returns an empty array if reading fails.
     */
    static String[] findDnsByGetProp() {
        Process getprop = null;
        BufferedReader br = null;
        try {
            List<String> listDns = Lists.newArrayList();

            getprop = Runtime.getRuntime().exec("getprop");
            InputStream getpropOut = getprop.getInputStream();
            InputStreamReader isr = new InputStreamReader(getpropOut);
            br = new BufferedReader(isr);

            String line = null;
            while ((line = br.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line, ":");
                // A line with no token is skipped. Any other exception in this block ends in the
                // catch below, which drops any addresses already found.
                if (!st.hasMoreTokens()) {
                    continue;
                }
                String key = st.nextToken();
                // This is a substring match, so any key containing "net.dns" is taken, such as
                // "[net.dns1]".
                if (key.indexOf("net.dns") > -1) {
                    String value = line.substring(line.indexOf(':') + 1).replaceAll("[ \\[\\]]", "");
                    if (value.matches(regex_dns) || value.matches(regex_ipv6_host)) {
                        if (!listDns.contains(value))
                            listDns.add(value);
                    }
                }
            }

            Logger.d("Getprop DNS servers (%d):", listDns.size());
            for (String dns : listDns) {
                Logger.d(dns);
            }

            String[] res = new String[listDns.size()];
            return listDns.toArray(res);
        } catch (Exception ex) {
            Logger.w(ex, "Failed finding DNS");
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (getprop != null) {
                getprop.destroy();
            }
        }

        return new String[]{};
    }
}
