/*
 * Builds the two data models, for the Bluetooth channel state and the proxy port, from the
 * consumed dependencies when the component activates, then prepares each one. On deactivation it
 * shuts the same instances down and drops them. The models array is the only state shared by the
 * activate and deactivate paths, so stopAndClearModels works on whatever createAndStartModels last
 * stored.
 */
package com.obsatro.mydrive.applink.datamodel;

import android.content.Context;

import com.obsatro.mydrive.bluetooth.Bluetooth;
import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.models.DataModel;
import com.obsatro.mydrive.distributedsocksserver.socks.SocksConfiguration;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;

/**
 * Manages the lifecycle of all DataModels.
 */
@Component
@Log(tag = "ApplinkDataModel")
public class ApplinkDataModelActivator {

    /** The application context. */
    @Consumes
    public Context context;

    /** The bluetooth adapter. */
    @Consumes
    public Bluetooth bluetooth;

    /** The object managing the main connection with the mobile device. */
    @Consumes
    public CommunicationDevice communicationDevice;

    /** Class that saves the eventual proxy port. */
    @Consumes
    public SocksConfiguration socksConfiguration;

    /**
     * Filled by createDataModels and cleared by removeModels; null before the first activation and
     * after deactivation.
     */
    private DataModel<?>[] dataModels;

    /** Prepares the models. */
    @Activate
    public void createAndStartModels() {
        // Must run before startModels, which iterates this array.
        createDataModels();
        startModels();
    }

    private void createDataModels() {
        dataModels = new DataModel<?>[] {
                new BluetoothConnectedModel(communicationDevice),
                new ProxyPortModel(socksConfiguration)
        };
    }

    private void startModels() {
        for (DataModel<?> dataModel : dataModels) {
            dataModel.prepare();
        }
    }

    /** Destroys models. */
    @Deactivate
    public void stopAndClearModels() {
        stopModels();
        removeModels();
    }

    private void stopModels() {
        for (DataModel<?> dataModel : dataModels) {
            // Shutdown reaches the same instances that were prepared, in array order: Bluetooth
            // model first, proxy port model second.
            dataModel.shutdown();
        }
    }

    private void removeModels() {
        // A later activation builds fresh models rather than reusing these.
        dataModels = null;
    }
}
