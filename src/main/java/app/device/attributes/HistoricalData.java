/*
 * Holds one history entry: the AssociationId it belongs to, a timestamp, a partial flag and the
 * Mergeable payload. Lombok generates getters for all four fields, a setter for the payload only,
 * and a builder from the constructor. The id, timestamp and flag are therefore fixed once the
 * object is built.
 */
package app.device.attributes;

import model.AssociationId;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
public class HistoricalData
{
  // ----------------------------------
  //
  // Instance variables
  //
  // ----------------------------------

  private final AssociationId uniqueId;

  private final long timestamp;

  @Setter
  private Mergeable data;

  @SuppressWarnings("all")
  private boolean partial;

  // ----------------------------------
  //
  // Construction
  //
  // ----------------------------------

  @Builder
  HistoricalData (@NonNull final AssociationId uniqueId,
                  final long timestamp,
                  final boolean isPartial,
                  final Mergeable data)
  {
    // A missing id fails here with NullPointerException, whether the object is built directly or
    // through the builder.
    if (uniqueId == null)
    {
      throw new NullPointerException ("uniqueId is marked non-null but is null");
    }

    this.uniqueId = uniqueId;

    this.timestamp = timestamp;

    partial = isPartial;

    this.data = data;
  }
}
