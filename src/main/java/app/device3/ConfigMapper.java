/*
 * Raw Function that casts each value to BatteryEntity and returns the result of
 * DevicesPresenter.isPinVerified for the bound presenter and that entity.
 */
package app.device3;

import app.fenvivio.BatteryEntity;

import java.util.function.Function;

public final class ConfigMapper implements Function {

   public final DevicesPresenter service;

   public ConfigMapper(DevicesPresenter service) {
      this.service = service;
   }

   @Override
   public final Object apply(Object obj) {
      return DevicesPresenter.isPinVerified(this.service, (BatteryEntity)obj);
   }
}
