/*
 * Carries a toggle event into hubVisitor's callback. The visited object is cast to
 * SwitcherController, and the handler sets switcher 1 or 2 on that controller's snapshot, marking
 * the id only when the state changed.
 */
package connectivity;


import java.util.function.Consumer;

import app.devices5.SwitcherController;
import app.events3.ToggleEvent;

public final class SwitcherStateConsumer implements java.util.function.Consumer {
  public final ConnectionManager.SwitcherHandler handler;
  public final ToggleEvent event;

  public SwitcherStateConsumer(final ConnectionManager.SwitcherHandler handler, final ToggleEvent event) {
    this.handler = handler;
    this.event = event;
  }

  public final void accept(final Object o) {
    ConnectionManager.SwitcherHandler.applySwitcherState(this.handler, this.event, (SwitcherController) o);
  }

  public Consumer andThen(final java.util.function.Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
