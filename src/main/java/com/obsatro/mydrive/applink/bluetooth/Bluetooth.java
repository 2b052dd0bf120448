/*
 * Builds the transport peers used by app link, plus a lazily made BluetoothUtils. Each create
 * method builds one CommunicationDevice: a Bluetooth SPP client for a given device, a
 * single-connection SPP server on the held adapter, a file-descriptor client for a socket address,
 * or a TCP client for a host and port. Every async variant builds the matching synchronous peer
 * and wraps it with AsyncProxyCreator on the given NamedQueue. Bluetooth objects are wrapped in
 * BluetoothDeviceWrapper or BluetoothAdapterWrapper before they reach the peers.
 */
package com.obsatro.mydrive.applink.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.applink.bluetooth.peers.BluetoothSPPClient;
import com.obsatro.mydrive.applink.bluetooth.peers.BluetoothSingleConnectionSPPServer;
import com.obsatro.mydrive.applink.bluetooth.peers.FileDescriptorClient;
import com.obsatro.mydrive.applink.bluetooth.peers.TcpClientPeer;
import com.obsatro.mydrive.applink.bluetooth.wrappers.BluetoothAdapterWrapper;
import com.obsatro.mydrive.applink.bluetooth.wrappers.BluetoothDeviceWrapper;
import com.obsatro.mydrive.commons.threading.AsyncProxyCreator;
import com.obsatro.mydrive.commons.threading.NamedQueue;

import java.util.UUID;

public class Bluetooth {

    /**
     * Guards the lazy creation in utils so that concurrent callers share one BluetoothUtils.
     */
    private final Object mSingletonLock = new Object();
    /**
     * Can be null when the default constructor runs on a device without Bluetooth, because
     * getDefaultAdapter returns null there. BluetoothUtils.isSupported reports that case.
     */
    private final BluetoothAdapter mAdapter;

    private BluetoothUtils mUtils;

    /* package */ Bluetooth(BluetoothAdapter adapter) {
        // This package-private entry lets same-package code supply its own adapter instead of the
        // system default.
        mAdapter = adapter;
    }

    public Bluetooth() {
        this(BluetoothAdapter.getDefaultAdapter());
    }

    public BluetoothUtils utils() {
        // The null check and the assignment both run under the lock, so two threads cannot each
        // create a BluetoothUtils. Later calls return the same object.
        synchronized (mSingletonLock) {
            createUtilsSingleton();
            return mUtils;
        }
    }

    private void createUtilsSingleton() {
        if (mUtils == null) {
            mUtils = new BluetoothUtils(mAdapter);
        }
    }

    public CommunicationDevice createSyncBluetoothSppClient(Thread.UncaughtExceptionHandler errorHandler,
                                                        AppLink.StateListener listener,
                                                        BluetoothDevice device,
                                                        UUID uuid) {
        // The client receives a new wrapper on each call, not the raw BluetoothDevice.
        BluetoothDeviceWrapper deviceWrapper = new BluetoothDeviceWrapper(device);
        return new BluetoothSPPClient(errorHandler, listener, deviceWrapper, uuid);
    }

    public CommunicationDevice createAsyncBluetoothSppClient(Thread.UncaughtExceptionHandler errorHandler,
                                                         AppLink.StateListener listener,
                                                         BluetoothDevice device,
                                                         UUID uuid,
                                                         NamedQueue queue) {
        // The peer is constructed here on the caller's thread; only the returned proxy is tied to
        // the queue.
        return AsyncProxyCreator.createAsyncProxy(
                createSyncBluetoothSppClient(errorHandler, listener, device, uuid), queue);
    }

    public CommunicationDevice createSyncBluetoothSingleConnectionSppServer(Thread.UncaughtExceptionHandler errorHandler,
                                                                            AppLink.StateListener listener,
                                                                            String connectionName,
                                                                            UUID connectionUuid,
                                                                            String advertisementName,
                                                                            UUID advertisementUuid) {
        // Each server gets a new wrapper around the same held adapter, which can be null as noted
        // for mAdapter.
        BluetoothAdapterWrapper adapterWrapper = new BluetoothAdapterWrapper(mAdapter);
        return new BluetoothSingleConnectionSPPServer(errorHandler,
                listener,
                connectionName,
                connectionUuid,
                advertisementName,
                advertisementUuid,
                adapterWrapper);
    }

    public CommunicationDevice createAsyncBluetoothSingleConnectionSppServer(Thread.UncaughtExceptionHandler errorHandler,
                                                                             AppLink.StateListener listener,
                                                                             String connectionName,
                                                                             UUID connectionUuid,
                                                                             String advertisementName,
                                                                             UUID advertisementUuid,
                                                                             NamedQueue queue) {
        return AsyncProxyCreator.createAsyncProxy(
                createSyncBluetoothSingleConnectionSppServer(errorHandler,
                        listener,
                        connectionName,
                        connectionUuid,
                        advertisementName,
                        advertisementUuid),
                queue);
    }

    public CommunicationDevice createSyncFileDescriptorClient(NamedQueue queue,
                                                              Thread.UncaughtExceptionHandler errorHandler,
                                                              AppLink.StateListener listener,
                                                              String socketAddress) {
        return new FileDescriptorClient(errorHandler, listener, socketAddress);
    }

    public CommunicationDevice createSyncTcpClient(NamedQueue queue,
                                                   Thread.UncaughtExceptionHandler errorHandler,
                                                   AppLink.StateListener listener,
                                                   String host, int port) {
        return new TcpClientPeer(errorHandler, listener, host, port);
    }

    public CommunicationDevice createAsyncTcpClient(NamedQueue queue,
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler,
            AppLink.StateListener stateListener,
            String host, int port) {
        // Builds the TcpClientPeer directly rather than through createSyncTcpClient. The result is
        // the same peer type with the same arguments.
        CommunicationDevice syncTcpClientPeer = new TcpClientPeer(uncaughtExceptionHandler, stateListener, host, port);
        return AsyncProxyCreator.createAsyncProxy(syncTcpClientPeer, queue);
    }

    public CommunicationDevice createAsyncFileDescriptorClient(NamedQueue queue,
                                                               Thread.UncaughtExceptionHandler errorHandler,
                                                               AppLink.StateListener listener,
                                                               String socketAddress) {
        // Unlike the Bluetooth variants, the sync factory here takes the queue too, and that same
        // queue then backs the proxy.
        return AsyncProxyCreator.createAsyncProxy(
                createSyncFileDescriptorClient(queue, errorHandler, listener, socketAddress),
                queue);
    }
}
