/*
 * Raw Function that casts each value to SmartSwitcherDeviceEntity and returns
 * DevicesPresenter.collectGroupResources's result for the bound presenter and that entity.
 */
package app.device3;

import app.fenvivio.SmartSwitcherDeviceEntity;

import java.util.function.Function;

public final class ReadingMapper implements Function {

   public final DevicesPresenter service;

   public ReadingMapper(DevicesPresenter service) {
      this.service = service;
   }

   @Override
   public final Object apply(Object obj) {
      return DevicesPresenter.collectGroupResources(this.service, (SmartSwitcherDeviceEntity)obj);
   }
}
