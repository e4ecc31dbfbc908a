/*
 * Lets a record absorb another record's entries and dispatch itself to a RecordVisitor.
 */
package app.device.attributes;

public interface Mergeable
{
  void merge (final Mergeable aInput);

  void accept (RecordVisitor aVisitor);
}
