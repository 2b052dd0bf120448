/*
 * Keeps the static configuration of PndTask in step with the PND REST endpoint and a local SOCKS
 * proxy port. onPrepare reads the PND address and port from configuration, publishes a first
 * PndRestConfiguration and only then signals readiness. Each SocksProxyPortState event stores the
 * new port and rebuilds the configuration from the stored address, port and SOCKS port. Until such
 * an event arrives, the SOCKS address uses port 0.
 */
package com.obsatro.mydrive.tomtomservices.businesslogic.loginassociation;

import android.content.Context;
import android.util.Pair;

import com.google.common.eventbus.Subscribe;
import com.obsatro.mydrive.commons.data.PndRestConfigurationReader;
import com.obsatro.mydrive.commons.events.SocksProxyPortState;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.connections.connection.Address;
import com.obsatro.mydrive.connections.connection.tcp.TcpPort;
import com.obsatro.mydrive.pndconnection.PndRestConfiguration;
import com.obsatro.mydrive.pndconnection.tasks.request.pnd.PndTask;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Datamodel class that sets the pnd rest configuration on the in app pnd command (PndTask).
 */
@Log(tag = "PndConfigurationUpdater")
public class PndConfigurationUpdater extends DataListener {

    /**
     * The SOCKS proxy is reached on the local loopback address, with only the port varying.
     */
    private static final String SOCKS_HOST = "127.0.0.1";
    private final Context mContext;
    private int socksPort = 0;
    private int pndPort;
    private String pndIp;

    public PndConfigurationUpdater(Context context) {
        mContext = context;
    }

    private void readSettingsFromConfiguration() {
        Pair<String, Integer> settings = PndRestConfigurationReader.read(mContext);
        pndIp = settings.first;
        pndPort = settings.second;
    }

    private void setPndTaskConfig() {
        try {
            // PndTask.mConfig is a static field shared by all PndTask users; the whole
            // configuration object is replaced rather than updated.
            PndTask.mConfig = new PndRestConfiguration(createPndRestAddress(),
                    createPndSocksAddress());
        } catch (UnknownHostException e) {
            // An unresolvable host becomes an unchecked IllegalStateException that propagates out
            // of onPrepare or the event handler.
            throw new IllegalStateException("Pnd Rest Configuration is invalid");
        }
    }

    private Address createPndRestAddress() throws UnknownHostException {
        return createAddress(pndIp, pndPort);
    }

    private Address createAddress(String ip, int port) throws UnknownHostException {
        // The resolved address is cast to Inet4Address, so a host that resolves to an IPv6 address
        // throws ClassCastException.
        InetAddress inetAddress = InetAddress.getByName(ip);
        return new Address(new TcpPort(port), (Inet4Address) inetAddress);
    }

    private Address createPndSocksAddress() throws UnknownHostException {
        return createAddress(SOCKS_HOST, socksPort);
    }

    @Subscribe
    public void socksPortChanged(SocksProxyPortState socksProxyPortState) {
        Logger.d("Login&Association configuration for pnd: socks port changed from %d to %d",
                socksPort, socksProxyPortState.port);
        // The port is stored before rebuilding so the new configuration uses it; the PND address
        // and port are kept from onPrepare.
        socksPort = socksProxyPortState.port;
        setPndTaskConfig();
    }

    @Override
    protected void onPrepare(PreparedCallback callback) {
        readSettingsFromConfiguration();
        setPndTaskConfig();
        // prepared is signalled only after the configuration has been set; an exception above
        // skips it.
        callback.prepared();
    }

    @Override
    protected void onShutdown() {

    }
}
