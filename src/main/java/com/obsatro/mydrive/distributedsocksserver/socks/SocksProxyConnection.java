package com.obsatro.mydrive.distributedsocksserver.socks;

import com.obsatro.mydrive.commons.threading.AsyncProxyCreator;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.EventDrivenCommandService;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandClose;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandConnect;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandConnectReply;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandData;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandDataWritten;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandSocksTarget;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.IncompleteSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.InvalidSocksMessageException;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.SocksMessageCompiler;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.SocksMessageParser;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks4.Connect2Request;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks4.Socks4ToSocks5Translator;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks4.Socks5ToSocks4Translator;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageData;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageMethod;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageReply;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageRequest;
import com.obsatro.mydrive.distributedsocksserver.socks.protocol.socks5.MessageVersion;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpSocket;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.net.InetAddress;

/**
 * Connects the tcp connection that socks clients use with a channel
 * over the command service.
 */
@Log(tag = "SocksProxyConnection")
public class SocksProxyConnection {
    private final long mChannelId;
    private final NamedQueue mQueue;
    private final EventDrivenCommandService mCommandService;
    private final TcpSocket mSocket;
    private final boolean mIsConnected;

    private final SocksConnectionClosedListener mListener;
    private SocksProxyConnectionState mState;
    private final SocksConfiguration mConfiguration;
    private SocksSession mSessionType = null;
    private byte[] mBuffer = new byte[]{};

    private final TcpSocket.TcpSocketListener mTcpSocketListener = new TcpSocket.TcpSocketListener() {

        @SuppressWarnings("synthetic-access")
        @Override
        public void process(byte[] bytes) {
            // Prepends any partial message kept from earlier chunks and empties the buffer, so
            // each handler parses from the start of its message. For example, 3 buffered bytes
            // plus a 5 byte chunk reach the handler as 8 bytes.
            bytes = mergeAndClearBuffer(bytes);
            switch (mState) {
                case WAITING_FOR_VERSION:
                    processVersion(bytes);
                    break;
                case WAITING_FOR_SOCKS_CONNECT:
                    processSocksConnect(bytes);
                    break;
                case WAITING_FOR_OPEN_REPLY:
                    // Client data cannot be queued while the connect is pending, so both the
                    // socket and the channel are closed.
                    Logger.d("Cannot process data while connect request is pending to socks service");
                    closeTcpAndCmd();
                    break;
                case OPENED:
                    processTcpData(bytes);
                    break;
                case CLOSED:
                default:
                    Logger.w("Received data while not being in a state that expects data");
                    break;
            }

        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void dataWritten(int numberOfBytes) {
            // Write acknowledgements are only reported once the channel is open. Bytes written
            // during the handshake are never reported to the other side.
            if (mState == SocksProxyConnectionState.OPENED) {
                CommandDataWritten command = new CommandDataWritten(mChannelId, CommandSocksTarget.SERVICE, numberOfBytes);
                mCommandService.write(command);
            }
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void closed() {
            // The client socket is already gone here, so only the channel is closed.
            closeCmd();
        }

        @Override
        public void openCompleted(InetAddress boundHost, int boundPort) {
            // ignore
        }
    };

    /**
     * Constructor.
     * <p/>
     * Sets up everything to make the proxy connection work.
     *
     * @param channelId      channel id that identifies the Bluetooth channel
     * @param queue          queue to run the listener on
     * @param commandService command service
     * @param socket         tcp socket used by the socks client
     * @param listener       listener to inform when the channel is closed
     * @param configuration  socks configuration
     * @param isConnected    true if the device to connect to is connected, otherwise false
     */
    public SocksProxyConnection(long channelId, NamedQueue queue, EventDrivenCommandService commandService,
            TcpSocket socket, SocksConnectionClosedListener listener, SocksConfiguration configuration, boolean isConnected) {
        mChannelId = channelId;
        mSocket = socket;
        mListener = listener;
        mQueue = queue;
        mCommandService = commandService;
        mState = SocksProxyConnectionState.WAITING_FOR_VERSION;
        // Socket callbacks go through the async proxy and run on mQueue rather than on the
        // socket's own thread.
        TcpSocket.TcpSocketListener asyncSocketListener = AsyncProxyCreator.createAsyncProxy(mTcpSocketListener, mQueue);
        mSocket.setListener(asyncSocketListener);
        mConfiguration = configuration;
        mIsConnected = isConnected;
    }

    private void processVersion(byte[] bytes) {
        // We have a valid data object
        if (bytes.length > 0) {
            if (bytes[0] == MessageVersion.SOCKS5_VERSION) {
                // Yippee, socks5
                Logger.d("Socks 5 detected");
                mSessionType = SocksSession.SOCKS5;
                startSocks5Session(bytes);
            } else if (bytes[0] == Connect2Request.SOCKS4_VERSION) {
                Logger.d("Socks 4 detected");
                mSessionType = SocksSession.SOCKS4;
                // Hunh, let's do a socks4 dance
                startSocks4Session(bytes);
            } else {
                // What did this guy just throw at our socks service?
                Logger.w("Invalid protocol version");
                // No channel exists yet, so only the socket is closed and no CommandClose is sent.
                closeTcp();
            }
        }
    }

    /**
     * SOCKS4 has no method negotiation. The request becomes a SOCKS5 request and goes straight
     * into the connect step.
     */
    private void startSocks4Session(byte[] bytes) {
        try {
            // try to convert the socks4 connect 2 request to a socks5 request message
            // as that is what our other side needs
            byte[] socks5Message = Socks4ToSocks5Translator.translateConnect2Request(bytes, mConfiguration);
            // Let the process take care of the data. It is already in the proper format
            // for going over the Bluetooth connection
            mState = SocksProxyConnectionState.WAITING_FOR_SOCKS_CONNECT;
            // This calls the listener directly, not through the queue, so the request is handled
            // synchronously in WAITING_FOR_SOCKS_CONNECT.
            mTcpSocketListener.process(socks5Message);
        } catch (InvalidSocksMessageException e) {
            // Invalid socks4 message. Respond with an error and close the client connection
            Logger.w(e, "Couldn't convert socks4 into socks5 message");
            writeSocks4Failure();
            closeTcp();
        }
    }

    private void startSocks5Session(byte[] bytes) {
        try {
            MessageVersion version = SocksMessageParser.Socks5.parseVersionMessage(bytes);
            replyOnVersionMessage(version);
        } catch (IncompleteSocksMessageException e) {
            // State is unchanged, so the next chunk is merged with these bytes and the version
            // message is parsed again from its first byte.
            appendToBuffer(bytes);
        } catch (InvalidSocksMessageException e) {
            Logger.e(e, "Client connected with unsupported socks version.");
            closeTcp();
        }
    }

    /**
     * Every client chunk after the handshake is wrapped as a data message and forwarded unchanged
     * in content.
     */
    private void processTcpData(byte[] bytes) {
        // We have completed the request. Socks is now in the "sending data" mode.
        byte[] data = SocksMessageCompiler.compileDataMessage(new MessageData(bytes));
        CommandData commandData = new CommandData(mChannelId, CommandSocksTarget.SERVICE, data);
        mCommandService.write(commandData);
    }

    private void replyOnVersionMessage(MessageVersion version) {
        byte[] methods = version.getMethods();
        byte selectedMethod = selectMethod(methods);
        Logger.d("Selected method %d", selectedMethod);
        MessageMethod methodMessage = new MessageMethod(selectedMethod);
        // State advances before the reply is written. If no method was chosen, the close below
        // then moves it to CLOSED.
        mState = SocksProxyConnectionState.WAITING_FOR_SOCKS_CONNECT;
        byte[] compiledMessage = SocksMessageCompiler.compileMethodMessage(methodMessage);
        mSocket.write(compiledMessage);
        // if no valid method was selected, no need to wait for any further communication
        // on this socket. Close everything.
        if (selectedMethod == MessageMethod.METHOD_UNSUPPORTED) {
            Logger.d("Closing connection because no supported method was requested");
            closeTcp();
        }
    }

    /**
     * Only 0x00 (no authentication) is accepted. Methods {0x02, 0x00} give 0x00, while {0x02} or
     * an empty list give 0xFF.
     */
    private byte selectMethod(byte[] methods) {
        // For now we only allow clients not to bother with credentials.
        // We could do this nicer and check which methods are supports
        // but that's a bit much here.
        for (byte method : methods) {
            if (method == MessageMethod.METHOD_NO_AUTHENTICATION) {
                return MessageMethod.METHOD_NO_AUTHENTICATION;
            }
        }
        return MessageMethod.METHOD_UNSUPPORTED;
    }

    /**
     * The three close methods share the CLOSED guard, so only the first call acts and the listener
     * is told only once. This one sends no CommandClose.
     */
    void closeTcp() {
        if (mState != SocksProxyConnectionState.CLOSED) {
            Logger.d("Closing tcp connection");
            mState = SocksProxyConnectionState.CLOSED;
            mSocket.close();
            informCloseListener();
        }
    }

    void closeTcpAndCmd() {
        if (mState != SocksProxyConnectionState.CLOSED) {
            Logger.d("Closing tcp and bluetooth channel connection");
            mState = SocksProxyConnectionState.CLOSED;
            mSocket.close();
            mCommandService.write(new CommandClose(mChannelId, CommandSocksTarget.SERVICE));
            informCloseListener();
        }
    }

    private void informCloseListener() {
        mListener.closed(mChannelId);
    }

    /**
     * Closes the channel but leaves the socket alone. It is used when the socket has already
     * reported closed.
     */
    void closeCmd() {
        if (mState != SocksProxyConnectionState.CLOSED) {
            Logger.d("Closing bluetooch channel connection");
            mState = SocksProxyConnectionState.CLOSED;
            mCommandService.write(new CommandClose(mChannelId, CommandSocksTarget.SERVICE));
            informCloseListener();
        }
    }

    private void processSocksConnect(byte[] bytes) {
        try {
            Logger.d("Received socks connect");
            MessageRequest request = SocksMessageParser.Socks5.parseRequestMessage(bytes);
            // mIsConnected is fixed at construction. A device that connects later does not change
            // the outcome for this connection.
            if (mIsConnected) {
                // The message seems to be complete, so just forward everything to the client.
                // We could check if this is a command we want to allow but for now this is it.
                CommandConnect command = new CommandConnect(mChannelId, CommandSocksTarget.SERVICE, request.getRawBytes());
                // Set before writing so that client data arriving before the reply takes the
                // WAITING_FOR_OPEN_REPLY branch and closes the connection.
                mState = SocksProxyConnectionState.WAITING_FOR_OPEN_REPLY;
                Logger.d("Sending connect message to proxy service");
                mCommandService.write(command);
            } else {
                // TODO: there is probably a more correct message to send here
                Logger.d("No connection, will send connection refused");
                // A SOCKS5 connection-refused reply with a zero IPv4 address and port 0.
                byte[] bytesOut = SocksMessageCompiler.compileReply(
                        new MessageReply(
                                MessageReply.REP_CONNECTION_REFUSED,
                                MessageReply.ATYP_IPV4,
                                new byte[]{0, 0, 0, 0},
                                0
                        )
                );
                // SOCKS4 clients expect a grant format, so the SOCKS5 reply is translated first.
                if (mSessionType == SocksSession.SOCKS4) {
                    bytesOut = Socks5ToSocks4Translator.translateConnectReply2Grant(bytesOut);
                }
                mSocket.write(bytesOut);
                // No CommandConnect was sent, so there is no channel to close.
                closeTcp();
            }
        } catch (IncompleteSocksMessageException e) {
            // message is not yet complete, so wait for more data
            appendToBuffer(bytes);
        } catch (InvalidSocksMessageException e) {
            // TODO: send proper/no message to the client
            Logger.e(e, "Received invalid request message");
            closeTcp();
        }
    }

    /**
     * When the buffer is empty, the incoming array is kept as it is rather than copied.
     */
    private void appendToBuffer(byte[] bytes) {
        if (mBuffer.length == 0) {
            mBuffer = bytes;
        } else {
            mBuffer = mergeAndClearBuffer(bytes);
        }
    }

    /**
     * With an empty buffer, the same array is returned unchanged.
     */
    private byte[] mergeAndClearBuffer(byte[] bytes) {
        byte[] buffer = mBuffer;
        if (buffer.length == 0) {
            return bytes;
        }

        byte[] mergedBuffer = new byte[bytes.length + buffer.length];

        System.arraycopy(buffer, 0, mergedBuffer, 0, buffer.length);
        System.arraycopy(bytes, 0, mergedBuffer, mBuffer.length, bytes.length);

        // Cleared only after both copies, since the second copy still reads mBuffer.length.
        mBuffer = new byte[0];

        return mergedBuffer;
    }

    public void processCommandConnectReply(CommandConnectReply connectReply) {
        // the other side is now open
        if (mState == SocksProxyConnectionState.WAITING_FOR_OPEN_REPLY) {
            Logger.d("Received reply on connect");
            // OPENED is set before the reply is written, so data from either side is accepted from
            // here on.
            mState = SocksProxyConnectionState.OPENED;

            if (mSessionType == SocksSession.SOCKS4) {
                handleSocks4Reply(connectReply);
            } else {// Let's give the client our generous 'Yes.'
                // For SOCKS5 the payload is written to the client as it arrived.
                mSocket.write(connectReply.getPayload());
            }
        } else {
            Logger.w("Received unexpected ConnectReply command. Dropping command.");
        }
    }

    private void handleSocks4Reply(CommandConnectReply connectReply) {
        try {
            // try to convert the connectReply to socks4
            byte[] grant = Socks5ToSocks4Translator.translateConnectReply2Grant(connectReply.getPayload());
            mSocket.write(grant);
        } catch (InvalidSocksMessageException e) {
            // Invalid socks5 reply arrived from the other side.
            // Respond with an error and close the client connection
            Logger.w(e, "Couldn't convert socks5 into socks4 message");
            writeSocks4Failure();
            closeTcpAndCmd();
        }
    }

    private void writeSocks4Failure() {
        try {
            mSocket.write(Socks5ToSocks4Translator.translateConnectReply2Grant(MessageReply.createGeneralFailureMessage()));
        } catch (InvalidSocksMessageException e) {
            Logger.w(e, "Couldn't create socks4 failure message");
        }
    }

    public void processCommandData(CommandData commandData) {
        // Channel data arriving before the connect reply is discarded, not buffered.
        if (mState == SocksProxyConnectionState.OPENED) {
            mSocket.write(commandData.getPayload());
        } else {
            Logger.w("Received commandData but was not in OPENED state. Dropping command.");
        }
    }

    /**
     * The other side closed the channel, so no CommandClose is sent back.
     */
    public void processCommandClosed(CommandClose commandClose) {
        closeTcp();
    }

    public void dataWritten(CommandDataWritten dataWritten) {
        if (mState == SocksProxyConnectionState.OPENED) {
            mSocket.dataWritten(dataWritten.getBytesWritten());
        } else {
            Logger.d("Received datawritten command while not in OPENED state");
        }
    }

    /**
     * State of the connection
     */
    public enum SocksProxyConnectionState {
        /**
         * These normally run in declaration order, and SOCKS4 skips WAITING_FOR_VERSION's reply.
         * CLOSED is terminal, because no method leaves it.
         */
        WAITING_FOR_VERSION, WAITING_FOR_SOCKS_CONNECT, WAITING_FOR_OPEN_REPLY, OPENED, CLOSED
    }

    /**
     * Set from the first byte in processVersion. It decides whether replies are translated to
     * SOCKS4.
     */
    public enum SocksSession {
        SOCKS4, SOCKS5
    }
}
