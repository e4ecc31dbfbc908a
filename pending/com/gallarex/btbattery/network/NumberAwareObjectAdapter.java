package com.gallarex.btbattery.network;

import q6.f_2;
import q6.i_2;
import q6.k_2;
import q6.o_2;
import q6.r_2;

import java.io.EOFException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Set;

/** Reads JSON numbers as Integer, Long or Double depending on their value. */
public final class NumberAwareObjectAdapter extends f_2 {
  /**
   * Only the plain Object type with no annotations is handled. For anything else this returns
   * null, so other factories are used.
   */
  public static final f_2.d_2 FACTORY = new f_2.d_2() {
    @Override public f_2 a(Type type, Set annotations, r_2 lookup) {
      if (type != Object.class) return null;
      if (!annotations.isEmpty()) return null;
      final f_2 delegate = lookup.h(this, Object.class, annotations);
      return new NumberAwareObjectAdapter(delegate);
    }
  };

  private final f_2 delegate;

  private NumberAwareObjectAdapter(f_2 delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object b(k_2 reader) throws EOFException, i_2 {
    // Anything that is not a number is read by the delegate.
    if (reader.n0() != k_2.b_2.NUMBER) return delegate.b(reader);

    // The narrowest exact type is chosen. "3" gives Integer 3 and "3000000000" gives Long. "2.50"
    // gives Double 2.5, and "2.0" also gives Double because its scale is 1. "1e30" has a negative
    // scale and fits neither int nor long, so it becomes a Double.
    final BigDecimal bigDecimal = new BigDecimal(reader.R());
    if (bigDecimal.scale() > 0) {
      return bigDecimal.doubleValue();
    } else {
      try {
        return bigDecimal.intValueExact();
      } catch (ArithmeticException ignore) {
        try {
          return bigDecimal.longValueExact();
        } catch (ArithmeticException swallow) {
          return bigDecimal.doubleValue();
        }
      }
    }
  }

  /**
   * Writing is passed through unchanged, so numbers read here go back out as the delegate writes
   * them.
   */
  @Override
  public void f(o_2 writer, Object value) {
    delegate.f(writer, value);
  }
}
