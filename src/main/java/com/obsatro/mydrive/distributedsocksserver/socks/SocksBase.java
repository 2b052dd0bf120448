/*
 * Base for the SOCKS roles that receive commands from the event-driven command service. A single
 * listener keeps only the commands whose target is this instance's target and that pass
 * isValidCommand, and hands them to processCommand. start registers the listener and then calls
 * onStart. stop calls onStop and then unregisters. When the command service reports it is closed,
 * the listener calls stop.
 */
package com.obsatro.mydrive.distributedsocksserver.socks;

import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.Command;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.EventDrivenCommandService;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandCode;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.commands.CommandSocksTarget;
import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpServer;
import com.obsatro.mydrive.util.logging.Log;
import com.obsatro.mydrive.util.logging.Logger;

@Log(tag = "SocksBase")
public abstract class SocksBase {

    protected final NamedQueue mQueue;

    protected final EventDrivenCommandService mCommandService;

    protected final TcpServer mTcpServer;

    private final CommandSocksTarget mTarget;

    private final EventDrivenCommandService.EventDrivenCommandServiceListener mCommandServiceListener = new EventDrivenCommandService.EventDrivenCommandServiceListener() {

        @Override
        public void process(Command command) {
            // Enum targets are compared by identity, so each role sees only the commands addressed
            // to it. For example, SocksProxy passes PROXY.
            if (command.getTarget() == mTarget) {
                // Commands that fail validation are dropped without logging.
                if (isValidCommand(command)) {
                    Logger.d("Processing command %s for %s", command.toString(), mTarget.toString());
                    processCommand(command);
                }
            }
        }

        @Override
        public void closed() {
            // Closing the command service runs the same shutdown as an explicit stop, and the
            // listener is removed as part of it.
            stop();
        }
    };

    protected SocksBase(NamedQueue queue,
                        EventDrivenCommandService commandService, TcpServer tcpServer, CommandSocksTarget target) {
        mCommandService = commandService;
        mTcpServer = tcpServer;
        mQueue = queue;
        mTarget = target;
    }

    public final void start(CommunicationDevice device) {
        // The listener is registered before the subclass starts, so commands can arrive while
        // onStart is still running.
        mCommandService.addListener(mCommandServiceListener);
        onStart(device);
    }

    public final void stop() {
        onStop();
        mCommandService.removeListener(mCommandServiceListener);
    }

    /**
     * A command is accepted only if its channel id is zero or more and CommandCode.isValid accepts
     * its code. A command on channel -1 is rejected even if its code is known.
     */
    protected boolean isValidCommand(Command command) {
        boolean validChannel = command.getChannelId() >= 0;
        boolean validCommandCode = CommandCode.isValid(command.getCommandCode());
        return validChannel && validCommandCode;
    }

    protected abstract void onStart(CommunicationDevice device);

    protected abstract void onStop();

    protected abstract void processCommand(Command command);

}
