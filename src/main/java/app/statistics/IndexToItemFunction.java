/*
 * Returns the device at a given list index, for building index-keyed device maps; an out-of-range
 * index makes items.get throw.
 */
package app.statistics;

import app.fenvivio.VisitableDevice;

import java.util.List;
import java.util.function.Function;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public final class IndexToItemFunction implements Function<Integer, VisitableDevice> {

  public final List<VisitableDevice> items;

  @Override
  public final VisitableDevice apply(Integer index) {
    return items.get(index);
  }
}
