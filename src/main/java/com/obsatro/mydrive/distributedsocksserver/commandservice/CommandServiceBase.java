/*
 * Keeps the listener list for an EventDrivenCommandService and fans out received commands and the
 * closed event to each listener in registration order. Subclasses call the broadcast methods, and
 * listeners may be added or removed at any time.
 */
package com.obsatro.mydrive.distributedsocksserver.commandservice;

import com.google.common.collect.Lists;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.Command;
import com.obsatro.mydrive.distributedsocksserver.commandservice.interfaces.EventDrivenCommandService;

import java.util.List;

public abstract class CommandServiceBase implements EventDrivenCommandService {
  /**
   * A copy-on-write list lets listeners register or unregister while a broadcast is iterating,
   * without a ConcurrentModificationException; each broadcast walks a snapshot.
   */
  protected List<EventDrivenCommandServiceListener> mListeners = Lists
      .newCopyOnWriteArrayList();

  public void addListener(EventDrivenCommandServiceListener listener) {
    mListeners.add(listener);
  }

  public void removeListener(EventDrivenCommandServiceListener listener) {
    mListeners.remove(listener);
  }

  protected void broadcastProcess(Command command) {
    for (EventDrivenCommandServiceListener listener : mListeners) {
      listener.process(command);
    }
  }

  protected void broadcastClosed() {
    for (EventDrivenCommandServiceListener listener : mListeners) {
      listener.closed();
    }
  }

}
