/*
 * Declares a Bluetooth scan source. Callers register ScanListener objects, call start and stop,
 * and can poll isScanning and getResults. Listeners are told of a started scan, of each
 * ScanResult, or of a failure with a ScanFailure reason. Each ScanResult fixes its device, signal
 * strength and timestamp at creation and asks a supplier for connectability on demand.
 */
package app.bluetooth;

import app.reflect.SignalStrength;
import device.PhysicalDevice;

import java.util.List;
import java.util.function.Supplier;

import lombok.NonNull;

public interface BluetoothScanner {

  void start();

  void addListener(ScanListener listener);

  void removeListener(ScanListener listener);

  boolean isScanning();

  void stop();

  List getResults();

  // -------------------------------------------------------------

  enum ScanFailure {
    BluetoothDisabled, BluetoothPermissionsMissing, LocationPermissionsMissing,
    LocationServicesDisabled
  }

  // -------------------------------------------------------------

  class ScanResult {

    private final PhysicalDevice device;

    private final long timestamp;

    private final SignalStrength signalStrength;

    private final Supplier connectableSupplier;

    private ScanResult(
      @NonNull PhysicalDevice device, @NonNull SignalStrength signalStrength, long aTimestamp,
      Supplier aConnectableSupplier) {
      this.device = device;
      this.signalStrength = signalStrength;
      timestamp = aTimestamp;
      connectableSupplier = aConnectableSupplier;
    }

    public static ScanResult create(
      PhysicalDevice aDevice, SignalStrength aSignalStrength, long aTimeStamp,
      Supplier aConnectableSupplier) {
      return new ScanResult(aDevice, aSignalStrength, aTimeStamp, aConnectableSupplier);
    }

    // Accessors:
    //   (no set methods)
    // ------------------------------------------

    public PhysicalDevice getDevice() {
      return device;
    }

    public long getTimestamp() {
      return timestamp;
    }

    public SignalStrength getSignalStrength() {
      return signalStrength;
    }

    public boolean isConnectable() {
      // Queries the supplier on every call instead of caching, so the answer can change over the
      // result's life. A null from the supplier throws NullPointerException on unboxing, and a
      // non-Boolean throws ClassCastException.
      return (Boolean) connectableSupplier.get();
    }
  }

  // -------------------------------------------------------------

  interface ScanListener {

    void onScanStarted(BluetoothScanner aScanner);

    void onScanFailed(ScanFailure aReason);

    void onScanResult(BluetoothScanner aScanner, ScanResult aResult);
  }
}
