/*
 * Opens an asynchronous client over the file path from the consumed
 * BluetoothFileDescriptorConfiguration when the component is activated, and closes it when the
 * component is deactivated. start obtains a queue keyed by this class, builds the client through
 * the produced Bluetooth instance with the consumed exception handler, and opens it.
 * queueRegistry, uncaughtExceptionHandler and configuration must be set before start runs.
 */
package com.obsatro.mydrive.bluetooth.activator;

import com.obsatro.mydrive.bluetooth.Bluetooth;
import com.obsatro.mydrive.bluetooth.interfaces.BluetoothFileDescriptorConfiguration;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry;

@Log(tag = "BluetoothPndClientActivator")
@Component
public class BluetoothPndClientActivator {

    @Consumes
    public NamedQueueRegistry queueRegistry;

    @Consumes
    public Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    @Consumes
    public BluetoothFileDescriptorConfiguration configuration;

    @Produces
    public Bluetooth bluetooth = new Bluetooth();

    @Produces
    public CommunicationDevice fileDescriptorClient;

    @Activate
    public void start() {
        NamedQueue queue = queueRegistry.obtain(BluetoothPndClientActivator.class);

        // The client is assigned before open, so stop can still close it if open throws.
        fileDescriptorClient = bluetooth.createAsyncFileDescriptorClient(queue, uncaughtExceptionHandler, configuration.getFilePath());
        fileDescriptorClient.open();
    }

    @Deactivate
    public void stop() {
        // This is null when start stopped before creating the client.
        if (fileDescriptorClient != null) {
            fileDescriptorClient.close();
        }
    }
}
