/*
 * Wires the command service into the component framework. On activation it builds a synchronous
 * CommandService, publishes its reset callback and an asynchronous proxy of it built on a named
 * return queue, then starts it with the consumed CommunicationDevice. Deactivation stops the
 * underlying instance.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice;

import com.obsatro.mydrive.applink.bluetooth.interfaces.CommunicationDevice;
import com.obsatro.mydrive.commons.service.ImmediateReset;
import com.obsatro.mydrive.commons.service.annotation.Activate;
import com.obsatro.mydrive.commons.service.annotation.Component;
import com.obsatro.mydrive.commons.service.annotation.Consumes;
import com.obsatro.mydrive.commons.service.annotation.Deactivate;
import com.obsatro.mydrive.commons.service.annotation.Produces;
import com.obsatro.mydrive.commons.threading.AsyncProxyCreator;
import com.obsatro.mydrive.commons.threading.NamedQueue;
import com.obsatro.mydrive.commons.threading.NamedQueueRegistry;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.EventDrivenCommandService;

@Component
public class CommandServiceActivator {
  @Produces
  public EventDrivenCommandService commandService;

  @Produces
  public ImmediateReset reset;

  @Consumes
  public CommunicationDevice communication;

  @Consumes
  public NamedQueueRegistry queueRegistry;

  private CommandService mSyncCommandService;

  @Activate
  public void startCommandService() {
    // The queue from the registry is used both for the proxy and as the reader's return queue in
    // start.
    NamedQueue returnQueue = queueRegistry.obtain(CommandServiceActivator.class);
    mSyncCommandService = new CommandService();
    // The reset callback comes from the synchronous instance, not from the proxy.
    reset = mSyncCommandService.getResetCallback();
    commandService = AsyncProxyCreator.createAsyncProxy(mSyncCommandService, returnQueue);
    // start is invoked through the proxy rather than directly on the synchronous instance.
    commandService.start(communication, returnQueue);
  }

  @Deactivate
  public void stopCommandService() {
    // Stops the synchronous instance directly, bypassing the proxy; this assumes activation has
    // run first.
    mSyncCommandService.stop();
  }
}
