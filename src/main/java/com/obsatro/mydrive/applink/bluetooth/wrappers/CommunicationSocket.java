/*
 * Connection contract for the socket wrappers: connect before taking the streams, identify the
 * peer by an address string, and close when finished.
 */
package com.obsatro.mydrive.applink.bluetooth.wrappers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CommunicationSocket {
    void connect() throws IOException;

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;

    String getAddress();

    void close() throws IOException;
}
