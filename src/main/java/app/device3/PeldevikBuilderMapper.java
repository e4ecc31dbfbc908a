/*
 * Raw Function that casts each value to app.voltmeter3.VoltmeterDevice and returns
 * DevicesPresenter.updateVoltmeterEntry's result for the bound presenter, the held BooleanHolder
 * and that device.
 */
package app.device3;

import app.fenvivio.VoltmeterDevice;

import java.util.function.Function;

public final class PeldevikBuilderMapper implements Function {

   public final DevicesPresenter service;
   /**
    * Passed unchanged on every call, so all devices mapped by one instance share this holder.
    */
   public final VoltmeterDevice.BooleanHolder builder;

   public PeldevikBuilderMapper(DevicesPresenter service, VoltmeterDevice.BooleanHolder builder) {
      this.service = service;
      this.builder = builder;
   }

   @Override
   public final Object apply(Object obj) {
      // The input is app.voltmeter3.VoltmeterDevice, not the imported app.fenvivio type.
      return DevicesPresenter.updateVoltmeterEntry(this.service, this.builder, (app.voltmeter3.VoltmeterDevice)obj);
   }
}
