package app.di;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import java.util.List;
import java.util.Map;

/** Provides the entries of a map, sorted by key and mapped, as a list. */
public abstract class MapToListProvider
    implements Provider<List> {
  /**
   * The same sorting rules as MapEntryListConverter apply, so non-null, mutually comparable keys
   * are required.
   */
  public static List provideEntryList(
      Map source) {
    return Preconditions.checkNotNullFromProvides(MapEntryListConverter.toSortedEntryList(source));
  }
}
