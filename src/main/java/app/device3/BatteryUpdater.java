/*
 * Raw Consumer that casts each value to BatteryDevice and hands it, with the bound presenter, to
 * DevicesPresenter.updateBatteryStatic.
 */
package app.device3;

import app.battery2.BatteryDevice;

import java.util.function.Consumer;

public final class BatteryUpdater implements Consumer {

   public final DevicesPresenter service;

   public BatteryUpdater(DevicesPresenter service) {
      this.service = service;
   }

   @Override
   public final void accept(Object obj) {
      DevicesPresenter.updateBatteryStatic(this.service, (BatteryDevice)obj);
   }
}
