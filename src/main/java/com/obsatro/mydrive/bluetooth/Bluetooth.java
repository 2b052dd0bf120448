package com.obsatro.mydrive.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obsatro.mydrive.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.bluetooth.peers.BluetoothSPPClient;
import com.obsatro.mydrive.bluetooth.peers.BluetoothSingleConnectionSPPServer;
import com.obsatro.mydrive.bluetooth.peers.FileDescriptorClient;
import com.obsatro.mydrive.bluetooth.peers.TcpClientPeer;
import com.obsatro.mydrive.bluetooth.wrappers.BluetoothAdapterWrapper;
import com.obsatro.mydrive.bluetooth.wrappers.BluetoothDeviceWrapper;

import java.util.UUID;

import com.obsatro.mydrive.commons.threading.AsyncProxyCreator;
import com.obsatro.mydrive.commons.threading.NamedQueue;

/**
 * Factory for communication devices and access to Bluetooth utilities.
 */
public class Bluetooth {
    /**
     * Holds null on hardware without Bluetooth, since getDefaultAdapter() returns null there; the
     * factory methods still build their peers.
     */
    private final BluetoothAdapter mAdapter;
    /**
     * Guards the lazy creation of mUtils so concurrent callers of utils() all get the same
     * instance.
     */
    private final Object mSingletonLock = new Object();

    private BluetoothUtils mUtils;

    /**
     * Package-private so code in this package can supply its own adapter instead of the default
     * one.
     */
    Bluetooth(final BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    public Bluetooth() {
        // Uses the platform default adapter, which is null when the device has no Bluetooth;
        // utils().isSupported() reports that case.
        this(BluetoothAdapter.getDefaultAdapter());
    }

    /**
     * Returns one shared BluetoothUtils per Bluetooth object, created on the first call and reused
     * afterwards.
     */
    public BluetoothUtils utils() {
        synchronized (mSingletonLock) {
            createUtilsSingleton();
            return mUtils;
        }
    }

    /**
     * The caller must hold mSingletonLock; the null check and the assignment are not atomic
     * without it.
     */
    private void createUtilsSingleton() {
        if (mUtils == null) {
            mUtils = new BluetoothUtils(mAdapter);
        }
    }

    /**
     * This creates a CommunicationDevice which wraps a blocking Bluetooth Serial Port Profile client. This
     * CommunicationDevice should not be accessed from the UI thread but only from a worker thread instead.
     *
     * @param exceptionHandler Handler for uncaught runtime exceptions.
     * @param serverDevice     The server device to connect to.
     * @param serverUuid       The UUID of the server device to connect to.
     * @return CommunicationDevice which wraps a blocking Bluetooth Serial Port Profile client.
     */
    public CommunicationDevice createSyncBluetoothSppClient(final Thread.UncaughtExceptionHandler exceptionHandler,
                                                            final BluetoothDevice serverDevice,
                                                            final UUID serverUuid) {
        // The client gets the wrapper type rather than the platform device.
        final BluetoothDeviceWrapper device = new BluetoothDeviceWrapper(serverDevice);
        return new BluetoothSPPClient(exceptionHandler, device, serverUuid);
    }

    /**
     * This creates a CommunicationDevice which wraps a blocking Bluetooth Serial Port Profile client. In order to
     * keep the blocking calls off the UI thread, the client from <code>createSyncBluetoothSppClient()</code> is
     * wrapped with <code>AsyncProxyCreator.createAsyncProxy()</code>.
     *
     * @param exceptionHandler Handler for uncaught runtime exceptions.
     * @param serverDevice     The server device to connect to.
     * @param serverUuid       The UUID of the server device to connect to.
     * @param namedQueue       The thread executor for asynchronous calls to operate on.
     * @return CommunicationDevice which wraps a blocking Bluetooth Serial Port Profile client.
     */
    public CommunicationDevice createAsyncBluetoothSppClient(final Thread.UncaughtExceptionHandler exceptionHandler,
                                                             final BluetoothDevice serverDevice,
                                                             final UUID serverUuid,
                                                             final NamedQueue namedQueue) {
        // Built by the sync factory, so both variants construct the client the same way.
        final CommunicationDevice communicationDevice =
                createSyncBluetoothSppClient(exceptionHandler, serverDevice, serverUuid);
        // Only the proxy is returned, so callers reach the blocking client solely through
        // namedQueue.
        return AsyncProxyCreator.createAsyncProxy(communicationDevice, namedQueue);
    }

    /**
     * This creates a CommunicationDevice which wraps a blocking Bluetooth Serial Port Profile server. This
     * CommunicationDevice should not be accessed from the UI thread but only from a worker thread instead.
     *
     * @param exceptionHandler  Handler for uncaught runtime exceptions.
     * @param primaryName       The name of the server to register in the SDP record.
     * @param primaryUuid       The UUID of the server to advertise in the SDP record.
     * @param secondaryName     The name of the server to register in the SDP record.
     * @param secondaryUuid     The UUID of the server to advertise in the SDP record.
     * @return CommunicationDevice which wraps a blocking Bluetooth Serial Port Profile server.
     */
    public CommunicationDevice createSyncBluetoothSingleConnectionSppServer(final Thread.UncaughtExceptionHandler exceptionHandler,
                                                                            final String primaryName,
                                                                            final UUID primaryUuid,
                                                                            final String secondaryName,
                                                                            final UUID secondaryUuid) {
        // Each server gets a new wrapper around the shared adapter; a null adapter is passed
        // through unchanged.
        final BluetoothAdapterWrapper adapter = new BluetoothAdapterWrapper(mAdapter);
        return new BluetoothSingleConnectionSPPServer(exceptionHandler,
                                                      primaryName,
                                                      primaryUuid,
                                                      secondaryName,
                                                      secondaryUuid,
                                                      adapter);
    }

    /**
     * This creates a CommunicationDevice which wraps a blocking Bluetooth Serial Port Profile server. In order to
     * keep the blocking calls off the UI thread, this CommunicationDevice is wrapped with
     * <code>AsyncProxyCreator.createAsyncProxy()</code>.
     *
     * @param exceptionHandler  Handler for uncaught runtime exceptions.
     * @param primaryName       The name of the server to register in the SDP record.
     * @param primaryUuid       The UUID of the server to advertise in the SDP record.
     * @param secondaryName     The name of the server to register in the SDP record.
     * @param secondaryUuid     The UUID of the server to advertise in the SDP record.
     * @param namedQueue        The thread executor for asynchronous calls to operate on.
     * @return CommunicationDevice which wraps a blocking Bluetooth Serial Port Profile server.
     */
    public CommunicationDevice createAsyncBluetoothSingleConnectionSppServer(final Thread.UncaughtExceptionHandler exceptionHandler,
                                                                             final String primaryName,
                                                                             final UUID primaryUuid,
                                                                             final String secondaryName,
                                                                             final UUID secondaryUuid,
                                                                             final NamedQueue namedQueue) {
        // Reuses the sync factory so the SDP names and UUIDs reach the server in the same order as
        // the sync variant.
        final CommunicationDevice syncDevice =
                createSyncBluetoothSingleConnectionSppServer(exceptionHandler,
                                                             primaryName,
                                                             primaryUuid,
                                                             secondaryName,
                                                             secondaryUuid);
        // Only the proxy is returned, so the blocking server is driven solely through namedQueue.
        return AsyncProxyCreator.createAsyncProxy(syncDevice, namedQueue);
    }

    /**
     * Returned without a proxy, so every call runs on the caller's thread; keep it off the UI
     * thread like the other sync variants.
     */
    public CommunicationDevice createSyncFileDescriptorClient(final NamedQueue namedQueue,
                                                              final Thread.UncaughtExceptionHandler exceptionHandler,
                                                              final String socketPath) {
        return new FileDescriptorClient(exceptionHandler, socketPath);
    }

    /**
     * Returned without a proxy, so every call runs on the caller's thread; address and port are
     * passed through unchecked.
     */
    public CommunicationDevice createSyncTcpClient(final NamedQueue namedQueue,
                                                   final Thread.UncaughtExceptionHandler exceptionHandler,
                                                   final String address,
                                                   final int port) {
        return new TcpClientPeer(exceptionHandler, address, port);
    }

    public CommunicationDevice createAsyncTcpClient(final NamedQueue namedQueue,
                                                    final Thread.UncaughtExceptionHandler exceptionHandler,
                                                    final String address,
                                                    final int port) {
        // Constructed directly rather than through createSyncTcpClient; keep both constructions in
        // step if the arguments change.
        final CommunicationDevice syncTcpClient =
                new TcpClientPeer(exceptionHandler, address, port);
        return AsyncProxyCreator.createAsyncProxy(syncTcpClient, namedQueue);
    }

    public CommunicationDevice createAsyncFileDescriptorClient(final NamedQueue namedQueue,
                                                               final Thread.UncaughtExceptionHandler exceptionHandler,
                                                               final String socketPath) {
        final CommunicationDevice syncFileDescriptorClient =
                createSyncFileDescriptorClient(namedQueue, exceptionHandler, socketPath);
        // The same namedQueue is handed to the proxy, which runs the client's calls.
        return AsyncProxyCreator.createAsyncProxy(syncFileDescriptorClient, namedQueue);
    }
}
