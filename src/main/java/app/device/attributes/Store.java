/*
 * Declares storage for HistoricalData entries, looked up by AssociationId and, in find, also by
 * PhysicalDeviceType. retainKeys takes an id together with a raw set of keys.
 */
package app.device.attributes;

import model.AssociationId;

import device.PhysicalDeviceType;

import java.util.Collection;
import java.util.Set;

public interface Store
{
  void save (final HistoricalData aData);

  Collection find (final AssociationId aId,
                          final PhysicalDeviceType aPhysicalDeviceType);

  boolean contains (final AssociationId aId);

  void retainKeys (final AssociationId aId,
                          Set aKeys);
}
