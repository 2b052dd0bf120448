/*
 * Tracks the SOCKS server port held by SocksConfiguration as sticky state. Preparing registers the
 * model as a port listener, seeds the state from the current port and then reports readiness. Each
 * port change re-reads the configuration and posts only when the state differs. Shutdown removes
 * the listener.
 */
package com.obsatro.mydrive.applink.datamodel;

import com.obsatro.mydrive.commons.events.SocksProxyPortState;
import com.obsatro.mydrive.commons.models.DataListener;
import com.obsatro.mydrive.commons.models.DataModel;
import com.obsatro.mydrive.distributedsocksserver.socks.SocksConfiguration;

import com.obsatro.mydrive.commons.eventbus.StickyEventBus;

/**
 * Model that manages the SOCKS-Proxy-Port that should be exposed to the PND.
 */
public class ProxyPortModel extends DataModel<SocksProxyPortState> implements SocksConfiguration.PortChangedListener {

    private final SocksConfiguration socksConfiguration;

    public ProxyPortModel(SocksConfiguration socksConfiguration) {
        this.socksConfiguration = socksConfiguration;
    }

    @Override
    protected void onPrepare(DataListener.PreparedCallback callback) {
        // Registering before the initial read means a change after registration still reaches
        // portChanged.
        socksConfiguration.addPortChangedListener(this);
        setState(new SocksProxyPortState(socksConfiguration.getServerPort()));
        callback.prepared();
    }

    @Override
    protected void onShutdown() {
        // Only the listener is removed; the last port state stays as it was.
        socksConfiguration.removePortChangedListener(this);
    }

    @Override
    public void portChanged(int serverPort) {
        // The serverPort argument is ignored; the value comes from the configuration at call time.
        setStateAndPostIfChanged(new SocksProxyPortState(socksConfiguration.getServerPort()));
    }

    @StickyEventBus.ProvideCurrentStateEvent
    public SocksProxyPortState getState() {
        return super.getCurrentState();
    }

    @Override protected void postCurrentState(StickyEventBus bus) {
        bus.post(getState());
    }
}
