/*
 * Contract for a command channel over a communication device: start binds it to a device and a
 * callback queue, write sends one command, and registered listeners receive commands through
 * process and a closed notification.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces;

import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.threading.NamedQueue;

public interface EventDrivenCommandService {

    public void start(CommunicationDevice communicationDevice,
            NamedQueue bluetoothCallbackQueue);

    public void stop();

    public void write(Command command);

    public void addListener(EventDrivenCommandServiceListener listener);

    public void removeListener(EventDrivenCommandServiceListener listener);

    public interface EventDrivenCommandServiceListener {
        public void process(Command command);

        public void closed();
    }

}
