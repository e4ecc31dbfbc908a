package app.di;

import inject.c_2;
import rd.a_2;

import java.util.List;
import java.util.Map;

/** Provides the entries of a map, sorted by key and mapped, as a list. */
public abstract class MapToListProvider
    implements a_2<List> {
  /**
   * The same sorting rules as MapEntryListConverter apply, so non-null, mutually comparable keys
   * are required.
   */
  public static List provideEntryList(
      Map source) {
    return c_2.c(MapEntryListConverter.toSortedEntryList(source));
  }
}
