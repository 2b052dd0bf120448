/*
 * On activation, builds an asynchronous TCP client for the configured host and port on a queue
 * keyed by this class, then opens it. Deactivation closes it. The Bluetooth helper and the client
 * are both published.
 */
package com.obsatro.mydrive.applink.bluetooth.activator;

import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.applink.bluetooth.Bluetooth;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry;
import com.obsatro.mydrive.util.logging.Log;

@Log(tag = "BluetoothTcpClientActivator")
@Component
public class BluetoothTcpClientActivator {
    @Consumes
    public BluetoothTcpClientConfiguration configuration;

    @Consumes
    public NamedQueueRegistry queueRegistry;

    @Consumes
    public AppLink.StateListener listener;

    @Consumes
    public Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    @Produces
    public Bluetooth bluetooth = new Bluetooth();

    @Produces
    public CommunicationDevice tcpClient;

    @Activate
    public void start() {
        NamedQueue queue = queueRegistry.obtain(BluetoothTcpClientActivator.class);

        // Host and port are read only here, so changes to the configuration after activation do
        // not reach the open client.
        tcpClient = bluetooth.createAsyncTcpClient(queue, uncaughtExceptionHandler, listener, configuration.getHost(), configuration.getPort());
        tcpClient.open();
    }

    @Deactivate
    public void stop() {
        tcpClient.close();
    }
}
