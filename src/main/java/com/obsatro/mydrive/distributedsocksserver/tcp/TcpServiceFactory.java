/*
 * Creates the TcpServiceImpl service wired to the given uncaught-exception handler; construction
 * may throw IOException.
 */
package com.obsatro.mydrive.distributedsocksserver.tcp;

import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpService;

import java.io.IOException;

public class TcpServiceFactory {
    public static TcpService create(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) throws IOException {
        return new TcpServiceImpl(uncaughtExceptionHandler);
    }
}
