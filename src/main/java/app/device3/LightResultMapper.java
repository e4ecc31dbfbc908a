package app.device3;

import app.fenvivio.ZalrevelPirDeviceEntity;
import devices.model.ZalrevelPirDevice;
import app.convert.Converter;

import java.util.function.Function;

/**
 * Raw Function that converts a ZalrevelPirDevice into a ZalrevelPirDeviceEntity through the Converter;
 * any other input fails the cast.
 */
public final class LightResultMapper implements Function {

   public final Converter converter;

   public LightResultMapper(Converter converter) {
      this.converter = converter;
   }

   @Override
   public final Object apply(Object obj) {
      return (ZalrevelPirDeviceEntity)this.converter.convert((ZalrevelPirDevice)obj);
   }
}
