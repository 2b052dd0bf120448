/*
 * Accepts local TCP clients and links each one to a command-service channel. onStart subscribes to
 * the communication device, and the TCP server starts listening only on the first
 * connectionOpened. Server callbacks go through an async proxy on the shared queue. Each accepted
 * socket becomes a SocksProxyConnection stored under a new channel id. Incoming commands are
 * routed to that connection by channel id, and a connection leaves the map through the
 * closed-connection listener. The state moves from OPENING to OPENED when the server binds, and to
 * CLOSED on stop.
 */
package com.obsatro.mydrive.distributedsocksserver.socks;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.obsatro.mydrive.applink.bluetooth.helpers.EmptyCommunicationSubscription;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.threading.AsyncProxyCreator;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.Command;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.EventDrivenCommandService;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandClose;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandConnectReply;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandData;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandDataWritten;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandSocksTarget;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpServer;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpSocket;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.net.InetAddress;
import java.util.Map;

@Log(tag = "SocksProxy")
public class SocksProxy extends SocksBase {

    public enum SocksProxyState {
        OPENING, OPENED, CLOSED,
    }

    /**
     * Connections are keyed by channel id. A concurrent map lets reset iterate while connections
     * add or remove themselves.
     */
    private final Map<Long, SocksProxyConnection> mConnections = Maps.newConcurrentMap();

    private CommunicationDevice mCommunicationDevice;
    private CommunicationDevice.CommunicationSubscription mCommunicationSubscription;

    private final SocksChannelRegistry mChannelRegistry = new SocksChannelRegistry();
    private SocksProxyState mState = SocksProxyState.OPENING;

    private final Object mChannelRegistryLock = new Object();
    /**
     * mBtFirstConnected ensures listening starts once. mBtConnected tracks the current link state
     * and is handed to each new connection.
     */
    private boolean mBtFirstConnected = false;
    private boolean mBtConnected = false;
    private final SocksProxyBindCallback mBindCallback;

    public SocksProxy(NamedQueue queue, EventDrivenCommandService commandService, TcpServer tcpServer,
                      SocksConfiguration configuration, SocksProxyBindCallback bindCallback) {
        super(queue, commandService, tcpServer, CommandSocksTarget.PROXY);
        mConfiguration = configuration;
        mBindCallback = bindCallback;
    }

    private final SocksConfiguration mConfiguration;

    private final TcpServer.TcpServerListener mListener = new TcpServer.TcpServerListener() {

        @Override
        public void opened(InetAddress address, int port) {
            Logger.v("Socksproxy running on port: %d", port);
            // Sockets are accepted only after this point. Any that arrive while OPENING or CLOSED
            // are closed.
            mState = SocksProxyState.OPENED;
            if (mBindCallback != null) {
                // SocksActivator passes a callback that records this bound port in the
                // configuration.
                mBindCallback.portBound(address, port);
            }
        }

        @Override
        public void handleNewSocket(TcpSocket tcpSocket) {
            if (mState == SocksProxyState.OPENED) {
                // Channel ids are taken under the same lock that onStop uses to reset the
                // registry.
                long newId = requestNewChannel();
                Logger.d("New incoming socks request, created channelid: %d", newId);
                SocksProxyConnection newConnection = new SocksProxyConnection(newId, mQueue, mCommandService, tcpSocket,
                        mConnectionClosedListener, mConfiguration, mBtConnected);
                mConnections.put(newId, newConnection);
            } else {
                Logger.w("Received new tcpSocket while not in OPENED state");
                tcpSocket.close();
            }
        }

        private long requestNewChannel() {
            long newId;
            synchronized (mChannelRegistryLock) {
                newId = mChannelRegistry.requestNewChannel();
            }
            return newId;
        }

        @Override
        public void closed() {
            // stop runs only if the server had opened, so a closed event after onStop has set
            // CLOSED does not stop the proxy a second time.
            if (mState == SocksProxyState.OPENED) {
                stop();
            }
        }

    };

    private final SocksConnectionClosedListener mConnectionClosedListener = channelId -> {
        // After removal, later commands for this channel find no connection and are ignored by
        // processCommand.
        mConnections.remove(channelId);
    };

    @Override
    protected void onStart(final CommunicationDevice device) {
        // Each start returns to OPENING, so sockets are refused until the server reports it has
        // opened.
        mState = SocksProxyState.OPENING;
        Preconditions.checkState(device != null, "Needs communication device before starting");
        mCommunicationDevice = device;
        mCommunicationSubscription =  new EmptyCommunicationSubscription() {
            @Override
            public void connectionClosed() {
                mBtConnected = false;
            }

            @Override
            public void connectionOpened(final String deviceName) {
                mBtConnected = true;
                // onStop never clears this flag. Later reconnects only set mBtConnected, and the
                // server is not restarted.
                if (!mBtFirstConnected) {
                    mBtFirstConnected = true;

                    mTcpServer.startListeningOnAddress(mConfiguration.getHost(), mConfiguration
                            .getServerPort(), AsyncProxyCreator.createAsyncProxy(mListener,
                            mQueue));
                }
            }
        };

        mCommunicationDevice.subscribe(mCommunicationSubscription);
    }

    @Override
    protected void processCommand(Command command) {
        // A command for a channel with no live connection is dropped silently.
        SocksProxyConnection connection = getConnectionByCommand(command);
        if (connection != null) {
            if (command instanceof CommandConnectReply) {
                processCommandConnectReply((CommandConnectReply) command, connection);
            } else if (command instanceof CommandData) {
                processCommandData((CommandData) command, connection);
            } else if (command instanceof CommandDataWritten) {
                processCommandDataWritten((CommandDataWritten) command, connection);
            } else if (command instanceof CommandClose) {
                processCommandClose((CommandClose) command, connection);
            } else {
                // Any other command type closes that channel's TCP socket and its command channel.
                // The map is read again here rather than reusing the connection already found.
                Logger.w("Received unexpected command");
                if (mConnections.get(command.getChannelId())!=null)
                mConnections.get(command.getChannelId()).closeTcpAndCmd();
            }
        }
    }

    private void processCommandDataWritten(CommandDataWritten command, SocksProxyConnection connection) {
        connection.dataWritten(command);
    }

    private SocksProxyConnection getConnectionByCommand(Command command) {
        long channel = command.getChannelId();
        return mConnections.get(channel);
    }

    private void processCommandConnectReply(CommandConnectReply command,
                                            SocksProxyConnection connection) {
        connection.processCommandConnectReply(command);
    }

    private void processCommandData(CommandData command, SocksProxyConnection connection) {
        connection.processCommandData(command);
    }

    private void processCommandClose(CommandClose command, SocksProxyConnection connection) {
        connection.processCommandClosed(command);
    }

    @Override
    protected void onStop() {
        // CLOSED makes handleNewSocket refuse new sockets and makes the server's closed callback
        // skip stop.
        mState = SocksProxyState.CLOSED;

        synchronized (mChannelRegistryLock) {
            mChannelRegistry.reset();
        }

        // The device is null if onStart never ran, and then there is no subscription to remove.
        if (mCommunicationDevice != null) {
            mCommunicationDevice.unsubscribe(mCommunicationSubscription);
        }
    }

    public void reset() {
        // Only the TCP sides of the current connections are closed. The proxy stays subscribed and
        // its state is unchanged.
        for (SocksProxyConnection connection : mConnections.values()) {
            connection.closeTcp();
        }
    }
}
