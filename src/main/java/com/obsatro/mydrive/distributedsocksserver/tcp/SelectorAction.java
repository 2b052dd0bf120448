/*
 * Describes a request for the selector side: an action code from the constants below, an optional
 * socket channel and an interest-ops mask. Subclasses add the data each action needs.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

class SelectorAction {
    /**
     * Action codes kept in mAction; each constant has a distinct value from 1 to 7.
     */
    public static final int SOCKET_SET_OPTS = 4;
    public static final int UNREGISTER_SOCKET_WITH_SELECTOR = 3;
    public static final int REGISTER_CLIENT_SOCKET_WITH_SELECTOR = 2;
    public static final int REGISTER_SERVER_SOCKET_WITH_SELECTOR = 1;
    public static final int SOCKET_CLEAR_OPTS = 5;
    public static final int SOCKET_HAS_DATA_TO_WRITE = 6;
    public static final int SOCKET_NOTIFY_DATA_WRITTEN = 7;
    final SocketChannel mSocket;
    final int mAction;
    final int mOperation;

    /**
     * Socketless form: mSocket stays null, as used for server-socket registration.
     */
    protected SelectorAction(int action, int operation) {
        mSocket = null;
        mAction = action;
        mOperation = operation;
    }

    /**
     * Both socket forms reject a null channel. This one leaves the operation mask at zero, which
     * prints as [].
     */
    protected SelectorAction(SocketChannel socket, int action) {
        if (socket == null) {
            throw new IllegalArgumentException("Socket is null");
        }
        mSocket = socket;
        mAction = action;
        mOperation = 0;
    }

    protected SelectorAction(SocketChannel socket, int action, int operation) {
        if (socket == null) {
            throw new IllegalArgumentException("Socket is null");
        }
        mSocket = socket;
        mAction = action;
        mOperation = operation;
    }

    String getOperationAsString() {
        return operationToString(mOperation);
    }

    @Override
    public String toString() {
        return operationToString(mOperation);
    }

    /**
     * Tests each of the four SelectionKey flags and lists the ones set, each followed by a comma;
     * for example OP_READ|OP_WRITE gives [READ,WRITE,] and 0 gives [].
     */
    static String operationToString(int operation) {
        boolean isread = ((operation & SelectionKey.OP_READ) != 0);
        boolean isWrite = ((operation & SelectionKey.OP_WRITE) != 0);
        boolean isConnect = ((operation & SelectionKey.OP_CONNECT) != 0);
        boolean isAccept = ((operation & SelectionKey.OP_ACCEPT) != 0);
        return "[" + (isread? "READ," : "") + (isWrite ? "WRITE," : "") + (isConnect ? "CONNECT," : "") + (isAccept ? "ACCEPT," : "") + "]";
    }
}
