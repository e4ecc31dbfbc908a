package app.device3;

import app.fenvivio.MoonraysGroupEntity;
import app.braromex.PeldevikGroup;
import app.convert.Converter;

import java.util.function.Function;

/**
 * Raw Function adapter: input must be a PeldevikGroup, and the result is cast to
 * MoonraysGroupEntity.
 */
public final class ResultMapper implements Function {

   public final Converter converter;

   public ResultMapper(Converter converter) {
      this.converter = converter;
   }

   @Override
   public final Object apply(Object obj) {
      return (MoonraysGroupEntity)this.converter.convert((PeldevikGroup)obj);
   }
}
