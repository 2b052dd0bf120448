/*
 * Relays one proxied channel between the command service and a TCP connection opened on its
 * behalf. The constructor asks the TcpServer for a socket. When the socket arrives, the SOCKS5
 * request in the connect payload is parsed and the target is dialed. A successful open moves the
 * state from OPENING to OPENED and sends a success reply. After that, socket data and write counts
 * become commands, and incoming CommandData and CommandDataWritten are applied to the socket.
 * Socket callbacks run through async proxies on the shared NamedQueue, and each close path sets
 * CLOSED once and notifies the closed listener.
 */
package com.obsatro.mydrive.distributedsocksserver.socks;

import com.obsatro.mydrive.commons.threading.AsyncProxyCreator;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.EventDrivenCommandService;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandClose;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandCode;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandConnect;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandConnectReply;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandData;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandDataWritten;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandSocksTarget;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.InvalidSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.SocksMessageCompiler;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.SocksMessageParser;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageReply;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageRequest;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpServer;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpSocket;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Locale;

@Log(tag = "SocksServiceConnection")
public class SocksServiceConnection {

    /**
     * OPENING lasts until the target connection completes, and OPENED lasts while relaying. No
     * code path leaves CLOSED.
     */
    private enum SocksServiceConnectionState {
        OPENING,
        OPENED,
        CLOSED
    }

    private final EventDrivenCommandService mCommandService;

    /**
     * Checked by every callback and command handler, so events arriving before opening or after a
     * close are ignored.
     */
    private volatile SocksServiceConnectionState mState = SocksServiceConnectionState.OPENING;

    /**
     * Set in socketCreated, possibly to null, and replaced on each DNS retry.
     */
    private TcpSocket mSocket;

    /**
     * Built from the constructor's connect command. Its channel id tags every outgoing command,
     * and its payload holds the SOCKS5 request.
     */
    private final CommandConnect mCommandOpen;

    /**
     * Keeps the requested port and the DNS server cursor across retries, since this instance
     * outlives each socket created by start().
     */
    private final SocksServiceConnectionDns mDns = new SocksServiceConnectionDns();

    private SocksConnectionClosedListener mListener;
    private final NamedQueue mQueue;
    private final TcpServer mTcp;
    private static final int PORT_IN_CASE_OF_ERROR = 0;

    /**
     * Four-byte address sent as the bound host in failure replies, matching the IPv4 address type
     * that sendReply always uses.
     */
    private static final byte[] HOST_IN_CASE_OF_ERROR = new byte[4];

    private final TcpServer.TcpClientSocketListener mClientSocketListener = new TcpServer.TcpClientSocketListener() {

        // A malformed SOCKS request gets a general-failure reply and closes both the socket and
        // the channel.
        @Override
        public void socketCreated(TcpSocket socket) {
            mSocket = socket;
            try {
                readRequestAndReply(socket);
            } catch (InvalidSocksMessageException e) {
                sendReply(MessageReply.REP_GENERAL_SOCKS_FAILURE, HOST_IN_CASE_OF_ERROR, PORT_IN_CASE_OF_ERROR);
                closeTcpAndCmd();
            }
        }
    };

    private final TcpSocket.TcpSocketListener mSocketListener = new TcpSocket.TcpSocketListener() {

        @Override
        public void process(final byte[] data) {
            // Data arriving before the success reply or after a close is dropped.
            if (mState == SocksServiceConnectionState.OPENED) {
                mCommandService.write(new CommandData(mCommandOpen.getChannelId(), CommandSocksTarget.PROXY, data));
            }
        }

        @Override
        public void openCompleted(InetAddress boundHost, int boundPort) {
            // Only the first completion counts, so a connect finishing after the channel was
            // closed sends nothing.
            if (mState == SocksServiceConnectionState.OPENING) {
                Logger.d("state -> opened");
                mState = SocksServiceConnectionState.OPENED;

                // The reply is built as IPv4, so only the first four address bytes are copied.
                byte[] addr = boundHost.getAddress();
                byte[] message = SocksMessageCompiler.compileReply(new MessageReply(MessageReply.REP_SUCCEEDED,
                        MessageReply.ATYP_IPV4, new byte[] { addr[0], addr[1], addr[2], addr[3] },
                        boundPort));
                CommandConnectReply command = new CommandConnectReply(mCommandOpen.getChannelId(),
                        CommandSocksTarget.PROXY, message);
                Logger.d("writing command %s for channel %d", CommandCode.toString(command.getCommandCode()),
                        command.getChannelId());
                mCommandService.write(command);
            }
        }

        @Override
        public void dataWritten(int bytesQueued) {
            if (mState == SocksServiceConnectionState.OPENED) {
                mCommandService.write(new CommandDataWritten(mCommandOpen.getChannelId(), CommandSocksTarget.PROXY,
                        bytesQueued));
            }
        }

        @Override
        public void closed() {
            // The socket reported the close itself, so only the channel is told.
            if (mState == SocksServiceConnectionState.OPENED) {
                closeCmd();
            } else {
                if (mState == SocksServiceConnectionState.OPENING) {
                    // A failed open to port 53 tries the next DNS server. start() creates a new
                    // socket and getHost() advances the cursor while the state stays OPENING.
                    if (mDns.isDnsRequest()) {
                        Logger.d("DNS request failed");
                        if (mDns.hasMoreDnsServers()) {
                            Logger.d("Retrying for new DNS server");
                            start();
                        } else {
                            Logger.d("DNS failed");
                            sendHostUnreachable();
                            closeCmd();
                        }
                    } else {
                        // Any other failed open is reported as host unreachable before the channel
                        // closes.
                        sendHostUnreachable();
                        closeCmd();
                    }
                }
            }

        }
    };

    /**
     * Begins connecting right away; every later step is driven by callbacks on the queue.
     */
    public SocksServiceConnection(TcpServer tcp, NamedQueue queue, EventDrivenCommandService commandService,
            CommandConnect connect, SocksConnectionClosedListener closedListener) {
        this.mTcp = tcp;
        this.mCommandService = commandService;
        this.mCommandOpen = new CommandConnect(connect);
        this.mListener = closedListener;
        this.mQueue = queue;
        start();
    }

    /**
     * Also used for DNS retries. Each call asks the TcpServer for a fresh socket, which reaches
     * socketCreated through the queue.
     */
    private void start() {
        mTcp.createTcpSocket(AsyncProxyCreator.createAsyncProxy(mClientSocketListener, mQueue));
    }

    /**
     * Does nothing outside OPENING, so a socket delivered after a close is not used. The request
     * is parsed again from the connect payload on every retry.
     */
    private void readRequestAndReply(TcpSocket socket) throws InvalidSocksMessageException {
        if (mState == SocksServiceConnectionState.OPENING) {
            MessageRequest request = SocksMessageParser.Socks5.parseRequestMessage(mCommandOpen.getPayload());
            if (socket != null) {
                // IPv6 targets are refused before any connect attempt.
                if (request.getAtyp() == MessageRequest.ATYP_IPV6) {
                    handleIpV6(request);
                } else {
                    handleIpV4AndFqdn(socket, request);
                }
            } else {
                handleSocketNotCreated(request);
            }
        }
    }

    /**
     * With no socket there is nothing to close locally, so only the channel is closed.
     */
    private void handleSocketNotCreated(MessageRequest request) {
        sendReply(MessageReply.REP_GENERAL_SOCKS_FAILURE, HOST_IN_CASE_OF_ERROR, PORT_IN_CASE_OF_ERROR);
        closeCmd();
    }

    private void handleIpV4AndFqdn(TcpSocket socket, MessageRequest request) {
        // A null host, such as a DNS request when no DNS servers are found, is reported as host
        // unreachable.
        String host = getHost(request);
        if (host != null) {
            final int port = request.getPort();
            // Remembered so that closed() can tell whether a failed open was a DNS request.
            mDns.setPort(port);
            socket.openTcpConnectionTo(host, port, AsyncProxyCreator.createAsyncProxy(mSocketListener, mQueue));
        } else {
            sendReply(MessageReply.REP_HOST_UNREACHABLE, HOST_IN_CASE_OF_ERROR, PORT_IN_CASE_OF_ERROR);
            closeTcpAndCmd();
        }
    }

    private void handleIpV6(MessageRequest request) {
        sendReply(MessageReply.REP_ADDRESS_TYPE_NOT_SUPPORTED, HOST_IN_CASE_OF_ERROR, PORT_IN_CASE_OF_ERROR);
        closeTcpAndCmd();
    }

    /**
     * Any address type other than IPv4 reaching here is read as a domain name, since IPv6 is
     * filtered earlier.
     */
    private String getHost(final MessageRequest request) {
        String host = null;
        if (request.getAtyp() == MessageRequest.ATYP_IPV4) {
            // IPv4 requests to the DNS port are redirected to the known DNS servers
            if (mDns.isDnsRequest(request.getPort())) {
                host = mDns.getHost();
                Logger.v("Replacing host with dns host: %s", host);
            } else {
                host = getIpV4Addr(request);
                Logger.v("Using host: %s", host);
            }
        } else {
            host = getFqdnAddr(request);
        }

        return host;
    }

    private String getFqdnAddr(final MessageRequest request) {
        // Characters outside US-ASCII decode to the replacement character rather than throwing.
        return new String(request.getDestAddr(), Charset.forName("US-ASCII"));
    }

    private String getIpV4Addr(final MessageRequest request) {
        byte[] destAddr = request.getDestAddr();
        // Masking with 0xFF turns signed bytes into 0–255; for example, byte -64 becomes 192. A
        // null Locale applies no localization.
        String host = String.format((Locale)null, "%d.%d.%d.%d", destAddr[0] & 0xFF, destAddr[1] & 0xFF,
                destAddr[2] & 0xFF, destAddr[3] & 0xFF);
        return host;
    }

    private void sendHostUnreachable() {
        sendReply(MessageReply.REP_HOST_UNREACHABLE, HOST_IN_CASE_OF_ERROR, PORT_IN_CASE_OF_ERROR);
    }

    /**
     * Every reply uses the IPv4 address type, so boundHost must hold four bytes.
     */
    private void sendReply(byte reply, byte[] boundHost, int boundPort) {
        byte[] message = SocksMessageCompiler.compileReply(new MessageReply(reply, MessageReply.ATYP_IPV4,
                boundHost, boundPort));
        CommandConnectReply command = new CommandConnectReply(mCommandOpen.getChannelId(), CommandSocksTarget.PROXY,
                message);
        Logger.d("writing command %s for channel %d", CommandCode.toString(command.getCommandCode()),
                command.getChannelId());
        mCommandService.write(command);
    }

    public void newData(final CommandData commandData) {
        // mSocket is always set once OPENED, because only openCompleted on that socket's listener
        // moves to OPENED.
        if (mState == SocksServiceConnectionState.OPENED) {
            mSocket.write(commandData.getPayload());
        } else {
            Logger.d("Received data command while not in OPENED state");
        }
    }

    public void dataWritten(final CommandDataWritten commandDataWritten) {
        if (mState == SocksServiceConnectionState.OPENED) {
            // Passes the byte count from the command to the socket under the same state rule as
            // newData.
            mSocket.dataWritten(commandDataWritten.getBytesWritten());
        } else {
            Logger.d("Received datawritten command while not in OPENED state");
        }
    }

    /**
     * Closes the local socket and notifies the listener without sending CommandClose on the
     * channel.
     */
    void closeTcp() {
        if (mState != SocksServiceConnectionState.CLOSED) {
            // Setting CLOSED first makes repeated closes no-ops and turns later socket callbacks
            // into no-ops.
            mState = SocksServiceConnectionState.CLOSED;
            closeTcpSocket();
            cleanupListener();
        }
    }

    void closeTcpAndCmd() {
        if (mState != SocksServiceConnectionState.CLOSED) {
            mState = SocksServiceConnectionState.CLOSED;
            closeTcpSocket();
            sendCommandClosed();
            cleanupListener();
        }
    }

    void closeCmd() {
        if (mState != SocksServiceConnectionState.CLOSED) {
            mState = SocksServiceConnectionState.CLOSED;
            sendCommandClosed();
            cleanupListener();
        }
    }

    /**
     * Runs at most once, because every caller checks and sets CLOSED before reaching here.
     */
    private void cleanupListener() {
        mListener.closed(mCommandOpen.getChannelId());
        mListener = null;
    }

    private void sendCommandClosed() {
        CommandClose command = new CommandClose(mCommandOpen.getChannelId(), CommandSocksTarget.PROXY);
        mCommandService.write(command);
    }

    private void closeTcpSocket() {
        // mSocket is null if no socket was delivered or the TcpServer delivered null.
        if (mSocket != null) {
            mSocket.close();
        }
    }

}
