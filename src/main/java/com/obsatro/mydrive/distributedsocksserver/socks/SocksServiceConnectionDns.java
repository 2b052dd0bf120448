/*
 * Picks the host for a redirected DNS request. The first call loads the server list from
 * DnsServerFinder and returns entry 0, and later calls step to the next entry. Callers check
 * hasMoreDnsServers before retrying.
 */
package com.obsatro.mydrive.distributedsocksserver.socks;

public class SocksServiceConnectionDns {
    private static final int DNS_PORT = 53;
    private int mRemotePort = 0;
    private String[] mDnsServers = {};
    private int mDnsServerIndex = 0;

    public void setPort(final int port) {
        mRemotePort = port;
    }

    public int getmRemotePort() {
        return mRemotePort;
    }

    /**
     * With two servers, the first call returns entry 0 and the second returns entry 1. After that,
     * hasMoreDnsServers is false (2 > 2) and calls return null. An empty list is fetched again on
     * the next call.
     */
    public String getHost() {
        if (mDnsServers.length == 0) {
            findDnsServers();
            if (mDnsServers.length > 0) {
                return getFirstDnsServer();
            }
        } else {
            if (hasMoreDnsServers()) {
                return getNextDnsServer();
            }
        }

        return null;
    }

    private void findDnsServers() {
        mDnsServerIndex = 0;
        mDnsServers = DnsServerFinder.getDnsServers();
    }

    private String getFirstDnsServer() {
        return mDnsServers[0];
    }

    private String getNextDnsServer() {
        return mDnsServers[++mDnsServerIndex];
    }

    public boolean hasMoreDnsServers() {
        return mDnsServers.length > (mDnsServerIndex + 1);
    }

    public boolean isDnsRequest() {
        return isDnsRequest(mRemotePort);
    }

    public boolean isDnsRequest(final int port) {
        return port == DNS_PORT;
    }
}
