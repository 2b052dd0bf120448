package com.obsatro.mydrive.distributedsocksserver.tcp;

import com.obsatro.mydrive.distributedsocksserver.tcp.interfaces.TcpService;

/**
 * The listener TcpServiceImpl holds until a real one is set, so callbacks never need a null check.
 */
class DummyTcpServiceListener implements TcpService.TcpServiceListener {
    @Override
    public void running() {
    }

    @Override
    public void stopped() {
    }
}
