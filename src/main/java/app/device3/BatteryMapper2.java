/*
 * Raw Function that converts a BatteryDevice through the held Converter and casts the result to
 * DeviceEntity; other inputs or results fail the cast.
 */
package app.device3;

import app.battery2.BatteryDevice;
import app.fenvivio.DeviceEntity;
import app.convert.Converter;

import java.util.function.Function;

public final class BatteryMapper2 implements Function {

   public final Converter converter;

   public BatteryMapper2(Converter converter) {
      this.converter = converter;
   }

   @Override
   public final Object apply(Object obj) {
      return (DeviceEntity)this.converter.convert((BatteryDevice)obj);
   }
}
