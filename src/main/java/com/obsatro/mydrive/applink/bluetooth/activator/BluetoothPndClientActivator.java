/*
 * On activation, requests a named queue keyed by this class and builds an asynchronous
 * file-descriptor client for the configured file path. It then opens that client, and deactivation
 * closes it. The Bluetooth helper and the created client are both published as products. The flow
 * is the same as in the TCP and server activators; only the factory method and its arguments
 * differ.
 */
package com.obsatro.mydrive.applink.bluetooth.activator;

import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.applink.bluetooth.Bluetooth;
import com.obsatro.mydrive.applink.bluetooth.interfaces.BluetoothFileDescriptorConfiguration;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry;
import com.obsatro.mydrive.util.logging.Log;

@Log(tag = "BluetoothPndClientActivator")
@Component
public class BluetoothPndClientActivator {
    @Consumes
    public BluetoothFileDescriptorConfiguration configuration;

    @Consumes
    public NamedQueueRegistry queueRegistry;

    @Consumes
    public AppLink.StateListener listener;

    @Consumes
    public Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    @Produces
    public Bluetooth bluetooth = new Bluetooth();

    @Produces
    public CommunicationDevice fileDescriptorClient;

    @Activate
    public void start() {
        NamedQueue queue = queueRegistry.obtain(BluetoothPndClientActivator.class);

        // The client is assigned before open is called, so the produced field holds the instance
        // even if open throws.
        fileDescriptorClient = bluetooth.createAsyncFileDescriptorClient(queue, uncaughtExceptionHandler, listener, configuration.getFilePath());
        fileDescriptorClient.open();
    }

    @Deactivate
    public void stop() {
        // Closes the instance that start created; this relies on start having run first.
        fileDescriptorClient.close();
    }
}
