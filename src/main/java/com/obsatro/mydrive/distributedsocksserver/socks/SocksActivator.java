/*
 * Builds the SOCKS proxy and the SOCKS service from the consumed components and runs them on one
 * named queue. Activation gives DnsServerFinder its Wi-Fi manager and context, builds both roles,
 * starts them on the communication device, and then publishes a reset handler. Deactivation stops
 * the proxy first, then the service, and drops both references.
 */
package com.obsatro.mydrive.distributedsocksserver.socks;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.service.ImmediateReset;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.EventDrivenCommandService;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpServer;

@Component
public class SocksActivator {
    @Consumes
    public SocksConfiguration configuration;

    @Consumes
    public EventDrivenCommandService commandService;

    @Consumes
    public TcpServer tcpServer;

    @Consumes
    public NamedQueueRegistry queueRegistry;

    @Consumes
    public CommunicationDevice communicationDevice;
    @Consumes
    public Context context;

    @Produces
    public ImmediateReset reset;

    private SocksProxy mProxy;
    private SocksService mService;

    @Activate
    public void startSocks() {
        // The proxy and the service both get this one queue, which is obtained under this class as
        // its key.
        NamedQueue queue = queueRegistry.obtain(SocksActivator.class);

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // DnsServerFinder.findDnsByWifi calls methods on the manager stored here, so this must run
        // before any Wi-Fi DNS lookup.
        DnsServerFinder.setWifiManager(wifiManager, context);

        // The bind callback writes the port the TCP server actually bound into the configuration.
        // setBoundPort notifies port listeners only when that port differs from the configured
        // one.
        mProxy= new SocksProxy(queue, commandService, tcpServer, configuration, (address, port) -> configuration.setBoundPort(port));

        mService = new SocksService(queue, commandService, tcpServer);

        mProxy.start(communicationDevice);
        mService.start(communicationDevice);

        // The reset handler is assigned only after both roles have started. Its null checks let it
        // run after stopSocks has cleared the fields, and it then does nothing.
        createImmediateResetHandler();
    }

    private void createImmediateResetHandler() {
        reset = () -> {
            if (mProxy != null) {
                mProxy.reset();
            }

            if (mService != null) {
                mService.reset();
            }
        };
    }

    @Deactivate
    public void stopSocks() {
        mProxy.stop();

        mService.stop();

        mProxy = null;
        mService = null;
    }
}
