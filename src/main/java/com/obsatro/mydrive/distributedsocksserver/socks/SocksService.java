/*
 * Runs the service end of the socks channels: processCommand sorts each command from the command
 * service by its type and hands it to the SocksServiceConnection registered under the command's
 * channel id. A connect command creates and registers that connection, and later data,
 * data-written and close commands for the same id are routed to it. Each connection gets the
 * shared closed listener, which removes its map entry. Commands for a channel id with no entry are
 * dropped quietly.
 */
package com.obsatro.mydrive.distributedsocksserver.socks;

import com.google.common.collect.Maps;
import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.Command;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.EventDrivenCommandService;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandClose;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandConnect;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandData;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandDataWritten;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandSocksTarget;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpServer;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

import java.util.Map;

/**
 * The local socks service.
 * Opens a tcp connection for each connect command it receives and forwards
 * the data of that channel.
 */
@Log(tag = "SocksService")
public class SocksService extends SocksBase {

    /**
     * Keyed by channel id. Being a concurrent map, its iterators stay valid if the closed listener
     * removes entries while onStop or reset is looping over them.
     */
    private final Map<Long, SocksServiceConnection> mConnections = Maps.newConcurrentMap();
    private final SocksConnectionClosedListener mConnectionClosedListener = channelId -> {
        mConnections.remove(channelId);
    };

    /**
     * Constructor.
     *
     * @param queue          the queue to execute tasks on
     * @param commandService the command service to communicate over
     * @param tcpServer      the tcp server to use
     */
    @SuppressWarnings("WeakerAccess")
    public SocksService(NamedQueue queue, EventDrivenCommandService commandService, TcpServer tcpServer) {
        super(queue, commandService, tcpServer, CommandSocksTarget.SERVICE);
    }

    @Override
    public void onStart(CommunicationDevice communicationDevice) {
        // nothing to do
    }

    @Override
    public void onStop() {
        for (Map.Entry<Long, SocksServiceConnection> entry : mConnections.entrySet()) {
            // Closes both the tcp socket and the command channel, so the far end learns that the
            // channel is gone.
            entry.getValue().closeTcpAndCmd();
        }
        // Clears everything afterwards, so entries whose close did not reach the listener still go
        // away.
        mConnections.clear();
    }

    @Override
    protected void processCommand(Command command) {
        if (command instanceof CommandConnect) {
            processCommandOpen((CommandConnect) command);
        } else if (command instanceof CommandData) {
            processCommandData((CommandData) command);
        } else if (command instanceof CommandDataWritten) {
            processCommandDataWritten((CommandDataWritten) command);
        } else if (command instanceof CommandClose) {
            processCommandClose((CommandClose) command);
        } else {
            // This should not happen. If it does, close the connection of that channel.
            Logger.w("Received unexpected command");
            // An unknown command type for a live channel tears down that channel on both sides,
            // not only locally.
            if (mConnections.get(command.getChannelId()) != null) {
                mConnections.get(command.getChannelId()).closeTcpAndCmd();
            }
        }
    }

    private void processCommandOpen(CommandConnect command) {
        long channelId = command.getChannelId();
        Logger.d("Received new socks channel with id %d", channelId);
        SocksServiceConnection connection = new SocksServiceConnection(mTcpServer, mQueue, mCommandService, command,
                mConnectionClosedListener);
        // The connection is registered only after its constructor returns. A repeated channel id
        // replaces the earlier entry in the map.
        mConnections.put(channelId, connection);
    }

    private void processCommandClose(CommandClose command) {
        SocksServiceConnection connection = mConnections.get(command.getChannelId());
        Logger.d("Received close request for channel %d", command.getChannelId());
        // Only the tcp side is closed here, since the close came from the command channel and
        // needs no echo.
        if (connection != null) {
            connection.closeTcp();
        }
    }

    private void processCommandData(CommandData command) {
        SocksServiceConnection connection = mConnections.get(command.getChannelId());
        if (connection != null) {
            Logger.d("Sending through data for channel %d", command.getChannelId());
            connection.newData(command);
        }
    }

    private void processCommandDataWritten(CommandDataWritten command) {
        SocksServiceConnection connection = mConnections.get(command.getChannelId());
        if (connection != null) {
            Logger.d("Received that proxy has written %d bytes for channel %d", command.getBytesWritten(),
                    command.getChannelId());
            connection.dataWritten(command);
        }
    }

    /**
     * Unlike onStop, this closes only the tcp sides and leaves the map to be emptied by the closed
     * listener.
     */
    public void reset() {
        for (SocksServiceConnection connection : mConnections.values()) {
            connection.closeTcp();
        }
    }
}
