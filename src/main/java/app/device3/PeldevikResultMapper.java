/*
 * Raw Function that converts a SwitcherController through the held Converter and casts the result
 * to SmartSwitcherDeviceEntity; any other input or result type fails with ClassCastException.
 */
package app.device3;

import app.fenvivio.SmartSwitcherDeviceEntity;
import app.devices5.SwitcherController;
import app.convert.Converter;

import java.util.function.Function;

public final class PeldevikResultMapper implements Function {

   public final Converter converter;

   public PeldevikResultMapper(Converter converter) {
      this.converter = converter;
   }

   @Override
   public final Object apply(Object obj) {
      return (SmartSwitcherDeviceEntity)this.converter.convert((SwitcherController)obj);
   }
}
