/*
 * Raw Consumer that casts each value to SwitcherController and hands it, with the bound presenter,
 * to DevicesPresenter.forwardSwitcherUpdate.
 */
package app.device3;

import app.devices5.SwitcherController;

import java.util.function.Consumer;

public final class BatteryEventConsumer implements Consumer {

   public final DevicesPresenter service;

   public BatteryEventConsumer(DevicesPresenter service) {
      this.service = service;
   }

   @Override
   public final void accept(Object obj) {
      DevicesPresenter.forwardSwitcherUpdate(this.service, (SwitcherController)obj);
   }
}
