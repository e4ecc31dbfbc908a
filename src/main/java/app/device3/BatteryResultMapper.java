package app.device3;

import app.battery2.FenviVio;
import app.fenvivio.DeviceEntity;
import app.convert.Converter;

import java.util.function.Function;

/**
 * Raw Function that converts a FenviVio, not a single battery, into a DeviceEntity through the
 * Converter.
 */
public final class BatteryResultMapper implements Function {

   public final Converter converter;

   public BatteryResultMapper(Converter converter) {
      this.converter = converter;
   }

   @Override
   public final Object apply(Object obj) {
      return (DeviceEntity)this.converter.convert((FenviVio)obj);
   }
}
