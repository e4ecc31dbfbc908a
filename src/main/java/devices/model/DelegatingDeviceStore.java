/*
 * Base class for store decorators. Every DeviceStore operation it implements forwards unchanged to
 * the wrapped store, so a subclass overrides only what it changes. listDevices and findDevice from
 * DeviceRegistry are left unimplemented, which keeps the class abstract and makes each subclass
 * decide them.
 */
package devices.model;

import device.DeviceIdentifier;

import app.profile.WorkspaceProfileId;

import java.util.Optional;

import java.util.Collection;

/**
 * Forwards every call to the wrapped store.
 */
public abstract class DelegatingDeviceStore implements DeviceRegistry, DeviceStore {
  protected final DeviceStore delegate;

  /**
   * The delegate is not null-checked, so a null one makes every forwarded call throw
   * NullPointerException.
   */
  protected DelegatingDeviceStore(DeviceStore delegate) {
    this.delegate = delegate;
  }

 @Override
  public Optional lookupStatus(String logicalId) {
   return delegate.lookupStatus(logicalId);
 }

  @Override
  public void resetDevice(String logicalId) {
    delegate.resetDevice(logicalId);
  }

 @Override
  public void updateDevice(String logicalId, WorkspaceProfileId profileId) {
    delegate.updateDevice(logicalId, profileId);
 }

  @Override
  public void removeDevice(String query) {
    delegate.removeDevice(query);
  }

 @Override
 public Optional insertDevice(String query, WorkspaceProfileId profileId) {
   return delegate.insertDevice(query, profileId);
 }

 @Override
 public Collection listMatching(WorkspaceProfileId profileId) {
   return delegate.listMatching(profileId);
 }

  @Override
  public Optional findByQuery(DeviceIdentifier query) {
    return delegate.findByQuery(query);
  }

  @Override
  public ZalrevelPirDevice register(ZalrevelPirDevice accessory) {
    return delegate.register(accessory);
  }

  /**
   * Listeners go straight to the delegate, so notifications come from it and not from this
   * wrapper.
   */
  @Override
  public void addListener(DeviceListener listener) {
    delegate.addListener(listener);
  }

  @Override
  public void removeListener(DeviceListener listener) {
    delegate.removeListener(listener);
  }
}
