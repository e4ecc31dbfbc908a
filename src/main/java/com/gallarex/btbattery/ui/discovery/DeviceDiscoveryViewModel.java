package com.gallarex.btbattery.ui.discovery;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import device.PhysicalDevice;

import discovery.Counter;

import java.util.Objects;

import java.util.Collection;

import app.connection.ListenerRegistry;

import app.bluetooth.BluetoothScanner;

/**
 * Releases the discovery resources when the last reference to them is cleared.
 */
class DeviceDiscoveryViewModel extends ViewModel {
  //region Fields
  /**
   * Bluetooth scanner.
   */
  private final BluetoothScanner connectionHub;
  /**
   * Counter for keeping track of live references to the discovery resources.
   */
  private final Counter refCounter;
  /**
   * Device source.
   */
  private final ListenerRegistry deviceRegistry;
  //endregion

  //region Lifecycle
  DeviceDiscoveryViewModel(
      final BluetoothScanner manager, final ListenerRegistry contactListener, final Counter counter) {
    connectionHub = manager;
    deviceRegistry = contactListener;
    refCounter = counter;
    // Increase the counter of live references
    refCounter.increment();
  }
  //endregion

  //region ViewModel
  @Override
  protected void onCleared() {
    // A count above one means another instance still holds the shared resources, so only this
    // reference is dropped. Example: with two alive, the first clear goes 2 to 1, and the second
    // runs the cleanup.
    if (refCounter.getCount() > 1) {
      // Other references are still alive, only release this one
      refCounter.decrement();
    } else {
      // There is only one reference left,
      // free up and cleanup any remaining resources
      connectionHub.stop();
      // Every device still connecting is evicted, not only those seen through this instance.
      for (PhysicalDevice physicalDevice : (Collection<PhysicalDevice>) deviceRegistry.listKeys()) {
        deviceRegistry.evict(physicalDevice);
      }
      // The last holder resets the counter instead of decrementing it.
      refCounter.reset();
    }
    super.onCleared();
  }
  //endregion

  //region Inner classes
  public static class DeviceDiscoveryViewModelFactory implements ViewModelProvider.Factory {
    //region Fields
    private final BluetoothScanner connectionHub;
    private final ListenerRegistry deviceRegistry;
    private final Counter refCounter;
    //endregion

    //region Lifecycle
    public DeviceDiscoveryViewModelFactory(
        final BluetoothScanner manager, final ListenerRegistry contactListener, final Counter counter) {
      // Only stores the dependencies; the counter moves when a view model is built below.
      connectionHub = manager;
      deviceRegistry = contactListener;
      refCounter = counter;
    }
    //endregion

    //region Factory
    @Override
    public ViewModel create(final Class modelClass) {
      // Always builds a DeviceDiscoveryViewModel whatever class is asked for, and each build
      // increments the shared counter. An incompatible class makes cast throw ClassCastException.
      return Objects.requireNonNull(
          (ViewModel) modelClass.cast(new DeviceDiscoveryViewModel(connectionHub, deviceRegistry, refCounter)));
    }
    //endregion
  }
  //endregion
}
