package app.device3;

import app.fenvivio.ZalrevelPirDeviceEntity;

import java.util.function.Function;

/**
 * Raw Function that passes each ZalrevelPirDeviceEntity to DevicesPresenter.findZalrevelPir with the
 * bound presenter.
 */
public final class LightMapper implements Function {

   public final DevicesPresenter service;

   public LightMapper(DevicesPresenter service) {
      this.service = service;
   }

   @Override
   public final Object apply(Object obj) {
      return DevicesPresenter.findZalrevelPir(this.service, (ZalrevelPirDeviceEntity)obj);
   }
}
