package com.obsatro.mydrive.bluetooth.activator;

import com.obsatro.mydrive.bluetooth.Bluetooth;
import com.obsatro.mydrive.bluetooth.interfaces.BluetoothFileDescriptorConfiguration;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice;

import nl.sylevia.commons.logging.Log;
import nl.sylevia.commons.service.annotation.Activate;
import nl.sylevia.commons.service.annotation.Component;
import nl.sylevia.commons.service.annotation.Consumes;
import nl.sylevia.commons.service.annotation.Deactivate;
import nl.sylevia.commons.service.annotation.Produces;
import nl.sylevia.commons.threading.NamedQueue;
import nl.sylevia.commons.threading.NamedQueueRegistry;

/**
 * Component that offers a client reading and writing through the file path from
 * BluetoothFileDescriptorConfiguration.
 */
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

        // The queue is obtained per activator class, and the path is read once here; later
        // configuration changes are not picked up.
        fileDescriptorClient = bluetooth.createAsyncFileDescriptorClient(queue, uncaughtExceptionHandler, configuration.getFilePath());
        fileDescriptorClient.open();
    }

    /**
     * Closes the client that start() opened.
     */
    @Deactivate
    public void stop() {
        fileDescriptorClient.close();
    }
}
