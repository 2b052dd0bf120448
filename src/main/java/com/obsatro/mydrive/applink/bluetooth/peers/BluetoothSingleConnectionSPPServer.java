/*
 * Waits for one incoming RFCOMM connection on a service UUID and gives the accepted socket to
 * BluetoothPeer. Listening starts on the first connect attempt and opens two server sockets, but
 * accept is only ever called on the first; the second is opened alongside it. stopPeer closes both
 * after each teardown, so the next open or restart opens them again before accepting.
 */
package com.obsatro.mydrive.applink.bluetooth.peers;

import android.bluetooth.BluetoothServerSocket;

import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.applink.bluetooth.wrappers.BluetoothAdapterWrapper;
import com.obsatro.mydrive.applink.bluetooth.wrappers.BluetoothSocketWrapper;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.io.IOException;
import java.util.UUID;

@Log(tag = "BluetoothSingleConnectionSPPServer")
public class BluetoothSingleConnectionSPPServer extends BluetoothPeer {

    private final BluetoothAdapterWrapper mAdapter;
    private final String mName;
    private final UUID mUuid;
    private final String mListenName;
    private final UUID mListenUuid;
    private BluetoothServerSocket mServerSocket;
    private BluetoothServerSocket mListenOnlySocket;

    /**
     * True from startListening until stopListening.
     */
    private boolean isListening = false;

    public BluetoothSingleConnectionSPPServer(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, AppLink.StateListener stateListener,
                                              String name, UUID uuid, String listenName, UUID listenUuid, BluetoothAdapterWrapper adapterWrapper) {
        super(uncaughtExceptionHandler, stateListener);
        mAdapter = adapterWrapper;
        mName = name;
        mUuid = uuid;
        mListenName = listenName;
        mListenUuid = listenUuid;
    }

    /**
     * accept blocks until a remote device connects, or throws IOException if the server socket is
     * closed while waiting.
     */
    @Override
    protected BluetoothSocketWrapper getConnectedSocket() throws IOException {
        if (!isListening()) {
            startListening();
        }
        return new BluetoothSocketWrapper(mServerSocket.accept());
    }

    @Override
    protected void stopPeer() {
        if (isListening()) {
            stopListening();
        }
    }

    private boolean isListening() {
        return isListening;
    }

    private void startListening() throws IOException {
        isListening = true;
        mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(mName, mUuid);
        mListenOnlySocket = mAdapter.listenUsingRfcommWithServiceRecord(mListenName, mListenUuid);
    }

    /**
     * Close failures are logged and ignored, so the second socket is still closed and the flag is
     * still cleared.
     */
    private void stopListening() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                Logger.w(e, "Error closing bluetooth server socket; ignoring.");
            }
        }
        if (mListenOnlySocket != null) {
            try {
                mListenOnlySocket.close();
            } catch (IOException e) {
                Logger.w(e, "Error closing bluetooth server socket; ignoring.");
            }
        }
        isListening = false;
    }
}
