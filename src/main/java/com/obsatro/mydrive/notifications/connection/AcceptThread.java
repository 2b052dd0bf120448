/*
 * Runs a single blocking accept on a Bluetooth server socket on its own thread. The accepted
 * socket goes to the listener's onConnected, or the exception text to onError, and then the thread
 * ends. Both callbacks run on this thread, not on the caller's.
 */
package com.obsatro.mydrive.notifications.connection;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.obsatro.mydrive.notifications.utils.logging.Logger;

import java.io.IOException;

class AcceptThread extends Thread {

    interface AcceptListener {
        void onConnected(BluetoothSocket bluetoothSocket);
        void onError(String errorMessage);
    }

    private final AcceptListener mListener;
    private BluetoothServerSocket mBluetoothServerSocket;

    AcceptThread(AcceptListener listener, BluetoothServerSocket bluetoothServerSocket)
    {
        mListener = listener;
        mBluetoothServerSocket = bluetoothServerSocket;
    }

    @Override
    public void run() {
        Logger.d("==========================================================================");
        Logger.d("==========================================================================");
        Logger.d("Starting new AcceptThread");
        BluetoothSocket socket = null;
        try {
            socket = mBluetoothServerSocket.accept();
            Logger.d("Got socket from " + socket.getRemoteDevice().getName());
            mListener.onConnected(socket);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            mListener.onError(e.toString());
        }
    }
}
