/*
 * Raw Function that casts each value to UnlicensedDeviceEntity and returns
 * DevicesPresenter.findVoltmeter's result for the bound presenter and that entity.
 */
package app.device3;

import java.util.function.Function;

public final class SensorMapper implements Function {

   public final DevicesPresenter service;

   public SensorMapper(DevicesPresenter service) {
      this.service = service;
   }

   @Override
   public final Object apply(Object obj) {
      return DevicesPresenter.findVoltmeter(this.service, (UnlicensedDeviceEntity)obj);
   }
}
