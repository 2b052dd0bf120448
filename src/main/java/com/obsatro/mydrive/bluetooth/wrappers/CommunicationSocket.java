/*
 * Defines the connect, stream and close operations shared by the TCP, Bluetooth and file-backed
 * transports, so callers can switch between them.
 */
package com.obsatro.mydrive.bluetooth.wrappers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for socket operations (TCP/IP or Bluetooth)
 */
public interface CommunicationSocket {
    /**
     * The implementations shown set up their state in connect, so call it before asking for either
     * stream.
     */
    void connect() throws IOException;
    OutputStream getOutputStream() throws IOException;
    InputStream getInputStream() throws IOException;
    void close() throws IOException;
}
