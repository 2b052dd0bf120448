/*
 * Wraps a port number that cannot change; the constructor rejects negative values, while zero and
 * positive values pass.
 */
package com.obsatro.mydrive.connections.connection.tcp;

import com.google.common.base.Preconditions;

public class TcpPort {

    private final int mPortNumber;

    public TcpPort(int portNumber) {
        Preconditions.checkArgument(portNumber >= 0, "portNumber must be positive");

        mPortNumber = portNumber;
    }

    public int getPortNumber() {
        return mPortNumber;
    }
}
