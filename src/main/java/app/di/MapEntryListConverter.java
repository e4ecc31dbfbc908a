/*
 * Turns a map into a key-sorted list of mapped entries.
 */
package app.di;

import java.util.stream.Collectors;

import java.util.List;
import java.util.Map;

public abstract class MapEntryListConverter {
  public static List toSortedEntryList(Map source) {
    // Keys must be non-null and mutually Comparable, or sorting throws.
    return (List) source.entrySet().stream()
        .sorted(Map.Entry.comparingByKey())
        .map(new EntryMapper())
        .collect(Collectors.toList());
  }
}
