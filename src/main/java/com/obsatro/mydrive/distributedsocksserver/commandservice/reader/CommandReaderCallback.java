package com.obsatro.mydrive.distributedsocksserver.commandservice.reader;

/**
 * What BufferedCommandReader reports: each complete frame, and its own stop.
 */
public interface CommandReaderCallback {
    void received(CommandRepresentation commandRepresentation);

    void commandReaderStopped();
}
