/*
 * Decorator that fixes one WorkspaceProfileId at construction. listDevices asks for the devices
 * matching that profile and reaches the wrapped store through the inherited listMatching
 * forwarder.
 */
package devices.model;

import app.profile.WorkspaceProfileId;

import java.util.Optional;

import java.util.Collection;

/**
 * Restricts listing and lookup to a single profile.
 */
public final class FilteredDeviceStore extends DelegatingDeviceStore {
  /**
   * Fixed for the life of this store.
   */
  private final WorkspaceProfileId source;

  public FilteredDeviceStore(WorkspaceProfileId source, DeviceStore repository) {
    super(repository);
    this.source = source;
  }

  @Override
  public Collection listDevices() {
    return listMatching(source);
  }

  @Override
  public Optional findDevice(String identifier) {
    return delegate.insertDevice(identifier, source);
  }
}
