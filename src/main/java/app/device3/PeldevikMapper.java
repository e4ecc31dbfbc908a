/*
 * Raw Function that casts each value to app.fenvivio.VoltmeterDevice and returns
 * DevicesPresenter.findVoltmeterDevice's result for the bound presenter and that device.
 */
package app.device3;

import app.fenvivio.VoltmeterDevice;

import java.util.function.Function;

public final class PeldevikMapper implements Function {

   public final DevicesPresenter service;

   public PeldevikMapper(DevicesPresenter service) {
      this.service = service;
   }

   @Override
   public final Object apply(Object obj) {
      return DevicesPresenter.findVoltmeterDevice(this.service, (VoltmeterDevice)obj);
   }
}
