/*
 * The factory installs this adapter only for plain Object with no qualifier annotations, and wraps
 * the next Object adapter in Moshi's chain. Number tokens are parsed here; every other token, and
 * all writing, is handed to that delegate unchanged.
 */
package com.gallarex.btbattery.network;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Set;

/** Reads JSON numbers as Integer, Long or Double depending on their value. */
public final class NumberAwareObjectAdapter extends JsonAdapter {
  public static final JsonAdapter.Factory FACTORY = new JsonAdapter.Factory() {
    @Override public JsonAdapter create(Type type, Set annotations, Moshi lookup) {
      if (type != Object.class) return null;
      if (!annotations.isEmpty()) return null;
      // nextAdapter skips this factory, so the delegate is the adapter that would otherwise handle
      // Object, not this adapter again, which avoids endless recursion.
      final JsonAdapter delegate = lookup.nextAdapter(this, Object.class, annotations);
      return new NumberAwareObjectAdapter(delegate);
    }
  };

  private final JsonAdapter delegate;

  private NumberAwareObjectAdapter(JsonAdapter delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object fromJson(JsonReader reader) throws IOException {
    if (reader.peek() != JsonReader.Token.NUMBER) return delegate.fromJson(reader);

    // Reading the token as text keeps every digit, so no precision is lost before the type is
    // chosen.
    final BigDecimal bigDecimal = new BigDecimal(reader.nextString());
    // A positive scale means digits after the point: "1.50" has scale 2 and becomes Double 1.5,
    // even though "1.0" is integral.
    if (bigDecimal.scale() > 0) {
      return bigDecimal.doubleValue();
    } else {
      try {
        // A scale of zero or less comes here: "1e3" has scale -3 and gives Integer 1000,
        // 3000000000 overflows int and gives Long, and anything beyond long falls back to Double.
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

  @Override
  public void toJson(JsonWriter writer, Object value) throws IOException {
    delegate.toJson(writer, value);
  }
}
