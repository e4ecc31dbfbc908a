/*
 * Carries a signal event into hubVisitor's callback. The visited object is cast to
 * SwitcherController, and the handler updates that controller's signal fields, marking its id only
 * if a value changed.
 */
package connectivity;


import java.util.function.Consumer;

import app.ble.event.SignalEvent;
import app.devices5.SwitcherController;

public final class SignalUpdateConsumer implements java.util.function.Consumer {
  public final ConnectionManager.SwitcherHandler handler;
  public final SignalEvent event;

  public SignalUpdateConsumer(final ConnectionManager.SwitcherHandler handler, final SignalEvent event) {
    this.handler = handler;
    this.event = event;
  }

  /**
   * An argument that is not a SwitcherController throws ClassCastException.
   */
  public final void accept(final Object o) {
    ConnectionManager.SwitcherHandler.applySignal(this.handler, this.event, (SwitcherController) o);
  }

  public Consumer andThen(final java.util.function.Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
